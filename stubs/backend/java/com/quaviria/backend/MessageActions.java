/*
 * Part of the backend stand-in (see Backend): private messages (a thread holds the messages
 * between two members) and the notifications made by what others do to a member.
 */
package com.quaviria.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class MessageActions {
	/** Seconds in which repeated loads count as one look at the notifications (a screen loads twice on opening). */
	static final int VISIT = 5;

	static void register(Backend b) {
		final State s = b.state;
		b.on("get_messages", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			int uid = State.num(me, "user_id");
			return r.has("thread_id") ? thread(s, r, uid, r.i("thread_id", 0)) : State.page(inbox(s, uid), r, "messages");
		});
		b.on("add_message", r -> {
			JsonObject me = r.me();
			JsonObject to = s.find("members", "username", r.p("to_username"));
			if (to == null) {
				to = s.find("members", "display_name", r.p("to_username"));
			}
			if (me == null || to == null || r.p("pm_text").trim().isEmpty()) {
				return State.result(false);
			}
			int from = State.num(me, "user_id");
			int toId = State.num(to, "user_id");
			int thread = s.nextId("messages", "thread_id");
			for (JsonObject m : s.table("messages")) {
				if (between(m, from, toId)) {
					thread = State.num(m, "thread_id");
				}
			}
			JsonObject m = new JsonObject();
			m.addProperty("message_id", s.nextId("messages", "message_id"));
			m.addProperty("thread_id", thread);
			m.addProperty("from_id", from);
			m.addProperty("to_id", toId);
			m.addProperty("message", r.p("pm_text"));
			m.addProperty("ctime", State.now());
			m.addProperty("viewed", 0);
			s.table("messages").add(m);
			return State.result(true);
		});
		b.on("get_notifications", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			JsonObject o = State.page(notifications(s, me), r, "notifications");
			for (JsonElement e : o.getAsJsonArray("notifications")) {
				JsonObject n = e.getAsJsonObject();
				n.addProperty("viewed", seen(s, me, State.str(n, "key")) ? "1" : "0");
				n.remove("key");
			}
			o.addProperty("total", o.get("total").getAsString());
			return o;
		});
	}

	private static boolean between(JsonObject m, int a, int b) {
		return State.num(m, "from_id") == a && State.num(m, "to_id") == b || State.num(m, "from_id") == b && State.num(m, "to_id") == a;
	}

	/** Newest first (by ctime, then id). */
	private static void newestFirst(List<JsonObject> rows, String id) {
		rows.sort((x, y) -> State.num(x, "ctime") != State.num(y, "ctime") ? State.num(y, "ctime") - State.num(x, "ctime") : State.num(y, id) - State.num(x, id));
	}

	/** One row per thread of the member: the other member, the latest message's ids and age, new when a message to the member is unread. */
	private static List<JsonObject> inbox(State s, int uid) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject m : s.table("messages")) {
			if (State.num(m, "from_id") == uid || State.num(m, "to_id") == uid) {
				mine.add(m);
			}
		}
		newestFirst(mine, "message_id");
		Map<Integer, JsonObject> threads = new LinkedHashMap<Integer, JsonObject>();
		for (JsonObject m : mine) {
			JsonObject row = threads.get(State.num(m, "thread_id"));
			if (row == null) {
				int other = State.num(m, "from_id") == uid ? State.num(m, "to_id") : State.num(m, "from_id");
				row = member(s, other);
				row.add("message_id", m.get("message_id"));
				row.add("thread_id", m.get("thread_id"));
				row.addProperty("age", State.age(m));
				row.addProperty("new", "0");
				threads.put(State.num(m, "thread_id"), row);
			}
			if (State.num(m, "to_id") == uid && State.num(m, "viewed") == 0) {
				row.addProperty("new", "1");
			}
		}
		return new ArrayList<JsonObject>(threads.values());
	}

	/** A thread's messages, newest first, with both members; the member's unread ones become read. */
	private static JsonObject thread(State s, Request r, int uid, int threadId) {
		List<JsonObject> messages = s.all("messages", "thread_id", threadId);
		if (messages.isEmpty() || State.num(messages.get(0), "from_id") != uid && State.num(messages.get(0), "to_id") != uid) {
			return State.result(false);
		}
		newestFirst(messages, "message_id");
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		int other = 0;
		for (JsonObject m : messages) {
			JsonObject row = new JsonObject();
			row.add("user_id", m.get("from_id"));
			row.add("message", m.get("message"));
			row.addProperty("message_date", date.format(new Date(State.num(m, "ctime") * 1000L)));
			rows.add(row);
			other = State.num(m, "from_id") == uid ? State.num(m, "to_id") : State.num(m, "from_id");
			if (State.num(m, "to_id") == uid) {
				m.addProperty("viewed", 1);
			}
		}
		JsonObject o = State.page(rows, r, "thread");
		o.add("other_user_data", member(s, other));
		o.add("user_data", member(s, uid));
		return o;
	}

	/** The public fields of a member. */
	private static JsonObject member(State s, int uid) {
		JsonObject m = s.find("members", "user_id", uid);
		JsonObject o = new JsonObject();
		for (String key : new String[] { "user_id", "username", "display_name", "nickname", "profile_icon" }) {
			o.addProperty(key, State.str(m, key));
		}
		return o;
	}

	/** What others did to the member, newest first (friend requests have no time: last); "key" names the source for the viewed mark. */
	private static List<JsonObject> notifications(State s, JsonObject me) {
		int uid = State.num(me, "user_id");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : s.table("comments")) {
			int loc = State.num(c, "loc_id");
			if (State.num(c, "commentor_id") == uid) {
				continue;
			}
			String where = State.str(c, "comment_loc");
			JsonObject status = where.equals("status") ? s.find("statuses", "feed_id", loc) : null;
			if (status != null && State.num(status, "user_id") == uid) {
				JsonObject n = note(s, c, "commentor_id", "comment", "STATUS_COMMENT", "commented on your status", loc, "/status/" + loc + "?feed_id=" + loc);
				n.add("status_update", FeedActions.item(s, status, me));
				rows.add(n);
			} else if (where.equals("profile") && loc == uid) {
				rows.add(note(s, c, "commentor_id", "comment", "PROFILE_COMMENT", "wrote on your profile", uid, "/profile/" + State.str(me, "username") + "?id=" + uid));
			} else if (where.equals("group") && isMember(s, loc, uid)) {
				String name = State.str(s.find("groups", "group_id", loc), "group_name");
				rows.add(note(s, c, "commentor_id", "comment", "GROUP_COMMENT", "commented in " + name, loc, "/group/" + loc + "?id=" + loc));
			}
		}
		for (JsonObject q : s.all("friend_requests", "to_id", uid)) {
			int from = State.num(q, "from_id");
			String name = State.str(s.find("members", "user_id", from), "username");
			rows.add(note(s, q, "from_id", "request", "FRIEND_REQUEST", "sent you a friend request", from, "/profile/" + name + "?id=" + from));
		}
		for (JsonObject m : s.all("messages", "to_id", uid)) {
			JsonObject n = note(s, m, "from_id", "message", "MESSAGE_SEND", "sent you a message", State.num(m, "message_id"), "/messages/" + State.num(m, "thread_id") + "?thread_id=" + State.num(m, "thread_id"));
			n.add("thread_id", m.get("thread_id"));
			rows.add(n);
		}
		newestFirst(rows, "object_id");
		return rows;
	}

	private static boolean isMember(State s, int groupId, int uid) {
		for (JsonObject m : s.all("group_members", "group_id", groupId)) {
			if (State.num(m, "user_id") == uid) {
				return true;
			}
		}
		return false;
	}

	/** One notification about a source row, from the member under fromKey. */
	private static JsonObject note(State s, JsonObject source, String fromKey, String kind, String type, String text, int objectId, String uri) {
		JsonObject from = s.find("members", "user_id", State.num(source, fromKey));
		JsonObject n = new JsonObject();
		n.addProperty("from_id", State.num(source, fromKey));
		n.addProperty("from_name", State.str(from, "display_name"));
		n.addProperty("profile_thumb", State.str(from, "profile_icon"));
		n.addProperty("message", text);
		n.addProperty("mtime", source.has("ctime") ? State.age(source) : "");
		n.addProperty("ctime", State.num(source, "ctime"));
		n.addProperty("type", type);
		n.addProperty("object_type", type);
		n.addProperty("object_id", objectId);
		n.addProperty("uri", uri);
		n.addProperty("key", kind + ":" + State.str(source, kind + "_id") + ":" + State.str(source, fromKey));
		return n;
	}

	/**
	 * Whether the member saw this notification on an earlier look: the first time a source is shown
	 * it is kept in notices_seen, and it counts as viewed once that was more than VISIT seconds ago.
	 */
	private static boolean seen(State s, JsonObject me, String key) {
		for (JsonObject n : s.all("notices_seen", "user_id", State.num(me, "user_id"))) {
			if (State.str(n, "notice").equals(key)) {
				return State.now() - State.num(n, "shown") > VISIT;
			}
		}
		JsonObject n = new JsonObject();
		n.add("user_id", me.get("user_id"));
		n.addProperty("notice", key);
		n.addProperty("shown", State.now());
		s.table("notices_seen").add(n);
		return false;
	}
}
