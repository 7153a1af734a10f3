/*
 * Stand-in for the app's backend, the one HTTP API behind every "main.php?a=newapi.<action>" call.
 * A small server on the JDK's com.sun.net.httpserver: its state is in memory (State), seeded from
 * the plain data file seed.json; each action computes its reply from that state and the request,
 * and answers {"response": {...}}. Uploaded files are kept and served back under /media/.
 * Tests and the start run it in-process on a free 127.0.0.1 port; main runs it alone.
 */
package com.quaviria.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
	/** One backend action: computes the "response" object from the request and the state. */
	public interface Action {
		JsonObject handle(Request r);
	}

	private final HttpServer server;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final String host;
	public final State state;
	/** The actions called so far, in order (tests read it to see what the app sent). */
	public final List<String> calls = new ArrayList<String>();
	/** Actions whose next call fails with an HTTP error, as when the server is down (tests set it). */
	public final Set<String> failNext = ConcurrentHashMap.newKeySet();

	public Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		state = new State(host + "/media/");
		AccountActions.register(this);
		FeedActions.register(this);
		ProfileActions.register(this);
		MessageActions.register(this);
		PhotoActions.register(this);
		GroupActions.register(this);
		MeetingActions.register(this);
		LiveMeetingActions.register(this);
		server.createContext("/main.php", this::api);
		server.createContext("/media/", this::media);
		server.start();
	}

	/** Starts the backend on a free 127.0.0.1 port. */
	public static Backend start() throws IOException {
		return new Backend(0);
	}

	/** The address that the app's api.url setting takes: the action name is appended to it. */
	public String apiUrl() {
		return host + "/main.php?a=newapi.";
	}

	public void on(String action, Action a) {
		actions.put(action, a);
	}

	public void stop() {
		server.stop(0);
	}

	private void api(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String name = "";
		for (String kv : (query == null ? "" : query).split("&")) {
			if (kv.startsWith("a=newapi.")) {
				name = kv.substring("a=newapi.".length());
			}
		}
		if (failNext.remove(name)) {
			send(ex, 500, new byte[0]);
			return;
		}
		Action action = actions.get(name);
		JsonObject reply = new JsonObject();
		if (action == null) {
			JsonObject failure = new JsonObject();
			failure.addProperty("success", 0);
			reply.add("response", failure);
		} else {
			Request r = new Request(ex, state);
			synchronized (state) {
				reply.add("response", action.handle(r));
				calls.add(name); // once handled, so a test that sees the call sees its changes
			}
		}
		send(ex, 200, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void media(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = state.file(path.substring("/media/".length()));
		send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in: run the app with -Dapi.url=" + b.apiUrl());
	}
}
