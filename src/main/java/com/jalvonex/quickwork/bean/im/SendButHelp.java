/*
 * Holds a relay's eight values and turns them into wire text in toString, the reverse of
 * RecButHelp's parse.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.im.MsgApendUtil;

/**
 * A relay to another user (follow-up question, added answer), sent as 010009 in RecButHelp's
 * layout.
 */
public class SendButHelp {
	private String receivId;
	private String sendMid;
	private String messageId;
	private int infoType;
	private String qid;
	private int qType;
	private String answerid;
	private String msgContent;

	public SendButHelp(String receivId, String sendMid, String messageId, int infoType,
			String qid, int qType, String answerid, String msgContent) {
		this.receivId = receivId;
		this.sendMid = sendMid;
		this.messageId = messageId;
		this.infoType = infoType;
		this.qid = qid;
		this.qType = qType;
		this.answerid = answerid;
		this.msgContent = msgContent;
	}

	@Override
	public String toString() {
		// The ints are written as decimal text, which RecButHelp's parseInt reads back; a null
		// string field is written as the text null.
		return MsgApendUtil.join("010009", receivId, sendMid, messageId, infoType, qid, qType,
				answerid, msgContent);
	}
}
