/*
 * Reuses RecReport's two-field parse; only the type marks this notice.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 010031 promotion match over. Content fields: receivId, msgContent, as RecReport.
 */
public class RecGameOver extends RecReport {

	public RecGameOver(String command, String content) {
		super(command, content);
	}
}
