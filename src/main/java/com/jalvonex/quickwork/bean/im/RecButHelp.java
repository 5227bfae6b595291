/*
 * Parses the content of a 010009 message into eight text fields, in order. It is Serializable, so
 * it can travel in an Intent extra or a Bundle.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.im.MsgApendUtil;

import java.io.Serializable;

/**
 * 010009 relay between two users. Content fields: receivId, sendMid, messageId, infoType, qid,
 * qType, answerid, msgContent.
 */
public class RecButHelp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String receivId;
	private String sendMid;
	private String messageId;
	private String infoType;
	private String qid;
	private String qType;
	private String answerid;
	private String msgContent;

	public RecButHelp(String command, String content) {
		// Fields the content lacks stay null, and msgContent keeps any further separators. For
		// example, "r[\f]s" gives receivId r, sendMid s and null for the other six.
		String[] f = MsgApendUtil.fields(content, 8);
		receivId = f[0];
		sendMid = f[1];
		messageId = f[2];
		infoType = f[3];
		qid = f[4];
		qType = f[5];
		answerid = f[6];
		msgContent = f[7];
	}

	public String getReceivId() {
		return receivId;
	}

	public String getSendMid() {
		return sendMid;
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * Parsed on every call; throws NumberFormatException when the field is null or is not a
	 * decimal number.
	 */
	public int getInfoType() {
		return Integer.parseInt(infoType);
	}

	public String getQid() {
		return qid;
	}

	public int getqType() {
		return Integer.parseInt(qType);
	}

	public String getAnswerid() {
		return answerid;
	}

	public String getMsgContent() {
		return msgContent;
	}
}
