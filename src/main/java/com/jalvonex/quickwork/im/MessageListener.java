/*
 * SocketBaseService's implementation posts each text to a Handler as what 1.
 */
package com.jalvonex.quickwork.im;

/**
 * Receives each message text that a reader thread takes off a connection.
 */
public interface MessageListener {
	void Message(String msg);
}
