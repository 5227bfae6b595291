/*
 * Stand-in for the app's servers, to run the app on this machine: java stubs/ImServer.java
 * - dispatch server, port 9801: logs the app's request and answers with the message server's
 *   address, 000001 + ip + [\f] + port;
 * - message server, port 9802: logs each message, keeps each connection under the user id of its
 *   010007 registration, keeps 010010 grade and 010011 good-at updates, and forwards every other
 *   01xxxx message unchanged to the connection named by its first content field, or to all other
 *   connections when that field names none. Lines typed on standard input are forwarded the same way;
 * - HTTP, port 9803, reached as the proxy for homework.example: the unread count (messages
 *   forwarded), the H5 config and the user info.
 * Frames both ways: a 4-byte big-endian length, then the UTF-8 text.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class ImServer {
	static final String SEP = "[\\f]";
	static final Map<String, OutputStream> users = new ConcurrentHashMap<String, OutputStream>();
	static final Set<OutputStream> connections = ConcurrentHashMap.newKeySet();
	/** Grade and good-at of each user id. */
	static final Map<String, String[]> info = new ConcurrentHashMap<String, String[]>();
	static final AtomicInteger forwarded = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		final ServerSocket dispatch = new ServerSocket(9801, 50, loopback);
		final ServerSocket message = new ServerSocket(9802, 50, loopback);
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 9803), 0);
		http.createContext("/", ImServer::answerHttp);
		http.start();
		thread(() -> {
			while (true) {
				try (Socket s = dispatch.accept()) {
					log("dispatch request: " + read(new DataInputStream(s.getInputStream())));
					write(s.getOutputStream(),
							"000001" + s.getLocalAddress().getHostAddress() + SEP + message.getLocalPort());
				} catch (IOException e) {
					log("dispatch: " + e);
				}
			}
		});
		thread(() -> {
			while (true) {
				try {
					Socket s = message.accept();
					thread(() -> serve(s));
				} catch (IOException e) {
					log("message: " + e);
				}
			}
		});
		log("ImServer: dispatch 9801, message 9802, HTTP 9803; type messages to forward");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.matches("01....+"))
				route(line, null);
		}
	}

	static void serve(Socket s) {
		String user = null;
		OutputStream out = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
			connections.add(out);
			while (true) {
				String msg = read(in);
				log("from " + (user == null ? s.getRemoteSocketAddress() : user) + ": " + msg);
				String command = msg.substring(0, 6);
				String[] f = fields(msg);
				if (command.equals("010007")) {
					user = f[0];
					users.put(user, out);
					info.put(user, new String[] { f.length > 1 ? f[1] : "0", f.length > 2 ? f[2] : "0" });
				} else if (command.equals("010010") || command.equals("010011")) {
					info.computeIfAbsent(f[0], k -> new String[] { "0", "0" })[command.equals("010010") ? 0 : 1] =
							f.length > 1 ? f[1] : "0";
				} else if (command.startsWith("01")) {
					route(msg, out);
				}
			}
		} catch (IOException e) {
			log("closed: " + (user == null ? s.getRemoteSocketAddress() : user));
		} finally {
			connections.remove(out);
			if (user != null)
				users.remove(user, out);
		}
	}

	/** Forwards msg to the user named by its first field, or to every connection but from. */
	static void route(String msg, OutputStream from) {
		OutputStream to = users.get(fields(msg)[0]);
		for (OutputStream out : to != null ? Collections.singleton(to) : connections) {
			if (out != from) {
				try {
					write(out, msg);
				} catch (IOException e) {
					log("not forwarded: " + e);
				}
			}
		}
		log("forwarded to " + (to != null ? fields(msg)[0] : "all") + ": " + msg);
		forwarded.incrementAndGet();
	}

	static String[] fields(String msg) {
		return msg.substring(6).split(Pattern.quote(SEP), -1);
	}

	static void answerHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String body = "{\"status\":\"1-001\",\"result\":";
		if (path.endsWith("/GetMessageTotCount")) {
			body += "\"" + forwarded.get() + "\"}";
		} else if (path.endsWith("/GetUserInfo")) {
			String[] i = info.getOrDefault(query.replaceAll(".*userId=([^&]*).*", "$1"), new String[] { "0", "0" });
			body += "{\"inclass\":\"" + i[0] + "\",\"goodat\":\"" + i[1] + "\"}}";
		} else if (path.endsWith("/GetH5Config")) {
			body += "{\"helpUrl\":\"http://homework.example/h5/help.html\"}}";
		} else {
			body = "{\"status\":\"0-404\"}";
		}
		log("HTTP " + exchange.getRequestURI() + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String read(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Writes one frame: its length, then its text. */
	static void write(OutputStream out, String msg) throws IOException {
		byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
		out.write(ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array());
	}

	static void thread(Runnable body) {
		new Thread(body).start();
	}

	static synchronized void log(String line) {
		System.out.println(line);
	}
}
