/*
 * A plain stand-in for the game's web servers (the tracker, the update page and the rankings
 * page), not the real ones: one small HTTP server on 127.0.0.1 that the program reaches through
 * the JVM proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Start: java -cp target/lux.jar WebStandIn <port> <newest version>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WebStandIn {
	private final HttpServer server;
	private final String version;
	private final Random random = new Random();
	/** Registered games by the caller's address: the request's fields plus ip, networkKey and time. */
	final Map<String, Map<String, String>> games = Collections.synchronizedMap(new LinkedHashMap<>());
	/** One entry per ranked player: networkKey, nick, rounds, userKey. */
	final List<String[]> rankings = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static WebStandIn start(int port, String version) throws IOException {
		return new WebStandIn(port, version);
	}

	private WebStandIn(int port, String version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("WebStandIn: listening on 127.0.0.1:" + port() + ", newest version " + version);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String caller = ex.getRemoteAddress().getAddress().getHostAddress();
		Map<String, List<String>> query = parse(ex.getRequestURI().getRawQuery());
		String reply;
		int status = 200;
		if (path.equals("/lux/host.php"))
			reply = register(caller, query);
		else if (path.equals("/lux/host_remove.php"))
			reply = "<removed>" + (games.remove(caller) != null) + "</removed>";
		else if (path.equals("/lux/list.php"))
			reply = list();
		else if (path.equals("/lux/version/"))
			reply = "<number>" + version + "</number><changes>Version " + version + " is available (you have "
					+ first(query, "version") + ").~This notice comes from the local web stand-in.</changes>";
		else if (path.equals("/lux/addranking.php"))
			reply = rank(query);
		else {
			status = 404;
			reply = "<error>No such page: " + path + "</error>";
		}
		System.out.println("WebStandIn: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " from " + caller + " -> " + status + " " + reply);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String register(String caller, Map<String, List<String>> query) {
		Map<String, String> game = new HashMap<>();
		for (Map.Entry<String, List<String>> e : query.entrySet())
			game.put(e.getKey(), e.getValue().get(0));
		Map<String, String> old = games.get(caller);
		String key = old != null ? old.get("networkKey") : null;
		if (key == null) {
			StringBuilder letters = new StringBuilder();
			for (int i = 0; i < 16; i++)
				letters.append((char) ('a' + random.nextInt(26)));
			key = letters.toString();
		}
		game.put("ip", caller);
		game.put("networkKey", key);
		game.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		games.put(caller, game);
		return "<ip>" + caller + "</ip><networkKey>" + key + "</networkKey>";
	}

	private String list() {
		// JoinGame's tag on the left, the registration field it comes from on the right.
		String[][] tags = {{"name", "name"}, {"ip", "ip"}, {"numberOfPlayers", "numberOfPlayers"},
				{"boardSize", "boardSize"}, {"version", "version"}, {"timestamp", "timestamp"},
				{"countries", "initialCountries"}, {"armies", "initialArmies"},
				{"cardSequence", "cardSequence"}, {"turnTimer", "turnTimerLength"}};
		StringBuilder out = new StringBuilder();
		synchronized (games) {
			for (Map<String, String> game : games.values()) {
				out.append("<host>");
				for (String[] tag : tags)
					out.append("<" + tag[0] + ">" + game.getOrDefault(tag[1], "") + "</" + tag[0] + ">");
				out.append("</host>");
			}
		}
		return out.toString();
	}

	private String rank(Map<String, List<String>> query) {
		String key = first(query, "networkKey");
		List<String> nicks = query.getOrDefault("nick[]", List.of());
		List<String> rounds = query.getOrDefault("rounds[]", List.of());
		List<String> userKeys = query.getOrDefault("userKey[]", List.of());
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < nicks.size(); i++) {
			String r = i < rounds.size() ? rounds.get(i) : "";
			rankings.add(new String[] {key, nicks.get(i), r, i < userKeys.size() ? userKeys.get(i) : ""});
			names.append((i > 0 ? ", " : "") + nicks.get(i) + " (" + r + " rounds)");
		}
		// the host shows the message and sends it to its clients, which show only lines in << >>
		return "<message><< Recorded " + nicks.size() + " players for game " + key + ": " + names + " >></message>";
	}

	private static String first(Map<String, List<String>> query, String name) {
		List<String> values = query.get(name);
		return values == null ? "" : values.get(0);
	}

	private static Map<String, List<String>> parse(String rawQuery) {
		Map<String, List<String>> query = new HashMap<>();
		if (rawQuery == null)
			return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
		return query;
	}
}
