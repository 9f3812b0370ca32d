// Stand-in for org.chromium.sdk.ConnectionLogger of the Chrome DevTools SDK: a logger that sees
// everything read from and written to a debugger connection.
package org.chromium.sdk;

import java.io.Writer;

public interface ConnectionLogger {

	/** The reading side of a connection, as handed to the logger. */
	interface LoggableReader {
		LineReader getReader();

		/** Called after each complete message read. */
		void markSeparatorForLog();
	}

	/** The writing side of a connection, as handed to the logger. */
	interface LoggableWriter {
		Writer getWriter();

		/** Called after each complete message written. */
		void markSeparatorForLog();
	}

	/** Lets a logger close the connection it logs. */
	interface ConnectionCloser {
		void closeConnection();
	}

	/** Returns a writer that writes through the given one and logs what passes. */
	LoggableWriter wrapWriter(LoggableWriter streamWriter);

	/** Returns a reader that reads through the given one and logs what passes. */
	LoggableReader wrapReader(LoggableReader streamReader);

	void setConnectionCloser(ConnectionCloser connectionCloser);

	/** Called once the connection is open, before any traffic. */
	void start();

	/** Called when the connection has ended. */
	void handleEos();
}
