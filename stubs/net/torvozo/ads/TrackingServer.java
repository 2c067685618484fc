/*
 * Stand-in for the TorvoZo ad server's app-install tracking endpoint (ads.torvozo.net/apptracking.php),
 * which can't be reached here: an HTTP server on 127.0.0.1 that answers GET /apptracking.php with 200
 * when appid and udid are both given, recording the query it got, and 400 when either is missing.
 */
package net.torvozo.ads;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServer {
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public TrackingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/apptracking.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
			boolean given = !query.getOrDefault("appid", "").isEmpty() && !query.getOrDefault("udid", "").isEmpty();
			if (given) requests.add(query);
			exchange.sendResponseHeaders(given ? 200 : 400, -1);
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
