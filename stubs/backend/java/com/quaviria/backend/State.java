/*
 * Part of the backend stand-in (see Backend): its whole state in memory, a table of JSON rows
 * per kind of thing, seeded from the plain data file seed.json; uploaded files by name.
 */
package com.quaviria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final String mediaUrl;

	State(String mediaUrl) {
		this.mediaUrl = mediaUrl;
		reset();
	}

	/** Back to the seed: every table as the data file holds it, no uploads. */
	public synchronized void reset() {
		tables.clear();
		files.clear();
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			List<JsonObject> rows = table(e.getKey());
			for (JsonElement row : e.getValue().getAsJsonArray()) {
				rows.add(row.getAsJsonObject());
			}
		}
	}

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row whose key holds the value (compared as text), or null. */
	public synchronized JsonObject find(String table, String key, Object value) {
		for (JsonObject row : table(table)) {
			if (String.valueOf(value).equals(str(row, key))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose key holds the value (compared as text). */
	public synchronized List<JsonObject> all(String table, String key, Object value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (String.valueOf(value).equals(str(row, key))) {
				found.add(row);
			}
		}
		return found;
	}

	/** One more than the highest id held under that key. */
	public synchronized int nextId(String table, String key) {
		int max = 0;
		for (JsonObject row : table(table)) {
			max = Math.max(max, num(row, key));
		}
		return max + 1;
	}

	/** Keeps an uploaded file and answers the URL that serves it back. */
	public synchronized String saveFile(String prefix, byte[] bytes) {
		String name = prefix + "-" + (files.size() + 1) + ".jpg";
		files.put(name, bytes);
		return mediaUrl + name;
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	public static String str(JsonObject row, String key) {
		JsonElement v = row.get(key);
		return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	public static int num(JsonObject row, String key) {
		try {
			return Integer.parseInt(str(row, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** How long ago a row's ctime (epoch seconds) was, as the app shows it: "5 minutes". */
	public static String age(JsonObject row) {
		long seconds = Math.max(0, System.currentTimeMillis() / 1000 - num(row, "ctime"));
		long[] sizes = { 86400 * 365, 86400 * 30, 86400, 3600, 60, 1 };
		String[] names = { "year", "month", "day", "hour", "minute", "second" };
		for (int i = 0; i < sizes.length; i++) {
			if (seconds >= sizes[i] || i == sizes.length - 1) {
				long n = seconds / sizes[i];
				return n + " " + names[i] + (n == 1 ? "" : "s");
			}
		}
		return "";
	}

	/** Now, in epoch seconds, for a new row's ctime. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A reply with success 1 (or 0). */
	public static JsonObject result(boolean success) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success ? 1 : 0);
		return o;
	}

	/** A paged list reply: success, total and the rows of the asked page under the key. */
	public static JsonObject page(List<JsonObject> rows, Request r, String key) {
		int limit = Math.max(1, r.i("limit", 15));
		int from = Math.min(rows.size(), Math.max(0, r.i("page", 1) - 1) * limit);
		JsonArray list = new JsonArray();
		for (JsonObject row : rows.subList(from, Math.min(rows.size(), from + limit))) {
			list.add(row.deepCopy());
		}
		JsonObject o = result(true);
		o.addProperty("total", rows.size());
		o.add(key, list);
		return o;
	}
}
