/*
 * Runs a background Android service that keeps the app's socket connections up and routes their
 * traffic to the main thread. Starting the service calls initConnectFz with a one-shot
 * ConnectAgainTask and the handler. On the handler, what=1 messages either trigger a reconnect or
 * carry an address that connectSocket dials, what=2 messages carry socket data or reconnect
 * requests, and what=3 messages send heartbeats. msgCurrentThreadId is set for each connection and
 * cleared when it fails, and it is the key that lets stale heartbeats be ignored.
 */
package com.jalvonex.quickwork.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.util.NetworkUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.Map;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FzClientService extends SocketBaseService {

	private static final String TAG = "FzClientService";
	private Context context = this;
	private MainApplication application;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = MainApplication.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initConnectFz(new ConnectAgainTask(), handler);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Posts one CONNECT_AGAIN request as a what=1 message; pending what=1 messages are removed
	 * first so only one reconnect is queued, and cancel() stops the timer from running this task
	 * again.
	 */
	class ConnectAgainTask extends TimerTask {
		@Override
		public void run() {
			handler.removeMessages(1);
			Message message = handler.obtainMessage();
			message.what = 1;
			message.getData().putString("msg", FzClient.CONNECT_AGAIN);
			handler.sendMessage(message);
			cancel();
		}
	}


	@Override
	public void onDestroy() {
		handler.removeMessages(1);
		isTaskIng=false;
		if(handler!=null)
			handler.removeMessages(1);
		if (hearTask != null) {
			hearTask.cancel();
			hearTask = null;
		}
		closeAllSocket();
		isSocketConnect=false;
		super.onDestroy();
	}

	/**
	 * 连接SOCKET
	 * @param ip
	 * @param port
	 */
	private void connectSocket(String ip, int port) {
		if (hearTask != null) {
			hearTask.cancel();
			hearTask = null;
		}
		initSocket(ip,port);
		    // The current time in milliseconds names this connection; the case 3 heartbeat check
		    // acts only while its thread id still equals this value.
		    String  threadId=String.valueOf(System.currentTimeMillis());
		    msgCurrentThreadId=threadId;
		connetSocket(ip, port, threadId, new CallBackConectSocket() {
				
				@Override
				public void handleSuccess() {
					setUpTime(msgCurrentThreadId,user.getUserId(),handler);
					startAlarmTime(context, msgCurrentThreadId, user.getUserId());
				}
				
				@Override
				public void handleFail() {
					// Clearing the id stops heartbeats for the failed connection; the what=2
					// CONNECT_FZ message makes the handler restart the connection through
					// reFzConnectThread.
					msgCurrentThreadId = null;
					isSocketConnect = false;
					if (hearTask != null) {
						hearTask.cancel();
					}
					Message message = handler.obtainMessage();
					message.what = 2;
					message.getData().putString("msg", FzClient.CONNECT_FZ);
					handler.sendMessage(message);
				}
		});

	}
	/**
	 * Success and failure callbacks that connectSocket passes to connetSocket.
	 */
	interface CallBackConectSocket{
		void handleSuccess();
		void handleFail();
	}
	protected void initSocket(String ip,int port) {
		socketclient = SocketClient.getInstance(context);
		socketclient.clearBuff();
		socketclient.setHostIp(ip);
		socketclient.setHostListenningPort(port);
		// Every incoming socket message is posted as what=2, so parsing and notifications run on
		// the handler's thread, not on the reader thread.
		socketclient.setMessageListener(new MessageListener() {
			@Override
			public void Message(String msgJson) {
				Message message = handler.obtainMessage();
				message.what = 2;
				message.getData().putString("msg", msgJson);
				handler.sendMessage(message);
			}
		});
	}
 
	//处理请求管理服务器
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String msjson = msg.getData().getString("msg");
				if(StringUtil.notEmpty(msjson)){
					if (msjson.equals(FzClient.CONNECT_AGAIN)) {
						if (NetworkUtil.isNetworkAvailable(context)) {
							fzClient.clearBuff();
							fzClient.close();
							reFzConnectThread(new ConnectAgainTask());
						}
					}else if(msjson.length()>12){
						closeFzConnect();
						Map<String, Object> map = MsgApendUtil.getIpAndSocket(msjson);
						if(handler!=null)
							handler.removeMessages(1);
						connectSocket((String)map.get("ip"), (Integer)map.get("port"));
					}
				}
				break;
			case 2:
				String tempJson=msg.getData().getString("msg");
				if(StringUtil.notEmpty(tempJson)){
					// Both markers mean the connection was lost; any other text is treated as a
					// server message and handed to MsgReceiveUtil with whereFrom "0".
					if (tempJson.equals(FzClient.CONNECT_FZ) || tempJson.equals(FzClient.CONNECT_AGAIN)) {
						if (NetworkUtil.isNetworkAvailable(context)) {
							fzClient.clearBuff();
							fzClient.close();
							reFzConnectThread(new ConnectAgainTask());
						}
					}else{
						MsgReceiveUtil.receive(tempJson, context, "0");
					}
				}
					break;
			case 3:
				String threadId = msg.getData().getString("threadId");
				String uid = msg.getData().getString("userId");
				
				// A heartbeat is sent only for the current connection, and only when the user id
				// in the message belongs to the logged-in user; messages from an older connection
				// or a switched account are ignored.
				if (msgCurrentThreadId != null
						&& msgCurrentThreadId.equals(threadId)
						&&application.getCurrentUser()!=null&&uid!=null&&(application.getCurrentUser().getUserId().equals(uid))) {
					MsgSendUtil.getInstance(context).getHeart(
							uid,
							String.valueOf(NetworkUtil
									.getNetType(context)),versionCode);
				}
				break;
			default:
				break;
			}
		}
	};
}
