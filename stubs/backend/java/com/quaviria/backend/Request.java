/*
 * Part of the backend stand-in (see Backend): one call's parameters, from a form body
 * (application/x-www-form-urlencoded) or a multipart/form-data body with files.
 */
package com.quaviria.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final State state;

	Request(HttpExchange ex, State state) throws IOException {
		this.state = state;
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim());
		} else {
			for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(headers, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(headers, "filename") != null) {
				files.put(name, bytes);
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	/** A parameter's value, "" when it was not sent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return params.containsKey(name) && !params.get(name).isEmpty();
	}

	public int i(String name, int fallback) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	/** The calling member, by username and user_token; null when they do not match. */
	public JsonObject me() {
		JsonObject m = state.find("members", "username", p("username"));
		if (m == null || p("user_token").isEmpty() || !p("user_token").equals(State.str(m, "user_token"))) {
			return null;
		}
		return m;
	}
}
