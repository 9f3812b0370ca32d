// Stand-in for org.chromium.sdk.LineReader of the Chrome DevTools SDK: the reader a debugger
// connection reads its messages with.
package org.chromium.sdk;

import java.io.IOException;

public interface LineReader {

	int read(char[] cbuf, int off, int len) throws IOException;

	/** The next line without its line end, or null at the end of the stream. */
	String readLine() throws IOException;
}
