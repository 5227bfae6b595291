/*
 * Builds the text commands the app sends to the server and writes them through the shared
 * SocketClient. Each method joins a command code and its fields with the same separator string and
 * passes the result to sendMsg, which drops null or empty text; getReqBalence only returns its
 * string. getInstance keeps one instance, created lazily, whose SocketClient comes from the
 * context given on the first call.
 */
package com.jalvonex.quickwork.im;

import android.content.Context;

import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.bean.im.SendHelp;
import com.jalvonex.quickwork.bean.im.SendQuestionAgain;
import com.jalvonex.quickwork.bean.im.SendReport;
import com.jalvonex.quickwork.service.BackTaskService;
import com.jalvonex.quickwork.util.StringUtil;

public class MsgSendUtil {
	// 业务处理
	private static final String TAG = "MsgSendUtil";
	private SocketClient socketClient;
	private static MsgSendUtil client = null;
	/**
	 * Both separator fields hold the same string, and the methods use them interchangeably between
	 * fields.
	 */
	private String SEND_TAG = "[\\f]";// 分隔符
	private String send_tag = "[\\f]";// 分隔符

	public static MsgSendUtil getInstance(Context context) {
		if (client == null)
			client = new MsgSendUtil(context);
		return client;
	}

	public MsgSendUtil(Context context) {
		socketClient = SocketClient.getInstance(context);
	}

	// 通用
	public void sendMsg(String msg) {
		if (StringUtil.notEmpty(msg))
			socketClient.sendMsg(msg);
	}

	/**
	 * 发送求助
	 * 
	 * @param sendHelp
	 */
	public void sendHep(SendHelp sendHelp) {
		if (sendHelp != null) {
			// The request is stored in BackTaskService.questionMap under its qId before it is
			// sent.
			BackTaskService.questionMap.put(sendHelp.getQid(), sendHelp);
			sendMsg(sendHelp.toString());
		}
	}

	/**
	 * 再次求助（补充问题）
	 * 
	 * @param sendQuestionAgain
	 */
	public void questionAgain(SendQuestionAgain sendQuestionAgain) {
		if (sendQuestionAgain != null) {
			sendMsg(sendQuestionAgain.toString());
		}
	}

	/**
	 * 发送消息回传 (追问，补充回答)
	 */
	public void sendBuHelp(SendButHelp sendButHelp) {
		if (sendButHelp != null) {
			sendMsg(sendButHelp.toString());
		}
	}

	/**
	 * 发送 修改年级
	 */
	public void sendUpdateGrade(String mid, String grade) {
		// The command code is joined to mid with no separator: mid "42" and grade "7" give
		// "01001042", the separator, then "7".
		sendMsg("010010" + mid + SEND_TAG + grade);
	}

	/**
	 * 发送 修改擅长学科
	 */
	public void sendUpdateGoodat(String mid, String subjectid) {
		sendMsg("010011" + mid + SEND_TAG
				+ subjectid);
	}

	/**
	 * 发送 举报
	 * 
	 * @param sendReport
	 */
	public void sendReport(SendReport sendReport) {
		sendMsg(sendReport.toString());
	}

	/**
	 * 发送关闭MID
	 * 
	 * @param mid
	 */
	public void sendColseMid(String mid) {
		if (!StringUtil.empty(mid))
			sendMsg("00001001" + send_tag + mid);
	}

	/**
	 * 发送服务端心跳
	 * 
	 * @param versionCode
	 */
	public void getHeart(String mid, String netState, String versionCode) {
		// Fields go out as mid, versionCode, netState and a fixed "1", so versionCode comes before
		// netState even though the parameters list netState first.
		String req_getHeart = "00000501" + send_tag + mid
				+ send_tag + versionCode + send_tag + netState + send_tag + "1";
		sendMsg(req_getHeart);
	}

	/**
	 * 发送登录
	 */
	public void getLoginString(String mid, String baiduuid, String baiduChanelled) {
		String req_Login = "00000401" + send_tag + mid + send_tag
				+ baiduuid + send_tag + baiduChanelled;
		sendMsg(req_Login);
	}

	/**
	 * 发送APP客户端登录
	 * 
	 * @param user
	 */
	public void getAppRegister(User user) {
		StringBuilder sb = new StringBuilder();
		sb.append("010007");
		sb.append(user.getUserId());
		sb.append(send_tag);
		// 年级为空时以0代替
		String tempGrade = StringUtil.str2ZeroGrade(user.getInclass());
		if (StringUtil.empty(tempGrade)) {
			tempGrade = "0";
		}
		sb.append(tempGrade);
		sb.append(send_tag);

		// An empty goodat is sent as "0", like the grade above, and the message ends with a fixed
		// 1.
		sb.append(StringUtil.empty(user.getGoodat()) ? "0" : user.getGoodat());

		sb.append(send_tag);

		sb.append(1);
		sendMsg(sb.toString());
	}

	/**
	 * 发送余额的字符串
	 * 
	 * @param mid
	 * @param netState
	 * @param versionCode
	 * @return
	 */
	public String getReqBalence(String mid, String netState, String versionCode) {
		// reqcode固定为1
		String req_Balence = "000001" + mid + send_tag
				+ versionCode + send_tag + netState + send_tag + "1";
		// Unlike the other builders, this one only returns the text and sends nothing; the code is
		// joined straight to mid, and the other fields follow in the heartbeat's order.
		return req_Balence;
	}

}
