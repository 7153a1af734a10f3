/*
 * Part of the backend stand-in (see Backend): profiles, the profile photo, friends, friend
 * requests and the member directory.
 */
package com.quaviria.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class ProfileActions {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
	private static final String[] FIELDS = { "first_name", "last_name", "birthday", "clean", "primary_fellowship", "secondary_fellowship",
			"country", "gender", "recovery_type", "sponsor_name", "home_group", "treatment_centers", "city", "state", "zip", "profile_image" };
	private static final String[] FORM = { "first_name", "last_name", "zip", "city", "country", "gender", "primary_fellowship", "recovery_type" };

	static void register(Backend b) {
		final State s = b.state;
		b.on("get_profile", r -> {
			JsonObject me = r.me();
			JsonObject m = s.find("members", "user_id", r.i("mid", 0));
			if (me == null || m == null) {
				return State.result(false);
			}
			JsonObject o = State.result(true);
			o.add("user_id", m.get("user_id"));
			for (String key : FIELDS) {
				o.addProperty(key, State.str(m, key));
			}
			String name = (State.str(m, "first_name") + " " + State.str(m, "last_name")).trim();
			o.addProperty("name", name.isEmpty() ? State.str(m, "display_name") : name);
			o.addProperty("display_name", State.str(m, "display_name"));
			o.addProperty("clean_string", cleanString(State.str(m, "clean")));
			o.addProperty("friend_status", friendStatus(s, num(me), num(m)));
			return o;
		});
		b.on("update_profile", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			for (String key : FORM) {
				me.addProperty(key, r.p(key));
			}
			if (r.has("birth_year")) {
				me.addProperty("birthday", LocalDate.of(r.i("birth_year", 0), r.i("birth_month", 1), r.i("birth_day", 1)).format(DATE));
			}
			if (r.has("clean_year")) {
				me.addProperty("clean", LocalDate.of(r.i("clean_year", 0), r.i("clean_month", 1), r.i("clean_day", 1)).format(DATE));
			}
			return State.result(true);
		});
		b.on("update_profile_photo", r -> {
			JsonObject me = r.me();
			byte[] photo = r.file("profile_photo");
			if (me == null || photo == null) {
				return State.result(false);
			}
			String url = s.saveFile("profile", photo);
			me.addProperty("profile_image", url);
			me.addProperty("profile_icon", url);
			FeedActions.addPhoto(s, me, "profile", "Profile Pictures", url, "");
			return State.result(true);
		});
		b.on("add_friend_request", r -> {
			JsonObject me = r.me();
			int mid = r.i("mid", 0);
			if (me == null || s.find("members", "user_id", mid) == null || !"NONE".equals(friendStatus(s, num(me), mid))) {
				return State.result(false);
			}
			JsonObject row = new JsonObject();
			row.addProperty("from_id", num(me));
			row.addProperty("to_id", mid);
			s.table("friend_requests").add(row);
			return State.result(true);
		});
		b.on("remove_friend", r -> {
			JsonObject me = r.me();
			int mid = r.i("mid", 0);
			return State.result(me != null && (unlink(s, "friends", "user_id", "friend_id", num(me), mid)
					| unlink(s, "friend_requests", "from_id", "to_id", num(me), mid)));
		});
		b.on("get_friends", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject f : s.all("friends", "user_id", num(me))) {
				found.add(s.find("members", "user_id", State.num(f, "friend_id")));
			}
			return State.page(members(found, r.p("s")), r, "members");
		});
		b.on("search", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			List<JsonObject> found = new ArrayList<JsonObject>(s.table("members"));
			found.remove(me);
			return State.page(members(found, r.p("s")), r, "members");
		});
		b.on("get_requests", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject q : s.all("friend_requests", "to_id", num(me))) {
				JsonObject from = s.find("members", "user_id", State.num(q, "from_id"));
				JsonObject row = new JsonObject();
				row.add("user_id", from.get("user_id"));
				row.addProperty("display_name", State.str(from, "display_name"));
				row.addProperty("profile_thumb", State.str(from, "profile_icon"));
				rows.add(row);
			}
			return State.page(rows, r, "friend_requests");
		});
		b.on("approve_friend_request", r -> answer(s, r, true));
		b.on("deny_friend_request", r -> answer(s, r, false));
	}

	private static int num(JsonObject member) {
		return State.num(member, "user_id");
	}

	/** SELF, FRIENDS, REQUESTED (a request from me waits) or NONE: how "me" stands to member id. */
	static String friendStatus(State s, int me, int id) {
		if (me == id) {
			return "SELF";
		}
		for (JsonObject f : s.all("friends", "user_id", me)) {
			if (State.num(f, "friend_id") == id) {
				return "FRIENDS";
			}
		}
		for (JsonObject q : s.all("friend_requests", "from_id", me)) {
			if (State.num(q, "to_id") == id) {
				return "REQUESTED";
			}
		}
		return "NONE";
	}

	/** "5 years clean" from a clean date "MMM dd, yyyy"; "" without one. */
	private static String cleanString(String clean) {
		if (clean.isEmpty()) {
			return "";
		}
		Period p = Period.between(LocalDate.parse(clean, DATE), LocalDate.now());
		int n = p.getYears() > 0 ? p.getYears() : p.getMonths() > 0 ? p.getMonths() : p.getDays();
		String unit = p.getYears() > 0 ? "year" : p.getMonths() > 0 ? "month" : "day";
		return n + " " + unit + (n == 1 ? "" : "s") + " clean";
	}

	/** The list rows of the members whose names hold the text, by display name. */
	private static List<JsonObject> members(List<JsonObject> all, String text) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : all) {
			String names = State.str(m, "display_name") + " " + State.str(m, "username") + " " + State.str(m, "first_name") + " " + State.str(m, "last_name");
			if (names.toLowerCase().contains(text.toLowerCase())) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "user_id", "username", "display_name", "nickname", "profile_icon", "primary_fellowship" }) {
					row.addProperty(key, State.str(m, key));
				}
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing(row -> State.str(row, "display_name")));
		return rows;
	}

	/** Drops the rows linking a and b either way; true when there were any. */
	private static boolean unlink(State s, String table, String one, String other, int a, int b) {
		return s.table(table).removeIf(row -> State.num(row, one) == a && State.num(row, other) == b
				|| State.num(row, one) == b && State.num(row, other) == a);
	}

	/** Approves (the two become friends) or denies the request from mid to the asking member. */
	private static JsonObject answer(State s, Request r, boolean approve) {
		JsonObject me = r.me();
		int mid = r.i("mid", 0);
		if (me == null || !s.table("friend_requests").removeIf(q -> State.num(q, "from_id") == mid && State.num(q, "to_id") == num(me))) {
			return State.result(false);
		}
		if (approve) {
			for (int[] pair : new int[][] { { num(me), mid }, { mid, num(me) } }) {
				JsonObject f = new JsonObject();
				f.addProperty("user_id", pair[0]);
				f.addProperty("friend_id", pair[1]);
				s.table("friends").add(f);
			}
		}
		return State.result(true);
	}
}
