/*
 * Turns server messages received on the socket into Android notifications and broadcasts. receive
 * splits a message into a command code and content with MsgApendUtil, checks it against the
 * current user, records its status through MsgSetManager where the branch does so, and builds a
 * map of intent extras. notifyStartActivity turns that map into an Intent for the chosen activity
 * and shows it through NoticeManager. Messages with command 010009 go through handelButHelp, which
 * also applies the user's accept settings from MsgSharePrerence and picks the target screen from
 * the message's info type.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;
import android.content.Intent;

import com.jalvonex.quickwork.GuideViewActivity;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.WelcomeActivity;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.bean.im.RecEnemyOnline;
import com.jalvonex.quickwork.bean.im.RecGameOver;
import com.jalvonex.quickwork.bean.im.RecHelp;
import com.jalvonex.quickwork.bean.im.RecPraise;
import com.jalvonex.quickwork.bean.im.RecReport;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.msg.MsgReportListActivity;
import com.jalvonex.quickwork.ui.msg.MsgSystemListActivity;
import com.jalvonex.quickwork.ui.msg.MsgTempActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.SelectQuestionActivity;
import com.jalvonex.quickwork.ui.studygod.XBDiaryActivity;
import com.jalvonex.quickwork.util.BackUtil;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.SessionTimeOutActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MsgReceiveUtil {

	private static final String TAG = "MsgHandlleUtil";

	public static void receive(String msgJson, Context context,
			String whereFrom) {

		// 是否是有效信息
		if (BackUtil.isActivityRunning(context,
				SessionTimeOutActivity.class.getName()) == true
				|| BackUtil.isActivityRunning(context,
						WelcomeActivity.class.getName()) == true
				|| BackUtil.isActivityRunning(context,
						LoginActivity.class.getName()) == true
				|| BackUtil.isActivityRunning(context,
						GuideViewActivity.class.getName()) == true) {
			return;
		}

		// One time-based id is taken per call and used for this message's notification, except by
		// the two commands below that use fixed ids.
		int notifyid = getNofityId();

		Class<?> activity = null;
		String command = MsgApendUtil.baseSubCommand(msgJson);
		String content = MsgApendUtil.baseSubContent(msgJson);
		Map<String, String> intentParams = new HashMap<String, String>();
		// Every notification intent carries the command code; each branch adds its own keys to
		// this same map.
		intentParams.put("command", command);

		// 判断用户是否被切换

		User user = UserConfigManager.getInstance(context).queryByisCurrent();

		// With no current user, every command is dropped.
		if (user != null) {
			if (command.equals("010003")) {
				RecHelp recHelp = new RecHelp(command, content);
				MsgSetManager.getInstance(context).setMsgStatus(
						recHelp.getMessageId(), recHelp.getInfoType() + "",
						"0", whereFrom);
				intentParams.put("key_msg_id", recHelp.getMessageId());
				intentParams.put("key_msg_state", "1");
				intentParams.put("key_msg_type", recHelp.getInfoType() + "");
				intentParams.put("qId", recHelp.getQid());
				intentParams.put("key_ques_model", recHelp.getqType() + "");
				// qType 3 opens the discussion detail screen and 1 or 2 the other-question screen;
				// any other qType leaves activity null, so the status is still recorded but no
				// notification appears.
				if (recHelp.getqType() == 3) {
					activity = DiscussQuesDetailActivity.class;
				} else if (recHelp.getqType() == 2 || recHelp.getqType() == 1) {
					activity = OtherQuesDetailActivity.class;
				}

				notifyStartActivity(intentParams, context, activity, "收到求助",
						recHelp.getMsgContent(), notifyid);

			} else if (command.equals("010009")) {
				// 消息中转
				RecButHelp recButHelp = new RecButHelp(command, content);
				if (recButHelp == null || recButHelp.getReceivId() == null) {
					return;
				}
				// 接受者MID 验证消息正确性
				if (!user.getUserId().equals(recButHelp.getReceivId())) {
					return;
				}
				// The status update and broadcast below run whatever handelButHelp decides, so
				// listeners learn of the message even when its notification is suppressed.
				handelButHelp(recButHelp, user, context, notifyid);
				MsgSetManager.getInstance(context).setMsgStatus(
						recButHelp.getMessageId(),
						recButHelp.getInfoType() + "", "0", whereFrom);
				// The action_new_msg broadcast carries the whole message bean, the notify id and
				// the same unread-state keys the notification uses.
				Intent i = new Intent();
				i.setAction("action_new_msg");
				i.putExtra("key_msg_bean", recButHelp);
				i.putExtra("key_msg_notifyid", notifyid);
				i.putExtra("fromNotification", true);
				i.putExtra("key_msg_id", recButHelp.getMessageId());
				i.putExtra("key_msg_state", "1");
				i.putExtra("key_msg_type", recButHelp.getInfoType() + "");
				context.sendBroadcast(i);
			} else if (command.equals("010013")) {
				RecReport recReport = new RecReport(command, content);
				if (recReport.getReceivId().equals(user.getUserId())) {

					activity = MsgReportListActivity.class;
					intentParams.put("from", "1");
					intentParams.put("title", "举报信息");

					notifyStartActivity(intentParams, context, activity,
							"收到举报", recReport.getMsgContent(), notifyid);

				}

			} else if (command.equals("010031")) {
				RecGameOver recGameOver = new RecGameOver(command, content);
				// Like 010027 below, this notice is suppressed while isPromotionIng finds one of
				// its screens open, and it uses a fixed notify id instead of the time-based one.
				if (recGameOver.getReceivId().equals(user.getUserId())
						&& !isPromotionIng(context)) {
					activity = MsgTempActivity.class;
					notifyStartActivity(intentParams, context, activity,
							"晋级赛结束", recGameOver.getMsgContent(), 2444);
				}
			} else if (command.equals("010033")) {
				RecPraise recPraise = new RecPraise(command, content);
				if (recPraise.getReceivId().equals(user.getUserId())) {
					// 跳转学霸日记
					activity = XBDiaryActivity.class;
					// notifyStartActivity turns the string "true" into a boolean extra.
					intentParams.put("isSelf", "true");
					notifyStartActivity(intentParams, context, activity,
							"收到赞了", recPraise.getMsgContent(), notifyid);
				}
			} else if (command.equals("010027")) {
				RecEnemyOnline recEnemyOnline = new RecEnemyOnline(command,
						content);
				if (recEnemyOnline.getReceivId().equals(user.getUserId())
						&& !isPromotionIng(context)) {
					activity = MsgTempActivity.class;
					notifyStartActivity(intentParams, context, activity,
							"对手上线了", recEnemyOnline.getMsgContent(), 2445);
				}
			}
		}
	}

	/**
	 * Builds the intent for activityClass from intentParams and shows it as a notification; a null
	 * class means the caller found no screen for the message, and nothing is shown.
	 */
	private static void notifyStartActivity(Map<String, String> intentParams,
			Context context, Class<?> activityClass, String title, String msg,
			int notifyid) {
		if (activityClass == null)
			return;
		Intent in = new Intent(context, activityClass);
		for (Map.Entry<String, String> entry : intentParams.entrySet()) {
			// Values "true" and "false" become boolean extras and all others stay strings; for
			// example, isSelf "true" arrives as boolean true, while key_msg_state "1" stays the
			// string "1".
			if (entry.getValue().equals("true")
					|| entry.getValue().equals("false")) {
				in.putExtra(entry.getKey(), entry.getValue().equals("true"));
			} else {
				in.putExtra(entry.getKey(), entry.getValue());
			}
		}

		// When the message names a question, its qId is passed to MainApplication.addOrDel with
		// type 1 and this notify id.
		String quesid = intentParams.get("qId");
		if (StringUtil.notEmpty(quesid)) {
			MainApplication.getInstance().addOrDel(1, quesid, notifyid + "");
		}

		NoticeManager.getInstance(context).showDefaultNotification(title, msg,
				in, notifyid);
	}

	private static void handelButHelp(RecButHelp recButHelp, User user,
			Context context, int notifyid) {
		int msgType=0;
		try {
			msgType = recButHelp.getInfoType();
		MsgSharePrerence mLocalSharePrerence = MsgSharePrerence.getInstance(context);
			
			// Info types 6, 5 and 1 are dropped when the matching accept setting in
			// MsgSharePrerence is off; an exception while reading the type or the settings also
			// drops the message silently.
			if(  (6 == msgType && !mLocalSharePrerence.getAcceptSysMsgStatus()) || (5 == msgType && !mLocalSharePrerence.getAcceptAdoptStatus()) || (1 == msgType && !mLocalSharePrerence.getAcceptAnswerStatus())){
				return;
			}
		} catch (Exception e) {
			return;
		}
		Class<?> activity = null;
		Map<String, String> intentParams = new HashMap<String, String>();
		String title = "";
		String msg = recButHelp.getMsgContent();
		// Types 1 to 7 each choose a title and a screen; any other type leaves activity null, so
		// notifyStartActivity shows nothing. For question screens, qType 3 again selects the
		// discussion screen.
		switch (msgType) {
		case 1:
			/*** 收到回答 **/
			title = "收到回答";
			if (recButHelp.getqType() == 3) {
				activity = DiscussQuesDetailActivity.class;
			} else {
				activity = MyQuesDetailActivity.class;
			}

			intentParams.put("qId", recButHelp.getQid());
			break;
		case 2:
			/*** 补充问题 ***/
			title = "补充问题";
			if (recButHelp.getqType() == 3) {
				activity = DiscussQuesDetailActivity.class;
			} else {
				activity = OtherQuesDetailActivity.class;
			}
			intentParams.put("qId", recButHelp.getQid());
			break;
		case 3:
			/*** 追问（去聊天界面） */
			title = "追问消息";
			activity = ChatActivity.class;
			// 老师发给学生的追问消息 ,接受消息的为学生
			intentParams.put("key_user_q_id", recButHelp.getSendMid());
			intentParams.put("key_user_q_id", recButHelp.getSendMid());
			// For type 3 the sender goes into key_user_q_id and the logged-in user into
			// key_user_a_id; type 4 below puts them the other way round.
			intentParams.put("key_user_a_id", user.getUserId());
			intentParams.put("qId", recButHelp.getQid());
			intentParams.put("key_an_id", recButHelp.getAnswerid());
			break;
		case 4:
			/*** 补充回答 ***/
			title = "补充回答消息";
			activity = ChatActivity.class;
			// 学生发给老师的追问消息，接受者为老师
			intentParams.put("key_user_a_id", recButHelp.getSendMid());
			intentParams.put("key_user_q_id", user.getUserId());
			intentParams.put("qId", recButHelp.getQid());
			intentParams.put("key_an_id", recButHelp.getAnswerid());
			break;
		case 5:
			/*** 回答被采纳 ***/
			title = "回答被采纳";
			if (recButHelp.getqType() == 3) {
				activity = DiscussQuesDetailActivity.class;
			} else {
				activity = OtherQuesDetailActivity.class;
			}
			intentParams.put("qId", recButHelp.getQid());
			break;
		case 6:
			title = "系统消息";
			activity = MsgSystemListActivity.class;
			intentParams.put("type", "6");
			intentParams.put("title", "系统消息");
			break;
		case 7:
			title = "有人抢了你问题哦";
			if (recButHelp.getqType() == 3) {
				activity = DiscussQuesDetailActivity.class;
			} else {
				activity = MyQuesDetailActivity.class;
			}
			intentParams.put("qId", recButHelp.getQid());
			break;
		}
		// 默认所有消息均是没读的
		intentParams.put("key_msg_id", recButHelp.getMessageId());
		// These keys are put after the switch, so every type, type 6 included, opens its screen
		// with the message id, state "1" and info type.
		intentParams.put("key_msg_state", "1");
		intentParams.put("key_msg_type", recButHelp.getInfoType() + "");
		notifyStartActivity(intentParams, context, activity, title, msg,
				notifyid);
	}

	/***
	 * 是否是在晋级赛， 特定条件判断
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isPromotionIng(Context context) {
		// If any one of these three screens is open, this returns true, and that suppresses the
		// 010031 and 010027 notices.
		return BackUtil.isActivityRunning(context,
				ChatActivity.class.getName())
				|| BackUtil.isActivityRunning(context,
						SelectQuestionActivity.class.getName())
				|| BackUtil.isActivityRunning(context,
						InTaskXBListActivity.class.getName());
	}

	private static int getNofityId() {
		int notifactionid = 1;
		try {
			// The id is built from the digits of the current day and 24-hour time: day 15 at 03:04:05
			// gives 15030405. The largest possible value fits in an int. Messages in the same
			// second share an id. If parsing fails, the id stays 1.
			String currenttime = DateUtil.date2Str(new Date(), "ddHHmmss");
			notifactionid = Integer.parseInt(currenttime);
		} catch (Exception ex) {
		}
		return notifactionid;
	}
}
