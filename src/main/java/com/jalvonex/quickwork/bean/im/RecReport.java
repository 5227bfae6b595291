/*
 * Splits content at the first separator only: receivId is the text before it, and msgContent is
 * everything after it, or null when there is no separator.
 */
package com.jalvonex.quickwork.bean.im;

import com.jalvonex.quickwork.im.MsgApendUtil;

/**
 * 010013 report. Content fields: receivId, msgContent. The other notices to one user share this
 * layout.
 */
public class RecReport {
	private String receivId;
	private String msgContent;

	public RecReport(String command, String content) {
		String[] f = MsgApendUtil.fields(content, 2);
		receivId = f[0];
		msgContent = f[1];
	}

	public String getReceivId() {
		return receivId;
	}

	public String getMsgContent() {
		return msgContent;
	}
}
