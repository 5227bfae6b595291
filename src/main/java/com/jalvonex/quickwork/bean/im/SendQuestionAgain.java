/*
 * A SendButHelp whose infoType is fixed at 2, so callers pass only the other seven values.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * A question asked again with more detail: a 010009 relay of infoType 2.
 */
public class SendQuestionAgain extends SendButHelp {

	public SendQuestionAgain(String receivId, String sendMid, String messageId, String qid,
			int qType, String answerid, String msgContent) {
		super(receivId, sendMid, messageId, 2, qid, qType, answerid, msgContent);
	}
}
