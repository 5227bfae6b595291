/*
 * Base class for the Robolectric tests: before each test it clears the app's singletons by
 * reflection, and it gives helpers to store the current user and to talk to the app over loopback
 * sockets. The socket helpers keep idling the main looper while they wait, so work the app posts
 * to the main thread still runs while the test blocks. Frames are a 4-byte big-endian length then
 * UTF-8 text, as readFrame and writeFrame show.
 */
package com.jalvonex.quickwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.manager.H5ConfigManager;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs each test on a fresh application: the app's singletons are made again for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	/**
	 * Set in freshSingletons after the reset; subclasses use it as the Context for everything.
	 */
	protected Application app;

	@Before
	public void freshSingletons() throws Exception {
		// Each listed class must declare a static field named instance; if one is missing,
		// getDeclaredField throws and every test fails.
		for (Class<?> c : new Class<?>[] { UserConfigManager.class, MsgSetManager.class,
				NoticeManager.class, H5ConfigManager.class, MsgSharePrerence.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// Only UserConfigManager is closed before its reference is dropped; the other
			// singletons are just cleared.
			if (instance.get(null) instanceof UserConfigManager)
				((UserConfigManager) instance.get(null)).close();
			// With the field null, the next getInstance call builds an instance bound to this
			// test's application.
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Goes through UserConfigManager, so it must run after freshSingletons; tests that need no
	 * user delete the user table afterwards.
	 */
	protected void storeUser(String userId, String inclass, String goodat) {
		UserConfigManager.getInstance(app).saveCurrentUser(new User(userId, inclass, goodat));
	}

	/** Runs the main looper until done is true, for 10 seconds at most. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before the clock, so an already true condition returns at once;
		// each false answer costs a 20 ms sleep and one looper idle, so roughly 500 checks fit in
		// the 10 s before the assertion fails.
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static ServerSocket listen(int port) throws Exception {
		// Backlog 50, bound to loopback only; port 0 takes a free port, read back with
		// getLocalPort.
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	protected static Socket accept(final ServerSocket server) throws Exception {
		// accept() runs on its own thread because the test thread must keep idling the main looper
		// while the app connects.
		FutureTask<Socket> task = new FutureTask<Socket>(new Callable<Socket>() {
			@Override
			public Socket call() throws Exception {
				return server.accept();
			}
		});
		new Thread(task).start();
		waitFor(task::isDone);
		// An accept failure comes back from task.get() wrapped in an ExecutionException.
		return task.get();
	}

	/** The next frame's text, running the main looper until it arrives. */
	protected static String readFrame(final Socket socket) throws Exception {
		// Waits only until the 4-byte length is buffered; if the body is still arriving, readFully
		// then blocks without idling the looper.
		waitFor(() -> socket.getInputStream().available() >= 4);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// readInt reads big-endian, the same order ByteBuffer uses by default in writeFrame.
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return new String(text, "UTF-8");
	}

	protected static void writeFrame(Socket socket, String text) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		// A whole frame goes out in one write; for "ab" the bytes are 00 00 00 02 61 62.
		socket.getOutputStream().write(ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array());
	}
}
