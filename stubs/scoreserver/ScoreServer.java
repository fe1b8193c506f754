/*
 * Stand-in for the game's score server (the game names a fixed host; run it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> so the request comes here). Not MIDlet code.
 * It takes the submission MainMenu2.submitScore sends (GET .../addrecord.php?name=&gameid=&build_id=
 * &model=&levels=N&score0=&rating0=...&crc=), checks the crc the game computes over
 * gameid + build_id + score_i + rating_i, keeps each player's best total (sum of score_i, keyed by
 * gameid) and answers "place=P;score=S": S the total kept for this player, P = 1 + the number of
 * players with a higher total. A bad submission gets HTTP 400. Totals live as long as the process.
 * Start: java -cp target/classes scoreserver.ScoreServer [port]   (default 18080)
 */
package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {
	/** best total per gameid, and the name last sent with it */
	public final Map<String, Long> totals = new HashMap<String, Long>();
	public final Map<String, String> names = new HashMap<String, String>();
	public HttpServer http;

	/** starts a server on 127.0.0.1:port (0 = any free port) */
	public static ScoreServer start(int port) throws IOException {
		ScoreServer s = new ScoreServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		ScoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("score server on 127.0.0.1:" + s.http.getAddress().getPort()
				+ "; start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.http.getAddress().getPort());
	}

	public void handle(HttpExchange ex) throws IOException {
		String reply;
		int status = 200;
		try {
			Map<String, String> p = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			for (String kv : (query == null ? "" : query).split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
			if (!ex.getRequestURI().getPath().endsWith("/addrecord.php")) throw new IllegalArgumentException("path");
			String id = p.get("gameid");
			String seed = id + p.get("build_id");
			long total = 0;
			int levels = Integer.parseInt(p.get("levels"));
			for (int i = 0; i < levels; i++) {
				long score = Long.parseLong(p.get("score" + i));
				seed += p.get("score" + i) + p.get("rating" + i);
				total += score;
			}
			if (id == null || p.get("name") == null || crc(seed) != Long.parseLong(p.get("crc"))) throw new IllegalArgumentException("crc");
			synchronized (this) {
				Long old = totals.get(id);
				if (old == null || old < total) totals.put(id, total);
				names.put(id, p.get("name"));
				long mine = totals.get(id);
				int place = 1;
				for (long t : totals.values()) if (t > mine) place++;
				reply = "place=" + place + ";score=" + mine;
			}
		} catch (RuntimeException e) {
			status = 400;
			reply = "bad submission: " + e;
		}
		byte[] b = reply.getBytes("UTF-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	/** the game's check over the seed (MainMenu2.submitScore) */
	static long crc(String seed) {
		byte[] s = seed.getBytes();
		long crc = 0;
		for (int i = 0; i < s.length - 1; i++) crc += (long) (s[i] * (i % 21) + i - s[i + 1] * (i % 19));
		return crc % 10000;
	}
}
