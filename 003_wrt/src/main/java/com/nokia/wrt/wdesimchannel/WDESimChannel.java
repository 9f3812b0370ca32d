package com.nokia.wrt.wdesimchannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Represents a server socket channel that exchanges JSON messages with the
 * simulator client. Opens a ServerSocket on a local port to accept incoming
 * connections, hands received messages to a command processor and writes
 * queued messages back to the client.
 */

public class WDESimChannel {
	
	/* thread pool size used to process simclient requests */
	private final int POOL_SIZE = 3;
	/**
	 * Runs a local NIO server for the simulator client. Most state is static and shared by the
	 * single instance.
	 */
	private ServerSocketChannel serverChannel;
	private Selector selector;
	private SimCommandProcessor commandProcessor;
	private static int port = 0;
	private static SelectionKey selectionKey;
	private static final int BUFFER_SIZE = 1024;
	private static final ReentrantLock lock = new ReentrantLock();
	private static volatile WDESimChannel _instance = null;
	private static List<ByteBuffer> mesgQueue = null;
	private static boolean isStarted = false;
	private static boolean isConnected = false;
	private ExecutorService threadPool;

	/**
	 * Lazily creates the single instance of the channel.
	 */

	public static synchronized WDESimChannel getInstance() {
		if (_instance == null) {
			_instance = new WDESimChannel();
		}
		return _instance;
	}

	private WDESimChannel() {
		mesgQueue = Collections.synchronizedList(new ArrayList<ByteBuffer>());
    	commandProcessor = new SimCommandProcessor();
	}

	public void start() {
		if (!isStarted) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					try {
						startServer();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(run).start();
		}
		threadPool = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static synchronized int getServerPort() {
		return port;
	}

	public static synchronized boolean isStarted() {
		return isStarted;
	}

	public static synchronized boolean isConnected() {
		return isConnected;
	}
	
	/**
	 * Acts only on a change. On disconnect it cancels the most recent client key and drops queued
	 * outgoing messages.
	 */
	public static synchronized void setConnectionStatus(boolean status) {
		if (isConnected != status) {
			isConnected = status;
			if (!isConnected && selectionKey != null) {
				selectionKey.cancel();
				mesgQueue.clear();
			}
		}
	}

	private static int getOpenPort() {
		// Randomly select a port from 9100 to 9998.
		final Random rand = new Random();
		// nextInt(899) gives 0..898, so the port is 9100..9998. A port already in use is handled
		// by bindToPort picking another one.
		return rand.nextInt(9999-9100) + 9100;
	}

	private void bindToPort() throws IOException {
		try {
			// Gets a free open port
			port = getOpenPort();
			// Binding to the open port
			if (port > 0) {
				serverChannel.socket().setReuseAddress(true);
				serverChannel.socket().bind(
						new InetSocketAddress("localhost", port));
				System.out.println(">> Server is bound to port " + port);
			}

		} catch (IOException e) {
			System.out.println(">> Port is already in use. Retrying...");
			// In case bind failed, retry again with a new port
			bindToPort();
		}
	}

	private void startServer() throws IOException {
		SelectionKey key = null;
		try {
			selector = Selector.open();
			serverChannel = ServerSocketChannel.open();
			serverChannel.configureBlocking(false);

			bindToPort();

			// Register the server socket channel to listen for accept operation
			key = serverChannel.register(selector, SelectionKey.OP_ACCEPT);
			
			// Set only after binding and registering succeed.
			isStarted = true;
			while (true) {
				// The timeout wakes the loop every second, so OP_WRITE interest set from other
				// threads is acted on within about a second.
				selector.select(1000);
				Iterator<SelectionKey> itrKeys = selector.selectedKeys()
						.iterator();
				while (itrKeys.hasNext()) {
					SelectionKey sKey = itrKeys.next();
					// The selector never clears selected keys itself; without this removal each
					// key would be handled again.
					itrKeys.remove();

					// Keys may have been cancelled by a disconnect or a write error since they
					// were selected.
					if (!sKey.isValid()) {
						continue;
					}
					if (sKey.isAcceptable()) {
						acceptSimClientConnection(sKey);
					} else if (sKey.isReadable()) {
						readFromSimClient(sKey);
					} else if (sKey.isWritable()) {
						writeListBufToSimClient(sKey);
					}
				}
			}
		} catch (ClosedChannelException ex) {
			// Ignore because the close is normal.
			System.out.println(ex.toString());
			return;
		} catch (ClosedSelectorException ex) {
			System.out.println(ex.toString());
		} catch (IOException ex) {
			key.cancel();
			try {
				key.channel().close();
			} catch (IOException cex) {
				System.out.println(cex.toString());
			}
			throw ex;
		} finally {
			// Runs on every exit path, including the ClosedChannelException return, so the shared
			// flags and queue are reset.
			stopServer();
		}
	}

	public void stopServer() {
		try {
			// The guard makes repeated calls skip the closing steps; the finally block still
			// resets state each time.
			if (!serverChannel.socket().isClosed()
					&& serverChannel.socket().isBound()) {
				serverChannel.close();
				selector.close();
				if (selectionKey != null)
					selectionKey.cancel();

				System.out.println(">> WDE Server socket is shutting down...");
				threadPool.shutdown();
				try {
					// Gives running handlers 100 ms, then interrupts them and waits another 100
					// ms.
					if (!threadPool.awaitTermination(100, TimeUnit.MILLISECONDS)) {
						threadPool.shutdownNow();
					    if (!threadPool.awaitTermination(100, TimeUnit.MILLISECONDS))
					        System.err.println("Pool did not terminate");
					}
				} catch (InterruptedException e) {
					// re-cancel if current thread also interrupted
					threadPool.shutdownNow();
					// preserve interrupt status
					Thread.currentThread().interrupt();
				}
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		} finally {
			mesgQueue.clear();
			selectionKey = null;
			isConnected = false;
			isStarted = false;
		}
	}

	private void acceptSimClientConnection(SelectionKey key)
			throws IOException {

		// For an accept to be pending the channel must be a server socket
		// channel.
		ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key
				.channel();
		// Accept the connection and make it non-blocking
		SocketChannel channel = serverSocketChannel.accept();
		// A non-blocking accept can return null when no connection is pending.
		if (channel != null) {
			channel.configureBlocking(false);
			// Register the new SocketChannel with our Selector, indicating
			// we'd like to be notified when there's data waiting to be read
			System.out.println("\n\n>> Server connected to client at : "
					+ channel.socket().getLocalSocketAddress());
			// Registered for reads only; write() adds OP_WRITE interest when messages are queued.
			channel.register(selector, SelectionKey.OP_READ);
		}
	}

	/* Read */
	private synchronized void readFromSimClient(SelectionKey key)
			throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();
		// Outgoing messages always go to the client that sent data most recently, so a client
		// receives nothing until it has sent something.
		selectionKey = key;
		// At most 1024 bytes per read event. A longer message arrives in pieces, which are joined
		// below before the processor gets them.
		ByteBuffer readBuffer = ByteBuffer.allocate(BUFFER_SIZE);
		readBuffer.clear();
		try {
			int bytesRead = channel.read(readBuffer);
			// End of stream: the simulator has gone, handled like a read failure.
			if (bytesRead < 0)
				throw new ClosedChannelException();
			readBuffer.flip();
			// The client's bytes are kept until a newline ends a message, so a message split over
			// reads reaches the processor whole, with no character cut in two.
			ByteArrayOutputStream pending = (ByteArrayOutputStream) key.attachment();
			if (pending == null)
				key.attach(pending = new ByteArrayOutputStream());
			pending.write(readBuffer.array(), 0, bytesRead);
			byte[] bytes = pending.toByteArray();
			int end = bytes.length;
			while (end > 0 && bytes[end - 1] != '\n')
				end--;
			pending.reset();
			pending.write(bytes, end, bytes.length - end);
			if (end > 0) {
				final StringBuffer response = new StringBuffer();
				response.append(Charset.forName("UTF-8").decode(ByteBuffer.wrap(bytes, 0, end)));
				System.out.println("\n Message from simualtor");
				System.out.println(response);
				// Handlers run on the pool so that packaging and compares do not stall the
				// selector loop.
				threadPool.execute(new Runnable() {
					public void run() {
						commandProcessor.accept(response.toString());
					}
				});
			}
		} catch (NotYetConnectedException ex) {
			System.out.println(ex.toString());
		} catch (IOException e) {
			isConnected = false;
			key.cancel();
			channel.close();
			mesgQueue.clear();
		}
	}
	
	/**
	 * Queues a message and asks the selector to write it. If there is no valid client key, the
	 * whole queue is dropped.
	 */
	public static synchronized void write(String msgStr) {
		lock.lock();
		// Room for the message in UTF-8 (at most 3 bytes per char) and the newline byte, so put
		// cannot overflow and the lock is always released.
		ByteBuffer writeBuffer = ByteBuffer.allocateDirect(Math.max(BUFFER_SIZE, msgStr.length() * 3 + 1));
		writeBuffer.clear();
		try {
			writeBuffer.put(msgStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			System.out.println("Encoding exception");
		}
		writeBuffer.put((byte) '\n');
		writeBuffer.flip();
		mesgQueue.add(writeBuffer);
		lock.unlock();

		if (selectionKey == null || !selectionKey.isValid()) {
			System.out.println("\n>> Key is invalid and cannot be set for write"); 
			mesgQueue.clear();
			return;
		}
		try {
			SocketChannel channel = (SocketChannel) selectionKey.channel();
			if (channel.isOpen() && channel.isConnected()) {
				// Replaces the key's interest set; writeListBufToSimClient sets it back to OP_READ
				// once the queue is empty.
				selectionKey.interestOps(SelectionKey.OP_WRITE);
			}
		} catch (CancelledKeyException e) {
			System.out.println("\n>> Key is invalid and cannot be set for write");
			mesgQueue.clear();
		}
	}

	private static synchronized void writeListBufToSimClient(SelectionKey key)
			throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();
		// Static, so the queue is worked on under the class monitor that write and
		// setConnectionStatus hold too. Messages are sent only after the client has sent
		// "Connected". A buffer leaves the head of the queue only when fully written. A partial
		// write stops the loop so the order stays intact, and the rest goes out on the next
		// writable event.
		while (!mesgQueue.isEmpty() && isConnected) {
			ByteBuffer buf = mesgQueue.get(0);
			try {
	            // Write data from the buffer and dont reorder
				channel.write(buf);
				if (buf.remaining() > 0)
					break;
			} catch (IOException e) {
				key.cancel();
				channel.close();
				mesgQueue.clear();
				return;
			}
			mesgQueue.remove(0);
		}
		
		if (!isConnected) {			
			key.cancel();
			channel.close();
			mesgQueue.clear();
		}

		// We wrote this away, remove this interest
		if (mesgQueue.isEmpty()) {
			try {
				key.interestOps(SelectionKey.OP_READ);
			} catch (Exception e) {
				System.out.println("\n>> Exception ");
				key.cancel();
			}
		}
	}
}
