/*
 * Holds a help request's values; toString builds its 010003 wire text, and getQid exposes the
 * question id.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.im.MsgApendUtil;

/**
 * A help request, sent as 010003 in RecHelp's layout.
 */
public class SendHelp {
	private String messageId;
	private int infoType;
	private String qid;
	private int qType;
	private String msgContent;

	public SendHelp(String messageId, int infoType, String qid, int qType, String msgContent) {
		this.messageId = messageId;
		this.infoType = infoType;
		this.qid = qid;
		this.qType = qType;
		this.msgContent = msgContent;
	}

	public String getQid() {
		return qid;
	}

	@Override
	public String toString() {
		// For example, messageId m, infoType 1, qid q, qType 2 and msgContent x give
		// 010003m[\f]1[\f]q[\f]2[\f]x.
		return MsgApendUtil.join("010003", messageId, infoType, qid, qType, msgContent);
	}
}
