/*
 * Part of the backend stand-in (see Backend): the live video meetings. Each weekly meeting
 * (live_meetings) has a moderator member (mod_id) and an OpenTok session id (tb_session_id). Its row
 * keeps mod_connection_id and the speaker's connection (publisher_connection_id), which the
 * moderator sets outside the app; live_connections keeps each member's connection, live_queue the
 * members waiting to speak. Start and end are times of day in US Eastern time, as the app reads them.
 */
package com.quaviria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

class LiveMeetingActions {
	static final String[] DAYS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };

	static void register(Backend b) {
		final State s = b.state;
		b.on("livemeeting_get_meeting_list", r -> {
			if (r.me() == null) {
				return State.result(false);
			}
			ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(-5));
			String today = now.getDayOfWeek().name();
			String time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
			JsonObject o = State.result(true);
			for (String day : DAYS) {
				JsonArray list = new JsonArray();
				for (JsonObject m : s.all("live_meetings", "day_of_week", day)) {
					JsonObject v = new JsonObject();
					for (String key : new String[] { "meeting_id", "name", "fellowship", "day_of_week", "start" }) {
						v.add(key, m.get(key));
					}
					boolean on = day.equals(today) && time.compareTo(State.str(m, "start")) >= 0
							&& time.compareTo(State.str(m, "end")) < 0;
					v.addProperty("active_now", on ? 1 : 0);
					list.add(v);
				}
				o.add(day, list);
			}
			return o;
		});
		b.on("get_livemeeting_token", r -> {
			JsonObject m = s.find("live_meetings", "meeting_id", r.p("meeting_id"));
			if (r.me() == null || m == null) {
				return State.result(false);
			}
			JsonObject o = details(s, m);
			JsonObject tokbox = new JsonObject();
			tokbox.addProperty("session_id", State.str(m, "tb_session_id"));
			// The token is a random UUID rather than one signed with the OpenTok project's secret,
			// so an OpenTok client that tries to join the session with it will be refused.
			tokbox.addProperty("token", UUID.randomUUID().toString());
			o.add("tokbox", tokbox);
			JsonObject data = m.deepCopy();
			data.add("moderator", member(s.find("members", "user_id", State.num(m, "mod_id"))));
			o.add("meeting_data", data);
			return o;
		});
		b.on("livemeeting_update_connection_id", r -> {
			JsonObject me = r.me();
			JsonObject m = s.find("live_meetings", "meeting_id", r.p("meeting_id"));
			if (me == null || m == null || !r.has("connection_id")) {
				return State.result(false);
			}
			JsonObject c = null;
			for (JsonObject row : s.all("live_connections", "meeting_id", State.num(m, "meeting_id"))) {
				if (State.num(row, "user_id") == State.num(me, "user_id")) {
					c = row;
				}
			}
			if (c == null) {
				c = new JsonObject();
				c.addProperty("meeting_id", State.num(m, "meeting_id"));
				c.addProperty("user_id", State.num(me, "user_id"));
				s.table("live_connections").add(c);
			}
			c.addProperty("connection_id", r.p("connection_id"));
			if (State.num(m, "mod_id") == State.num(me, "user_id")) {
				m.addProperty("mod_connection_id", r.p("connection_id"));
			}
			return State.result(true);
		});
		b.on("get_livemeeting_data", r -> {
			JsonObject m = s.find("live_meetings", "meeting_id", r.p("meeting_id"));
			return r.me() == null || m == null ? State.result(false) : details(s, m);
		});
		b.on("livemeeting_add_to_queue", r -> {
			JsonObject me = r.me();
			JsonObject m = s.find("live_meetings", "meeting_id", r.p("meeting_id"));
			if (me == null || m == null) {
				return State.result(false);
			}
			if (queued(s, m, me) == null) {
				JsonObject q = new JsonObject();
				q.addProperty("meeting_id", State.num(m, "meeting_id"));
				q.addProperty("user_id", State.num(me, "user_id"));
				q.addProperty("connection_id", r.p("connection_id"));
				s.table("live_queue").add(q);
			}
			return details(s, m);
		});
		b.on("livemeeting_remove_from_queue", r -> {
			JsonObject me = r.me();
			JsonObject m = s.find("live_meetings", "meeting_id", r.p("meeting_id"));
			if (me == null || m == null) {
				return State.result(false);
			}
			s.table("live_queue").remove(queued(s, m, me));
			return details(s, m);
		});
	}

	/** The meeting as it stands: moderator, the speaker's and the moderator's connections, the queue. */
	private static JsonObject details(State s, JsonObject m) {
		JsonObject o = State.result(true);
		o.add("meeting_id", m.get("meeting_id"));
		o.add("mod_id", m.get("mod_id"));
		o.addProperty("mod_connection_id", State.str(m, "mod_connection_id"));
		o.addProperty("publisher_connection_id", State.str(m, "publisher_connection_id"));
		JsonArray waiting = new JsonArray();
		for (JsonObject q : s.all("live_queue", "meeting_id", State.num(m, "meeting_id"))) {
			waiting.add(member(s.find("members", "user_id", State.num(q, "user_id"))));
		}
		o.add("waiting", waiting);
		return o;
	}

	private static JsonObject queued(State s, JsonObject m, JsonObject me) {
		for (JsonObject q : s.all("live_queue", "meeting_id", State.num(m, "meeting_id"))) {
			if (State.num(q, "user_id") == State.num(me, "user_id")) {
				return q;
			}
		}
		return null;
	}

	/** What others may see of a member. */
	private static JsonObject member(JsonObject m) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "user_id", "username", "display_name", "nickname", "profile_icon" }) {
			o.add(key, m.get(key));
		}
		return o;
	}
}
