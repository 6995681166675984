package com.telvalin.elect13;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the remote data service and the candidate photo host, which can't be reached here.
 * It serves a data folder on this machine: GET /api/1/databases/elect13/collections/NAME answers
 * the JSON array of the documents in NAME.json that match the q filter (field equality, and
 * {$gt: n} on numbers; no q answers all, a collection with no file answers []). Any other path
 * serves that file of the folder (photos under candidateImages/), 404 when it is missing.
 */
public class RemoteStub implements HttpHandler {

	static final String COLLECTIONS = "/api/1/databases/elect13/collections/";

	final File folder;

	RemoteStub(File folder) {
		this.folder = folder;
	}

	/**
	 * Serves the folder on a free port of this machine and points JsonGrabber's remote setting at
	 * it.
	 */
	static HttpServer start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new RemoteStub(folder));
		server.start();
		System.setProperty(JsonGrabber.REMOTE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (path.startsWith(COLLECTIONS)) {
				body = find(new File(folder, path.substring(COLLECTIONS.length()) + ".json"), filter(exchange.getRequestURI().getRawQuery()))
						.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				File file = new File(folder, path);
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
					body = new byte[0];
				}
			}
		} catch (JSONException e) {
			status = 400;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject filter(String rawQuery) throws JSONException {
		if (rawQuery != null) {
			for (String parameter : rawQuery.split("&")) {
				if (parameter.startsWith("q=")) {
					return new JSONObject(URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8));
				}
			}
		}
		return new JSONObject();
	}

	private static JSONArray find(File collection, JSONObject q) throws IOException, JSONException {
		JSONArray found = new JSONArray();
		if (collection.isFile()) {
			JSONArray docs = new JSONArray(new String(Files.readAllBytes(collection.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < docs.length(); i++) {
				if (matches(docs.getJSONObject(i), q)) {
					found.put(docs.getJSONObject(i));
				}
			}
		}
		return found;
	}

	private static boolean matches(JSONObject doc, JSONObject q) throws JSONException {
		for (Iterator<String> keys = q.keys(); keys.hasNext();) {
			String key = keys.next();
			Object wanted = q.get(key);
			Object value = doc.opt(key);
			if (wanted instanceof JSONObject) {
				if (!(value instanceof Number) || ((Number) value).doubleValue() <= ((JSONObject) wanted).getDouble("$gt")) {
					return false;
				}
			} else if (wanted instanceof Number && value instanceof Number) {
				if (((Number) value).doubleValue() != ((Number) wanted).doubleValue()) {
					return false;
				}
			} else if (!wanted.equals(value)) {
				return false;
			}
		}
		return true;
	}
}
