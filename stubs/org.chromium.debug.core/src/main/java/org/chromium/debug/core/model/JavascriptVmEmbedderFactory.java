// Stand-in for org.chromium.debug.core.model.JavascriptVmEmbedderFactory of the Chrome DevTools
// SDK's debug model (with the product's connectToChromeDevTools_launchTab addition): connects to
// the debugging endpoint of a browser.
//
// The stand-in speaks a line protocol of its own over one TCP connection (UTF-8, one message a
// line), not the DevTools wire format:
//   list_tabs          -> "tab <url>" for each debuggable tab, then "end"
//   launch_tab <url>   -> the new tab as "tab <url>", then "end"
//   attach <url>       -> "attached", or "error <text>"
//   eval <script>      -> "result <text>"
//   detach             -> the endpoint closes the connection
// Once attached, the endpoint may send "console <line> <url> <text>" at any time.
package org.chromium.debug.core.model;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.chromium.sdk.BrowserTab;
import org.chromium.sdk.ConnectionLogger;
import org.chromium.sdk.JavascriptVm;
import org.chromium.sdk.LineReader;
import org.chromium.sdk.internal.wrt.ConsoleProcessor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Connects to a browser endpoint and hands out its tab as a debuggable VM. Connection opens the
 * socket within 2 s and, when the factory gives a logger, routes the reader and writer through it.
 * Remote either asks the endpoint for its tab list and lets the selector pick one, or uses the tab
 * that launch_tab returned. Until attach, replies are read on the caller's thread. After attach, a
 * daemon thread reads every line: console lines go to ConsoleProcessor, and all other lines are
 * queued for evaluateJavaScript, which waits up to 10 s for each result. disposeConnection closes
 * the socket only if no VM is attached; after that, detach or the end of the stream closes it.
 */
public class JavascriptVmEmbedderFactory {

	private static final String PLUGIN_ID = "org.chromium.debug.core"; //$NON-NLS-1$

	private static final int CONNECT_TIMEOUT = 2000;

	private static final long REPLY_TIMEOUT = 10000;

	private JavascriptVmEmbedderFactory() {
	}

	/** Connects to the endpoint; the selector picks the tab from the endpoint's list. */
	public static JavascriptVmEmbedder.ConnectionToRemote connectToChromeDevTools(String host, int port,
			NamedConnectionLoggerFactory loggerFactory, TabSelector selector) throws CoreException {
		return new Remote(new Connection(host, port, loggerFactory), selector, null);
	}

	/** Connects to the endpoint and has it open a new tab with the URL, which is then the VM. */
	public static JavascriptVmEmbedder.ConnectionToRemote connectToChromeDevTools_launchTab(String host, int port,
			String url, NamedConnectionLoggerFactory loggerFactory) throws CoreException {
		Connection connection = new Connection(host, port, loggerFactory);
		try {
			connection.send("launch_tab " + url); //$NON-NLS-1$
			List<String> tabs = connection.readTabs();
			if (tabs.isEmpty()) {
				throw new IOException("No tab was opened for " + url); //$NON-NLS-1$
			}
			return new Remote(connection, null, tabs.get(0));
		} catch (IOException e) {
			connection.close();
			throw error(e);
		}
	}

	private static CoreException error(IOException e) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	private static class Remote implements JavascriptVmEmbedder.ConnectionToRemote {

		private final Connection connection;
		private final TabSelector selector;
		private final String launchedTab;

		Remote(Connection connection, TabSelector selector, String launchedTab) {
			this.connection = connection;
			this.selector = selector;
			this.launchedTab = launchedTab;
		}

		@Override
		public JavascriptVmEmbedder.VmConnector selectVm() throws CoreException {
			final String url;
			try {
				if (selector != null) {
					connection.send("list_tabs"); //$NON-NLS-1$
					url = selector.selectTab(connection.readTabs());
				} else {
					url = launchedTab;
				}
			} catch (IOException e) {
				throw error(e);
			}
			if (url == null) {
				return null;
			}
			return new JavascriptVmEmbedder.VmConnector() {
				@Override
				public JavascriptVm attach() throws IOException {
					return connection.attach(url);
				}
			};
		}

		@Override
		public void disposeConnection() {
			if (!connection.attached) {
				connection.close();
			}
		}
	}

	private static class Connection {

		private final Socket socket = new Socket();
		private final LineReader reader;
		private final Writer writer;
		private final ConnectionLogger.LoggableReader loggableReader;
		private final ConnectionLogger.LoggableWriter loggableWriter;
		private final ConnectionLogger logger;
		private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		private volatile boolean attached;

		Connection(String host, int port, NamedConnectionLoggerFactory loggerFactory) throws CoreException {
			try {
				socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
						StandardCharsets.UTF_8));
				final Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				ConnectionLogger.LoggableReader r = new ConnectionLogger.LoggableReader() {
					@Override
					public LineReader getReader() {
						return new LineReader() {
							@Override
							public int read(char[] cbuf, int off, int len) throws IOException {
								return in.read(cbuf, off, len);
							}

							@Override
							public String readLine() throws IOException {
								return in.readLine();
							}
						};
					}

					@Override
					public void markSeparatorForLog() {
					}
				};
				ConnectionLogger.LoggableWriter w = new ConnectionLogger.LoggableWriter() {
					@Override
					public Writer getWriter() {
						return out;
					}

					@Override
					public void markSeparatorForLog() {
					}
				};
				logger = loggerFactory == null ? null : loggerFactory.createLogger(host + ":" + port); //$NON-NLS-1$
				if (logger != null) {
					logger.setConnectionCloser(new ConnectionLogger.ConnectionCloser() {
						@Override
						public void closeConnection() {
							close();
						}
					});
					ConnectionLogger.LoggableReader loggedReader = logger.wrapReader(r);
					ConnectionLogger.LoggableWriter loggedWriter = logger.wrapWriter(w);
					r = loggedReader != null ? loggedReader : r;
					w = loggedWriter != null ? loggedWriter : w;
					logger.start();
				}
				loggableReader = r;
				loggableWriter = w;
				reader = r.getReader();
				writer = w.getWriter();
			} catch (IOException e) {
				close();
				throw error(new IOException("Unable to connect to " + host + ":" + port + ": " + e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		synchronized void send(String message) throws IOException {
			writer.write(message + "\n"); //$NON-NLS-1$
			writer.flush();
			loggableWriter.markSeparatorForLog();
		}

		String readLine() throws IOException {
			String line = reader.readLine();
			if (line == null) {
				throw new EOFException("The endpoint closed the connection"); //$NON-NLS-1$
			}
			loggableReader.markSeparatorForLog();
			return line;
		}

		List<String> readTabs() throws IOException {
			List<String> tabs = new ArrayList<String>();
			for (String line = readLine(); !"end".equals(line); line = readLine()) { //$NON-NLS-1$
				if (line.startsWith("tab ")) { //$NON-NLS-1$
					tabs.add(line.substring(4));
				} else if (line.startsWith("error ")) { //$NON-NLS-1$
					throw new IOException(line.substring(6));
				}
			}
			return tabs;
		}

		BrowserTab attach(final String url) throws IOException {
			send("attach " + url); //$NON-NLS-1$
			String reply = readLine();
			if (!"attached".equals(reply)) { //$NON-NLS-1$
				throw new IOException(reply.startsWith("error ") ? reply.substring(6) : reply); //$NON-NLS-1$
			}
			attached = true;
			Thread readerThread = new Thread("Chrome DevTools connection " + url) { //$NON-NLS-1$
				@Override
				public void run() {
					readMessages();
				}
			};
			readerThread.setDaemon(true);
			readerThread.start();
			return new BrowserTab() {
				@Override
				public String getUrl() {
					return url;
				}

				@Override
				public String evaluateJavaScript(String script) {
					if (!attached) {
						return null;
					}
					try {
						replies.clear();
						send("eval " + script.replace('\n', ' ')); //$NON-NLS-1$
						String reply = replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
						return reply != null && reply.startsWith("result ") ? reply.substring(7) : null; //$NON-NLS-1$
					} catch (IOException e) {
						return null;
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return null;
					}
				}

				@Override
				public void detach() {
					if (attached) {
						try {
							send("detach"); //$NON-NLS-1$
						} catch (IOException e) {
							// closed below anyway
						}
						close();
					}
				}

				@Override
				public boolean isAttached() {
					return attached;
				}
			};
		}

		/** Runs while attached: console messages go to the console, the rest are replies. */
		private void readMessages() {
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					loggableReader.markSeparatorForLog();
					if (line.startsWith("console ")) { //$NON-NLS-1$
						String[] parts = line.split(" ", 4); //$NON-NLS-1$
						long lineNumber = 0;
						try {
							lineNumber = Long.parseLong(parts[1]);
						} catch (RuntimeException e) {
							// no line number
						}
						ConsoleProcessor.messageAdded(parts.length > 3 ? parts[3] : "", //$NON-NLS-1$
								parts.length > 2 ? parts[2] : null, lineNumber);
					} else {
						replies.offer(line);
					}
				}
			} catch (IOException e) {
				// connection closed
			}
			attached = false;
			close();
			if (logger != null) {
				logger.handleEos();
			}
		}

		void close() {
			attached = false;
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
