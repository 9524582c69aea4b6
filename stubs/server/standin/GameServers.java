/*
 * Stand-in for the game's servers (ranking.example, scores.example, ideas.example), which are
 * not rebuilt here. It records the form fields of each POST and answers with one status, 200
 * unless told otherwise, and a short page to every GET. The hosts file stubs/hosts points the
 * servers' names at 127.0.0.1, where this listens.
 *
 * Start it by hand (port 80 needs root):  java stubs/server/standin/GameServers.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServers {

	/** One POST as it arrived: the host it was sent to, its path and its form fields. */
	public static class Post {
		public final String host;
		public final String path;
		public final Map<String, String> fields;

		Post(String host, String path, Map<String, String> fields) {
			this.host = host;
			this.path = path;
			this.fields = fields;
		}
	}

	private final HttpServer server;
	private final List<Post> posts = new ArrayList<>();
	private volatile int status = 200;

	private GameServers(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static GameServers start(int port) throws IOException {
		return new GameServers(port);
	}

	/** The status that every later POST is answered with. */
	public void answerWith(int status) {
		this.status = status;
	}

	public List<Post> posts() {
		synchronized (posts) {
			return new ArrayList<>(posts);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> fields = new LinkedHashMap<>();
			for (String pair : body.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			synchronized (posts) {
				posts.add(new Post(host, exchange.getRequestURI().getPath(), fields));
			}
			System.out.println("POST " + host + exchange.getRequestURI().getPath() + " " + fields);
			code = status;
		}
		byte[] page = "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("The game's servers stand in on 127.0.0.1; Ctrl-C stops them.");
	}
}
