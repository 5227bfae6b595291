/*
 * A subclass drives these steps through a Handler. initConnectFz loads the current user and sends
 * the dispatch request, and the replies arrive as what 1. connetSocket opens the message
 * connection and reports through a callback, and setUpTime posts what 3 heartbeats. initConnectFz
 * sets user, versionCode and fzClient, which the other methods read, so it must run first.
 * Connecting happens on new threads, since the platform forbids network work on the main thread.
 */
package com.jalvonex.quickwork.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The IM connections of FzClientService: the dispatch server named in the manifest, the message
 * server it names, the heartbeat timer and the alarm that starts the service again.
 */
public abstract class SocketBaseService extends Service {
	/** Delay before a refused dispatch connection is tried again. */
	protected static final long RETRY_DELAY = 3000;
	/** Period of the heartbeat and of the restart alarm. */
	protected static final long HEART_PERIOD = 30000;

	/**
	 * Set once the user check passes; nothing here resets it, so later calls return at once.
	 */
	protected boolean isTaskIng;
	protected boolean isSocketConnect;
	protected Timer hearTask;
	protected FzClient fzClient;
	protected SocketClient socketclient;
	protected String msgCurrentThreadId;
	protected String versionCode;
	protected User user;

	/** Once per running service: loads the current user and connects to the dispatch server. */
	protected void initConnectFz(TimerTask task, final Handler handler) {
		if (isTaskIng)
			return;
		user = UserConfigManager.getInstance(this).queryByisCurrent();
		// With no current user the flag stays false, so a later call tries again.
		if (user == null)
			return;
		isTaskIng = true;
		try {
			versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// versionCode falls back to 0 when the package info is missing.
			versionCode = "0";
		}
		fzClient = new FzClient();
		fzClient.setHostIp(Utils.getMetaValue(this, "fz_host"));
		fzClient.setHostListenningPort(Integer.parseInt(Utils.getMetaValue(this, "fz_port")));
		fzClient.setMessageListener(new MessageListener() {
			@Override
			public void Message(String msg) {
				// Each reply goes through the Handler, so it is handled on the Handler's looper
				// thread.
				Message message = handler.obtainMessage();
				message.what = 1;
				message.getData().putString("msg", msg);
				handler.sendMessage(message);
			}
		});
		reFzConnectThread(task);
	}

	/** Sends the dispatch request on a new connection; when refused, runs task after a delay. */
	protected void reFzConnectThread(final TimerTask task) {
		new Thread() {
			@Override
			public void run() {
				Context context = SocketBaseService.this;
				// On a new FzClient the channel is still null, so sendMsg keeps this request and
				// connect writes it once the connection opens.
				fzClient.sendMsg(MsgSendUtil.getInstance(context).getReqBalence(user.getUserId(),
						String.valueOf(NetworkUtil.getNetType(context)), versionCode));
				if (!fzClient.connect(String.valueOf(System.currentTimeMillis()))) {
					// A TimerTask can be scheduled only once, so each retry needs a new task; a
					// reused one makes schedule throw IllegalStateException.
					new Timer(true).schedule(task, RETRY_DELAY);
				}
			}
		}.start();
	}

	protected void closeFzConnect() {
		fzClient.close();
	}

	/** Connects the message server under threadId and sends the registration. */
	protected void connetSocket(String ip, int port, final String threadId,
			final FzClientService.CallBackConectSocket callBack) {
		new Thread() {
			@Override
			public void run() {
				// socketclient must already be non-null with its host and port set; both callbacks
				// run on this background thread.
				if (socketclient.connect(threadId)) {
					isSocketConnect = true;
					MsgSendUtil.getInstance(SocketBaseService.this).getAppRegister(user);
					callBack.handleSuccess();
				} else {
					callBack.handleFail();
				}
			}
		}.start();
	}

	/** Posts what=3 with threadId and userId now and then at a fixed period. */
	protected void setUpTime(final String threadId, final String userId, final Handler handler) {
		// The field keeps only the newest daemon Timer; one from an earlier call keeps firing
		// until it is cancelled.
		hearTask = new Timer(true);
		hearTask.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				message.what = 3;
				message.getData().putString("threadId", threadId);
				message.getData().putString("userId", userId);
				handler.sendMessage(message);
			}
		}, 0, HEART_PERIOD);
	}

	/** A repeating alarm that starts FzClientService again. */
	protected void startAlarmTime(Context context, String threadId, String userId) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so setRepeating
		// replaces the earlier alarm. RTC_WAKEUP fires even while the device sleeps.
		PendingIntent intent = PendingIntent.getService(context, 0,
				new Intent(context, FzClientService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(
				AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEART_PERIOD, HEART_PERIOD, intent);
	}

	protected void closeAllSocket() {
		if (fzClient != null)
			fzClient.close();
		if (socketclient != null)
			socketclient.close();
	}
}
