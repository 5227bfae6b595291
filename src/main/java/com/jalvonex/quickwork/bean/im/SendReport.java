/*
 * Wire form of a report: through toString, receivId u and msgContent hi give 010013u[\f]hi.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.im.MsgApendUtil;

/**
 * A report, sent as 010013 in RecReport's layout.
 */
public class SendReport {
	private String receivId;
	private String msgContent;

	public SendReport(String receivId, String msgContent) {
		this.receivId = receivId;
		this.msgContent = msgContent;
	}

	@Override
	public String toString() {
		return MsgApendUtil.join("010013", receivId, msgContent);
	}
}
