/*
 * Exercises FzClientService's connection cycle against loopback servers the test owns. Dispatch
 * listens on fixed port 9801 and answers with a message-server address; the service then registers
 * and sends a heartbeat there, and a lost or refused connection sends it back to dispatch. A third
 * test drives FzClientReadThread directly over a selector to check how it cuts the byte stream
 * into frames. The service controller is kept in a field so @After destroys it even after a failed
 * assertion.
 */
package com.jalvonex.quickwork.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalvonex.quickwork.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FzClientServiceTest extends TestSupport {
	private ServiceController<FzClientService> service;

	@After
	public void destroyService() {
		// Tests that destroy the service themselves set the field to null so it is not destroyed
		// twice.
		if (service != null)
			service.destroy();
	}

	private String dispatchAnswer(ServerSocket messageServer) {
		return "000001" + messageServer.getInetAddress().getHostAddress() + "[\\f]" + messageServer.getLocalPort();
	}

	@Test
	public void findsMessageServerThroughDispatchThenRegistersBeatsAndComesBackWhenClosed() throws Exception {
		// An empty inclass and a null goodat both go out as 0 in the registration frame below.
		storeUser("u1", "", null);
		// 9801 must be fixed because the service dials dispatch there; the message server takes
		// any free port and is announced through the dispatch reply.
		try (ServerSocket dispatch = listen(9801); ServerSocket message = listen(0)) {
			service = Robolectric.buildService(FzClientService.class).create().startCommand(0, 1);
			Socket d = accept(dispatch);
			assertEquals("000001u1[\\f]1[\\f]0[\\f]1", readFrame(d));
			writeFrame(d, dispatchAnswer(message));

			Socket m = accept(message);
			// The order is asserted: registration 010007 first, then heartbeat 000005.
			assertEquals("010007u1[\\f]0[\\f]0[\\f]1", readFrame(m));
			assertEquals("00000501[\\f]u1[\\f]1[\\f]0[\\f]1", readFrame(m));

			// Closing from the server side must send the service back to dispatch, which it asks
			// again with the same request.
			m.close();
			Socket again = accept(dispatch);
			assertEquals("000001u1[\\f]1[\\f]0[\\f]1", readFrame(again));
			// Destroying the service closes its dispatch connection, which the peer reads as end
			// of stream, -1.
			service.destroy();
			service = null;
			assertEquals(-1, again.getInputStream().read());
		}
	}

	@Test
	public void refusedConnectionsGoBackToDispatch() throws Exception {
		storeUser("u2", "3", "4");
		// The service starts while nothing listens on 9801; the half-second pause lets early
		// attempts fail, so the accept below shows it keeps retrying.
		service = Robolectric.buildService(FzClientService.class).create().startCommand(0, 1);
		Thread.sleep(500);
		try (ServerSocket dispatch = listen(9801)) {
			Socket d = accept(dispatch);
			readFrame(d);
			// Binding and then closing yields a loopback port with no listener, so the connection
			// to it is refused.
			ServerSocket closed = listen(0);
			closed.close();
			writeFrame(d, dispatchAnswer(closed));
			// After the refusal the service asks dispatch again with the same request.
			assertEquals("000001u2[\\f]1[\\f]0[\\f]1", readFrame(accept(dispatch)));
		}
	}

	@Test
	public void readerHandsOnJoinedAndSplitFramesAndAsksReconnectOnBadLength() throws Exception {
		try (ServerSocket server = listen(0)) {
			// A real channel registered with a Selector, because FzClientReadThread is given the
			// selector and reads through it.
			SocketChannel channel = SocketChannel.open(server.getLocalSocketAddress());
			Socket peer = server.accept();
			channel.configureBlocking(false);
			Selector selector = Selector.open();
			channel.register(selector, SelectionKey.OP_READ);
			final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
			FzClient.currentThreadId = "t1";
			new FzClientReadThread(selector, new MessageListener() {
				@Override
				public void Message(String msg) {
					// Each delivery queues the calling thread and then the text, so the test reads
					// the text and can later join the reader thread.
					got.add(Thread.currentThread());
					got.add(msg);
				}
			}, "t1");
			// A whole frame arrives as one message, multi-byte UTF-8 included: "010003" is 6 bytes
			// and 消息 is 6, so the prefix says 12.
			writeFrame(peer, "010003消息");
			Thread reader = (Thread) got.poll(5, TimeUnit.SECONDS);
			assertEquals("010003消息", got.poll(5, TimeUnit.SECONDS));
			// Two frames in one write: length 1 with "a", then length 2 with only "b", so the
			// reader must deliver "a" and hold the partial second frame.
			peer.getOutputStream().write(new byte[] { 0, 0, 0, 1, 'a', 0, 0, 0, 2, 'b' });
			// The pause makes the reader see the partial frame alone before the missing byte
			// arrives.
			Thread.sleep(300);
			peer.getOutputStream().write('c');
			// The prefix 00 00 04 01 announces 1025 bytes; the reader answers it with
			// CONNECT_AGAIN instead of waiting for them.
			peer.getOutputStream().write(new byte[] { 0, 0, 4, 1, 'x' });
			// The extra poll skips the thread queued ahead of each message.
			for (String msg : new String[] { "a", "bc", FzClient.CONNECT_AGAIN }) {
				got.poll(5, TimeUnit.SECONDS);
				assertEquals(msg, got.poll(5, TimeUnit.SECONDS));
			}
			// After CONNECT_AGAIN the reader thread must have ended within 5 s.
			reader.join(5000);
			assertFalse(reader.isAlive());
			channel.close();
		}
	}
}
