/*
 * Reuses RecReport's parse unchanged; a separate type is all it adds.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 010033 praise. Content fields: receivId, msgContent, as RecReport.
 */
public class RecPraise extends RecReport {

	public RecPraise(String command, String content) {
		super(command, content);
	}
}
