/*
 * Splits a help request's content into five fields in order, and holds the numeric ones as text
 * until a getter parses them.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.im.MsgApendUtil;

/**
 * 010003 help request. Content fields: messageId, infoType, qid, qType, msgContent.
 */
public class RecHelp {
	private String messageId;
	private String infoType;
	private String qid;
	private String qType;
	private String msgContent;

	public RecHelp(String command, String content) {
		// Missing trailing fields are null, and msgContent keeps the rest of the text, separators
		// included.
		String[] f = MsgApendUtil.fields(content, 5);
		messageId = f[0];
		infoType = f[1];
		qid = f[2];
		qType = f[3];
		msgContent = f[4];
	}

	public String getMessageId() {
		return messageId;
	}

	public int getInfoType() {
		return Integer.parseInt(infoType);
	}

	public String getQid() {
		return qid;
	}

	public int getqType() {
		return Integer.parseInt(qType);
	}

	public String getMsgContent() {
		return msgContent;
	}
}
