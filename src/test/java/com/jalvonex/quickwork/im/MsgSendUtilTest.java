/*
 * Checks the frames MsgSendUtil sends through SocketClient, and that text built by the Send beans
 * parses back through MsgApendUtil into the matching Rec beans. The first test shows that
 * SocketClient holds messages while disconnected and sends them once connect succeeds, and that
 * clearBuff drops what it held so far.
 */
package com.jalvonex.quickwork.im;

import static org.junit.Assert.assertEquals;

import com.jalvonex.quickwork.TestSupport;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.bean.im.RecHelp;
import com.jalvonex.quickwork.bean.im.SendHelp;
import com.jalvonex.quickwork.bean.im.SendQuestionAgain;
import com.jalvonex.quickwork.service.BackTaskService;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;

public class MsgSendUtilTest extends TestSupport {

	@Test
	public void messagesGoOutAsFramesKeptUntilConnected() throws Exception {
		SocketClient client = SocketClient.getInstance(app);
		// SocketClient is not among the singletons TestSupport resets, so it is closed here to
		// start from a disconnected client.
		client.close();
		MsgSendUtil send = MsgSendUtil.getInstance(app);
		try (ServerSocket server = listen(0)) {
			// Sent while disconnected and then dropped by clearBuff, so it never reaches the
			// server.
			send.sendMsg("dropped");
			client.clearBuff();
			SendHelp help = new SendHelp("m1", 0, "q1", 3, "help");
			send.sendHep(help);
			// Empty texts from sendMsg and sendColseMid produce no frame: the first frame read is
			// the help request and the next is the grade update.
			send.sendMsg("");
			send.sendColseMid("");
			client.setHostIp(server.getInetAddress().getHostAddress());
			client.setHostListenningPort(server.getLocalPort());
			client.setMessageListener(msg -> { });
			client.connect("send");
			Socket s = server.accept();
			assertEquals("010003m1[\\f]0[\\f]q1[\\f]3[\\f]help", readFrame(s));
			// Sending a help request also records it in BackTaskService.questionMap under its
			// question id.
			assertEquals(help, BackTaskService.questionMap.get("q1"));

			send.sendUpdateGrade("u1", "7");
			assertEquals("010010u1[\\f]7", readFrame(s));
			send.getHeart("u1", "1", "2");
			// Arguments u1, 1, 2 come out after command 000005 as 01, u1, 2, 1, 1: the third
			// argument precedes the second.
			assertEquals("00000501[\\f]u1[\\f]2[\\f]1[\\f]1", readFrame(s));
			send.getAppRegister(new User("u1", "", null));
			// An empty inclass and a null goodat both become 0 in the registration frame.
			assertEquals("010007u1[\\f]0[\\f]0[\\f]1", readFrame(s));
			client.close();
		}
	}

	@Test
	public void sentTextParsesAsTheMatchingRecBean() {
		// SendQuestionAgain's text parses as a relay with info type 2: receiver u2, sender u1,
		// message m1, question q1, type 3, answer a1, text more.
		String text = new SendQuestionAgain("u2", "u1", "m1", "q1", 3, "a1", "more").toString();
		RecButHelp relay = new RecButHelp(MsgApendUtil.baseSubCommand(text), MsgApendUtil.baseSubContent(text));
		assertEquals("010009", MsgApendUtil.baseSubCommand(text));
		assertEquals("u2 u1 m1 2 q1 3 a1 more", relay.getReceivId() + " " + relay.getSendMid() + " "
				+ relay.getMessageId() + " " + relay.getInfoType() + " " + relay.getQid() + " "
				+ relay.getqType() + " " + relay.getAnswerid() + " " + relay.getMsgContent());

		// Content holding the separator itself survives: RecHelp keeps everything from the fifth
		// field on as the text.
		text = new SendHelp("m1", 0, "q1", 3, "a[\\f]b").toString();
		RecHelp help = new RecHelp(MsgApendUtil.baseSubCommand(text), MsgApendUtil.baseSubContent(text));
		assertEquals(3, help.getqType());
		assertEquals("a[\\f]b", help.getMsgContent());
	}
}
