package com.jalvonex.quickwork.im;

/**
 * The dispatch-server connection. Its answer names the message server.
 */
public class FzClient extends SocketClient {
	/** Posted when the dispatch connection must be made again. */
	public static final String CONNECT_AGAIN = "CONNECT_AGAIN";
	/** Posted when the message server can't be reached, to go back to the dispatch server. */
	public static final String CONNECT_FZ = "CONNECT_FZ";
	/** Id of the newest connection; a reader with another id stops. */
	public static volatile String currentThreadId;
}
