/*
 * Parses the same two fields as RecReport; only its type tells this notice apart.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 010027 opponent online. Content fields: receivId, msgContent, as RecReport.
 */
public class RecEnemyOnline extends RecReport {

	public RecEnemyOnline(String command, String content) {
		super(command, content);
	}
}
