package dataserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's data server, which is not rebuilt here. It listens on loopback at the
 * port its caller picks (0: any free one). GET /config answers with the given JSON file (config.json
 * beside this file is the game's). POST /collect keeps and prints each JSON object it receives and
 * answers with a JSON object; a body that is not a JSON object gets 400.
 */
public class DataServer {
	public final List<JsonObject> received = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public DataServer(int port, Path config) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/config", exchange -> answer(exchange, 200, Files.readAllBytes(config)));
		server.createContext("/collect", this::collect);
		server.start();
	}

	/** The address to give Constants.dataServerUrl. */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void collect(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonElement json = null;
		try {
			json = JsonParser.parseString(body);
		} catch (JsonParseException e) {
			// answered below as not a JSON object
		}
		if (!"POST".equals(exchange.getRequestMethod()) || json == null || !json.isJsonObject()) {
			answer(exchange, 400, "{\"error\":\"a JSON object is expected\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		received.add(json.getAsJsonObject());
		System.out.println("DataServer received: " + body);
		answer(exchange, 200, "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
