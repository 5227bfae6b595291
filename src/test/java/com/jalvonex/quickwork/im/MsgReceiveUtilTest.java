/*
 * Checks how FzClientService's handler turns incoming message-server text into notifications,
 * action_new_msg broadcasts and stored message states. Each test passes one message at a time
 * through receive, which clears notifications and broadcasts first, so each assertion sees only
 * that message's effects. Messages are a six-digit command followed by fields separated by [\f];
 * for relay and notice commands the first field names the receiving user, and anything not for u1
 * is dropped. setTopActivity fakes the running task so the tests can show that some notices depend
 * on which screen is on top.
 */
package com.jalvonex.quickwork.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Message;

import com.jalvonex.quickwork.TestSupport;
import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.msg.MsgReportListActivity;
import com.jalvonex.quickwork.ui.msg.MsgSystemListActivity;
import com.jalvonex.quickwork.ui.msg.MsgTempActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.studygod.XBDiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class MsgReceiveUtilTest extends TestSupport {
	/**
	 * The four literal characters [\f]; the backslash is doubled only for Java.
	 */
	private static final String SEP = "[\\f]";
	private FzClientService service;
	private NotificationManager notifications;

	@Before
	public void createService() {
		storeUser("u1", "3", "2");
		// The service is created but not started; the tests drive its handler directly.
		service = Robolectric.buildService(FzClientService.class).create().get();
		notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
	}

	/** Hands msg to the service as its message-server reader does, and returns what it posted. */
	private List<Notification> receive(String msg) {
		// Clearing first makes the returned list, and the broadcast list the tests read, hold only
		// what this message produced.
		notifications.cancelAll();
		shadowOf(app).clearBroadcastIntents();
		Message message = service.handler.obtainMessage(2);
		message.getData().putString("msg", msg);
		// handleMessage is called on the test thread, so its effects are visible on return without
		// idling the looper.
		service.handler.handleMessage(message);
		return shadowOf(notifications).getAllNotifications();
	}

	private static String title(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	private static Intent target(Notification n, Class<?> activity) {
		// getSavedIntent returns the Intent the notification's PendingIntent was built from; the
		// component check fails the test if the screen differs.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * stringForQuery throws when no row matches, so a message whose state was never stored also
	 * fails the test.
	 */
	private String storedState(String msgId) {
		return DatabaseUtils.stringForQuery(UserConfigManager.getInstance(app).getReadableDatabase(),
				"SELECT state FROM msg_status WHERE msgId = ?", new String[] { msgId });
	}

	private static String relay(String receiver, int infoType) {
		// Relay layout: command 010009, receiver, sender u9, message id m plus type, info type,
		// question q1, question type 1, answer a1, text; relay("u1", 3) gives
		// "010009u1[\f]u9[\f]m3[\f]3[\f]q1[\f]1[\f]a1[\f]text".
		return "010009" + receiver + SEP + "u9" + SEP + "m" + infoType + SEP + infoType + SEP + "q1" + SEP + "1" + SEP + "a1" + SEP + "text";
	}

	@Test
	public void helpRequestNotifiesWithQuestionScreen() {
		// A help request 010003 carries message id, type, question id, model and text, with no
		// receiver field; model 3 opens DiscussQuesDetailActivity and model 2 below opens
		// OtherQuesDetailActivity.
		Notification n = receive("010003m1" + SEP + "0" + SEP + "q1" + SEP + "3" + SEP + "help me").get(0);
		assertEquals("收到求助", title(n));
		assertEquals("help me", n.extras.getString(Notification.EXTRA_TEXT));
		Intent intent = target(n, DiscussQuesDetailActivity.class);
		assertEquals("010003", intent.getStringExtra("command"));
		assertEquals("m1", intent.getStringExtra("key_msg_id"));
		assertEquals("1", intent.getStringExtra("key_msg_state"));
		assertEquals("0", intent.getStringExtra("key_msg_type"));
		assertEquals("q1", intent.getStringExtra("qId"));
		assertEquals("3", intent.getStringExtra("key_ques_model"));
		assertEquals("0", storedState("m1"));

		target(receive("010003m2" + SEP + "0" + SEP + "q2" + SEP + "2" + SEP + "x").get(0), OtherQuesDetailActivity.class);
	}

	@Test
	public void relayForUserNotifiesByTypeBroadcastsAndStoresStatus() {
		// Both lists are indexed by type - 1, so info type 3 gives 追问消息 on ChatActivity and type 6
		// gives 系统消息 on MsgSystemListActivity.
		String[] titles = { "收到回答", "补充问题", "追问消息", "补充回答消息", "回答被采纳", "系统消息", "有人抢了你问题哦" };
		List<Class<?>> screens = Arrays.<Class<?>> asList(MyQuesDetailActivity.class, OtherQuesDetailActivity.class,
				ChatActivity.class, ChatActivity.class, OtherQuesDetailActivity.class, MsgSystemListActivity.class,
				MyQuesDetailActivity.class);
		for (int type = 1; type <= 7; type++) {
			Notification n = receive(relay("u1", type)).get(0);
			assertEquals(titles[type - 1], title(n));
			Intent intent = target(n, screens.get(type - 1));
			assertEquals("m" + type, intent.getStringExtra("key_msg_id"));
			assertEquals("0", storedState("m" + type));
			// Every relay for the current user also broadcasts action_new_msg carrying the parsed
			// RecButHelp, whose sender is u9.
			Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
			assertEquals("action_new_msg", broadcast.getAction());
			assertEquals("u9", ((RecButHelp) broadcast.getSerializableExtra("key_msg_bean")).getSendMid());
		}
		// For type 3 the chat screen also gets the sender id as key_user_q_id.
		assertEquals("u9", target(receive(relay("u1", 3)).get(0), ChatActivity.class).getStringExtra("key_user_q_id"));
	}

	@Test
	public void mutedTypeStillBroadcastsAndOtherUsersRelayDoesNothing() {
		// With accept_answer false in msg_setting, a type 1 relay posts no notification but still
		// broadcasts once and still stores state 0.
		app.getSharedPreferences("msg_setting", 0).edit().putBoolean("accept_answer", false).commit();
		assertTrue(receive(relay("u1", 1)).isEmpty());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("0", storedState("m1"));

		// A relay for u5, who is not the current user, neither notifies nor broadcasts.
		assertTrue(receive(relay("u5", 2)).isEmpty());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void noticesToUserNotifyTheirScreens() {
		// Notices carry the receiver and then text; 010013 opens MsgReportListActivity with from
		// 1, and 010033 opens XBDiaryActivity with isSelf true.
		Notification report = receive("010013u1" + SEP + "reported").get(0);
		assertEquals("收到举报", title(report));
		assertEquals("1", target(report, MsgReportListActivity.class).getStringExtra("from"));
		assertTrue(target(receive("010033u1" + SEP + "liked").get(0), XBDiaryActivity.class).getBooleanExtra("isSelf", false));
		receive("010031u1" + SEP + "over");
		// 010031 and 010027 post under ids 2444 and 2445, so they are fetched by id rather than by
		// list position.
		target(shadowOf(notifications).getNotification(2444), MsgTempActivity.class);
		receive("010027u1" + SEP + "online");
		assertEquals("对手上线了", title(shadowOf(notifications).getNotification(2445)));
		// A notice whose receiver is not u1 posts nothing.
		assertTrue(receive("010013u5" + SEP + "not mine").isEmpty());
	}

	@Test
	public void runningScreensNoUserOrUnknownCommandDropMessages() {
		// With ChatActivity on top, 010031 and 010027 post nothing while the report notice still
		// posts once.
		setTopActivity(ChatActivity.class);
		assertTrue(receive("010031u1" + SEP + "over").isEmpty());
		assertTrue(receive("010027u1" + SEP + "online").isEmpty());
		assertEquals(1, receive("010013u1" + SEP + "reported").size());

		setTopActivity(LoginActivity.class);
		// With LoginActivity on top even the report notice is dropped.
		assertTrue(receive("010013u1" + SEP + "reported").isEmpty());

		setTopActivity(MsgTempActivity.class);
		// The unknown command 099999 posts nothing.
		assertTrue(receive("099999u1" + SEP + "x").isEmpty());
		// With the user table emptied there is no current user, so even a report addressed to u1
		// is dropped.
		UserConfigManager.getInstance(app).getWritableDatabase().execSQL("DELETE FROM user");
		assertTrue(receive("010013u1" + SEP + "reported").isEmpty());
	}

	private void setTopActivity(Class<?> activity) {
		// Replaces the task list ActivityManager reports with one task whose only filled field is
		// its top activity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
	}
}
