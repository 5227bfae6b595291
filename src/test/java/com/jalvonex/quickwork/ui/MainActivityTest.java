/*
 * Runs MainActivity against a loopback HTTP server on port 9803 whose body each test sets per
 * request path, with "{}" for the rest. The tests cover paging and tab highlights, the unread
 * badge and its refresh on broadcast, redirects on session timeout or a missing user, leaving on a
 * second back press, the once-a-day H5 config fetch, and the refresh after login. The server
 * answers on its own thread, so checks on HTTP results poll with waitFor, which keeps the main
 * looper running.
 */
package com.jalvonex.quickwork.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.TestSupport;
import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.view.SessionTimeOutActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivityTest extends TestSupport {
	/** The test's server for homework.example, reached as the HTTP proxy the build sets. */
	private HttpServer server;
	/**
	 * Response body per path; it is read on the server's thread, hence a concurrent map, and tests
	 * change it between requests to change what the app sees.
	 */
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	/**
	 * Every path requested, in order; copy-on-write because the server thread appends while the
	 * test reads.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9803), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(path);
			// Every answer is status 200 with its exact byte length.
			byte[] body = answers.getOrDefault(path, "{}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Every test starts with user u1, inclass 3 and goodat 2; withoutUserOpensLogin deletes it
		// again.
		storeUser("u1", "3", "2");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private MainActivity start(Intent intent) {
		// setup() takes the activity through creation to resumed and visible before the test looks
		// at it.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private void answerCount(String answer) {
		// The badge number is the result field of this path's JSON answer.
		answers.put("/Iteration/Message/GetMessageTotCount", answer);
	}

	@Test
	public void opensOnNamedPageAndTabClickMovesPagerAndHighlight() {
		// FRAG_WHICH 3 opens the pager on page 3 with the message tab's icon and text highlighted.
		MainActivity activity = start(new Intent().putExtra("FRAG_WHICH", 3));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.iv_message).isSelected());
		assertTrue(activity.findViewById(R.id.tv_message).isSelected());
		assertFalse(activity.findViewById(R.id.iv_i_answer).isSelected());

		// Clicking find moves the pager to page 2 and moves the highlight from message to find.
		activity.findViewById(R.id.find).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.tv_find).isSelected());
		assertFalse(activity.findViewById(R.id.tv_message).isSelected());
	}

	@Test
	public void badgeShowsCountAbove99AsPlusAndHidesOnZero() throws Exception {
		answerCount("{\"status\":\"1-001\",\"result\":\"7\"}");
		MainActivity activity = start(new Intent());
		final TextView badge = (TextView) activity.findViewById(R.id.paopao);
		// The count arrives over HTTP, so the badge is polled until it appears.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("7", badge.getText().toString());

		// Counts above 99 show as "99+"; 150 gives "99+". The action_new_msg broadcast makes
		// MainActivity fetch the count again.
		answerCount("{\"status\":\"1-001\",\"result\":\"150\"}");
		activity.sendBroadcast(new Intent("action_new_msg"));
		waitFor(() -> "99+".equals(badge.getText().toString()));

		// A zero count hides the badge with GONE instead of showing "0".
		answerCount("{\"status\":\"1-001\",\"result\":\"0\"}");
		activity.sendBroadcast(new Intent("action_new_msg"));
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void sessionTimeoutAnswerOpensTimeoutScreen() throws Exception {
		// The answer carries only the status ActivitySupport.SESSION_TIMEOUT, with no result
		// field.
		answerCount("{\"status\":\"" + ActivitySupport.SESSION_TIMEOUT + "\"}");
		final MainActivity activity = start(new Intent());
		waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(SessionTimeOutActivity.class.getName());
		});
		// After a timeout answer the badge stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.paopao).getVisibility());
	}

	@Test
	public void backTwiceGoesHome() {
		MainActivity activity = start(new Intent());
		// A null KeyEvent is passed, so this test breaks if onKeyDown reads the event; the first
		// press only shows the toast and starts nothing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再次点击确定退出软件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withoutUserOpensLogin() {
		// With no current user, MainActivity starts LoginActivity and finishes itself.
		UserConfigManager.getInstance(app).getWritableDatabase().execSQL("DELETE FROM user");
		MainActivity activity = start(new Intent());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void h5ConfigFetchedOnlyWhenStoredDateIsNotToday() throws Exception {
		String config = "{\"status\":\"1-001\",\"result\":{}}";
		// The stored date 2000-01-01 is not today, so the first start fetches the config and
		// stores the raw answer under h5_config in msg_setting along with today's date.
		answers.put("/Iteration/Comm/GetH5Config", config);
		final MsgSharePrerence prefs = MsgSharePrerence.getInstance(app);
		prefs.setH5Config("old", "2000-01-01");
		final String today = DateUtil.date2Str(new Date(), "yyyy-MM-dd");
		start(new Intent());
		waitFor(() -> today.equals(prefs.getH5Date()));
		assertEquals(config, app.getSharedPreferences("msg_setting", 0).getString("h5_config", null));

		asked.clear();
		// The stored date is now today; once the count request has been seen, the config path must
		// not appear among the requests.
		start(new Intent());
		waitFor(() -> asked.contains("/Iteration/Message/GetMessageTotCount"));
		assertFalse(asked.contains("/Iteration/Comm/GetH5Config"));
	}

	@Test
	public void loginFetchesUserInfoAndRestartsService() throws Exception {
		// login true makes MainActivity fetch user info, store inclass 9 and goodat 5 on the
		// current user, and stop and then start FzClientService.
		answers.put("/Iteration/User/GetUserInfo", "{\"status\":\"1-001\",\"result\":{\"inclass\":\"9\",\"goodat\":\"5\"}}");
		start(new Intent().putExtra("login", true));
		waitFor(() -> "9".equals(UserConfigManager.getInstance(app).queryByisCurrent().getInclass()));
		assertEquals("5", UserConfigManager.getInstance(app).queryByisCurrent().getGoodat());
		assertEquals(FzClientService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(FzClientService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
