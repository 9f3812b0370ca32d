// Stand-in for org.chromium.sdk.internal.wrt.ConsoleProcessor, the product's addition to the
// Chrome DevTools SDK: hands console messages of the debugged page to one console handler.
package org.chromium.sdk.internal.wrt;

public class ConsoleProcessor {

	/** Prints console messages; the script name is printed as the handler chooses. */
	public interface ConsoleHandler {
		void print(String text);

		void println(String text);

		void println();

		void printScriptNameForUrl(String url, long lineNumber);
	}

	private static volatile ConsoleHandler handler;

	private ConsoleProcessor() {
	}

	/** Sets the handler; null drops console messages. */
	public static void setConsoleHandler(ConsoleHandler consoleHandler) {
		handler = consoleHandler;
	}

	/** A console message of the page: its text, then where it was logged from. */
	public static void messageAdded(String text, String url, long lineNumber) {
		ConsoleHandler h = handler;
		if (h == null) {
			return;
		}
		h.print(text);
		if (url != null) {
			h.print(" "); //$NON-NLS-1$
			h.printScriptNameForUrl(url, lineNumber);
		}
		h.println();
	}
}
