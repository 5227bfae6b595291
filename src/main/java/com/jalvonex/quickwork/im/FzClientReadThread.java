/*
 * Reads length-prefixed text messages from a socket channel on its own thread and hands each one
 * to a MessageListener. The run loop waits on the selector and passes every readable key to
 * readThisClient, which adds socket bytes to a buffer kept between reads and splits out whole
 * frames: a 4-byte length, then a UTF-8 payload of 1 to 1024 bytes. End of stream or an
 * out-of-range length closes the channel and sends FzClient.CONNECT_AGAIN to the listener, and so
 * does an IOException from the selector.
 */
package com.jalvonex.quickwork.im;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class FzClientReadThread implements Runnable {
	private MessageListener messageListener;// 消息回调  
	private Selector selector;// 选择器
	private String threadId;
	private boolean isStart = true;
	private ByteBuffer buffer = ByteBuffer.allocate(4 + 1024);// 未读完的消息留到下次读取

	public FzClientReadThread(Selector selector, MessageListener listener,String threadid) {
		this.selector = selector;
		this.messageListener = listener;
		this.threadId=threadid;
		// The thread starts inside the constructor, after the fields above are set, so creating an
		// instance is enough to begin reading.
		new Thread(this).start();
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
		synchronized (this) {
			notify();
		}
	}

	@Override
	public void run() {
		try {
			
			// These are checked once per pass: a select that returns 0 ends the thread, and so
			// does a newer connection that replaces FzClient.currentThreadId.
			while (isStart && selector.isOpen() 
					&& selector.select() > 0
					&&threadId.equals(FzClient.currentThreadId)) {
				// 遍历每个有可用IO操作Channel对应的SelectionKey
				for (SelectionKey sk : selector.selectedKeys()) {
					// 如果该SelectionKey对应的Channel中有可读的数据
					boolean isReadble = true;
					try{
						isReadble = sk.isReadable();
					}catch (Exception e){
						// A key that is no longer valid makes isReadable throw; that key is
						// skipped and stays in the selected set.
						continue;
					}
					
					if (isReadble) {
						if (!readThisClient(sk)) {
							// End of stream or a bad length: the channel is closed and a reconnect asked for.
							sk.channel().close();
							messageListener.Message(FzClient.CONNECT_AGAIN);
							return;
						}
					}

					try{
						selector.selectedKeys().remove(sk);
					}catch (Exception e){
					}

				}
			}
		} catch (IOException ex) {
			messageListener.Message(FzClient.CONNECT_AGAIN);
		}
	}

	// 返回false时结束读取线程
	private boolean readThisClient(SelectionKey sk) throws IOException {
	
		// 使用NIO读取Channel中的数据
		SocketChannel sc = (SocketChannel) sk.channel();
		if (sc.read(buffer) < 0) {
			return false;
		}
		buffer.flip();
		byte[] ALLByte = buffer.array();// 关键代码
		// Every whole message in the buffer is delivered; a partial one waits for the next read.
		while (buffer.remaining() >= 4) {
			// 前4个字节为消息长度
			byte[] lenthbyte = new byte[4];
			for (int i = 0; i < 4; i++) {
				lenthbyte[i]=ALLByte[buffer.position() + i];
			}
			int lengthSrc = ByteUtil.bytesToInt(lenthbyte, 0);
			if (lengthSrc > 1024 || lengthSrc <=0 ) {
				return false;
			}
			if(lengthSrc <= 0)
				return true;
			if (buffer.remaining() < 4 + lengthSrc)
				break;
			try {
				byte[] resultBytes= new byte[lengthSrc];
				// The payload follows the 4 length bytes.
				System.arraycopy(ALLByte, buffer.position() + 4, resultBytes, 0, lengthSrc);
				buffer.position(buffer.position() + 4 + lengthSrc);
				String msg = new String(resultBytes, "UTF-8");
				messageListener.Message(msg);
				sk.interestOps(SelectionKey.OP_READ);
			} catch (Exception e) {
				// 取消该Channel上的注册
				sk.cancel();
			}
		}
		buffer.compact();
		return true;

	}

}
