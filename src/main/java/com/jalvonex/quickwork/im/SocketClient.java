/*
 * Owns one NIO channel and selector to a host set beforehand. It writes framed text, and messages
 * sent while disconnected wait in a buffer that connect flushes in order. The methods touching the
 * channel or buffer are synchronized, so connecting and sending from different threads run one at
 * a time.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;

import com.jalvonex.quickwork.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The message-server connection. Frames are a 4-byte big-endian length, then the UTF-8 text.
 */
public class SocketClient {
	/**
	 * Used by getInstance only; FzClient objects made with new keep their own state.
	 */
	private static SocketClient instance;
	private String hostIp;
	private int hostListenningPort;
	private MessageListener messageListener;
	private Selector selector;
	private SocketChannel channel;
	private final List<String> buff = new ArrayList<String>();

	public static synchronized SocketClient getInstance(Context context) {
		if (instance == null)
			instance = new SocketClient();
		return instance;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public void setHostListenningPort(int hostListenningPort) {
		this.hostListenningPort = hostListenningPort;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * Connects, starts a reader under threadId and sends what was kept. Returns false when the
	 * server can't be reached.
	 */
	public synchronized boolean connect(String threadId) {
		try {
			selector = Selector.open();
			// This open connects in blocking mode. The channel is switched to non-blocking
			// afterwards because a selector accepts only non-blocking channels.
			channel = SocketChannel.open(new InetSocketAddress(hostIp, hostListenningPort));
			channel.configureBlocking(false);
			channel.register(selector, SelectionKey.OP_READ);
			// Stored before the reader is created, so readers of older connections see a different
			// id.
			FzClient.currentThreadId = threadId;
			new FzClientReadThread(selector, messageListener, threadId);
			for (String msg : buff) {
				write(msg);
			}
			buff.clear();
			return true;
		} catch (IOException e) {
			// Kept messages stay in buff for the next connect.
			close();
			return false;
		}
	}

	/** Writes one frame, or keeps the message until the connection is up. */
	public synchronized void sendMsg(String msg) {
		try {
			if (channel != null && channel.isConnected()) {
				write(msg);
				return;
			}
		} catch (IOException e) {
			LogUtil.d("SocketClient", "send failed: " + e);
		}
		// Reached when not connected or when the write failed.
		buff.add(msg);
	}

	private void write(String msg) throws IOException {
		byte[] body = msg.getBytes("UTF-8");
		ByteBuffer frame = ByteBuffer.allocate(4 + body.length);
		// The prefix counts UTF-8 bytes, not characters: ab gives 00 00 00 02 and then two bytes.
		// flip readies the buffer to be written out.
		frame.putInt(body.length).put(body).flip();
		// A non-blocking write may take only part of the buffer, hence the loop.
		while (frame.hasRemaining()) {
			channel.write(frame);
		}
	}

	public synchronized void clearBuff() {
		buff.clear();
	}

	public synchronized void close() {
		try {
			if (selector != null)
				selector.close();
			if (channel != null)
				channel.close();
		} catch (IOException e) {
			LogUtil.d("SocketClient", "close failed: " + e);
		}
		// Nulled so that sendMsg buffers until the next connect.
		selector = null;
		channel = null;
	}
}
