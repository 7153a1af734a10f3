/*
 * Part of the backend stand-in (see Backend): fellowships and groups (fellowships are groups of
 * kind "fellowship"), membership, discussions.
 */
package com.quaviria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class GroupActions {
	static void register(Backend b) {
		final State s = b.state;
		b.on("fellowship_search", r -> State.page(matching(s, "fellowship", r.p("s"), r.me()), r, "group_list"));
		b.on("group_search", r -> State.page(matching(s, "group", r.p("s"), r.me()), r, "group_list"));
		// The fellowships or groups that the asking member belongs to.
		b.on("fellowship_list", r -> r.me() == null ? State.result(false) : State.page(mine(s, "fellowship", r), r, "group_list"));
		b.on("group_list", r -> r.me() == null ? State.result(false) : State.page(mine(s, "group", r), r, "group_list"));
		b.on("get_group", r -> {
			JsonObject g = s.find("groups", "group_id", r.i("group_id", 0));
			if (r.me() == null || g == null) {
				return State.result(false);
			}
			JsonObject o = withMembership(s, g, r.me());
			o.addProperty("success", 1);
			return o;
		});
		// Membership changes; joining twice or leaving a group one is not in fails.
		b.on("join_group", r -> {
			JsonObject g = s.find("groups", "group_id", r.i("loc_id", 0));
			if (r.me() == null || g == null || isMember(s, State.num(g, "group_id"), r.me())) {
				return State.result(false);
			}
			JsonObject m = new JsonObject();
			m.addProperty("group_id", State.num(g, "group_id"));
			m.addProperty("user_id", State.num(r.me(), "user_id"));
			s.table("group_members").add(m);
			return State.result(true);
		});
		b.on("leave_group", r -> {
			JsonObject me = r.me();
			for (JsonObject m : s.all("group_members", "group_id", r.i("loc_id", 0))) {
				if (me != null && State.num(m, "user_id") == State.num(me, "user_id")) {
					return State.result(s.table("group_members").remove(m));
				}
			}
			return State.result(false);
		});
		// Without did: the topics of the group loc_id, or of all the member's groups, newest first.
		// With did: that topic and its replies; reply_total counts the replies.
		b.on("get_discussion", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			if (!r.has("did")) {
				List<JsonObject> topics = new ArrayList<JsonObject>();
				for (JsonObject d : s.all("discussions", "parent_id", 0)) {
					boolean inPlace = r.has("loc_id") ? State.num(d, "group_id") == r.i("loc_id", 0) : isMember(s, State.num(d, "group_id"), me);
					if (inPlace && State.str(d, "subject").toLowerCase().contains(r.p("s").toLowerCase())) {
						topics.add(0, topic(s, d));
					}
				}
				return State.page(topics, r, "topics");
			}
			JsonObject d = s.find("discussions", "discussion_id", r.i("did", 0));
			if (d == null || State.num(d, "parent_id") != 0) {
				return State.result(false);
			}
			List<JsonObject> replies = new ArrayList<JsonObject>();
			for (JsonObject reply : s.all("discussions", "parent_id", State.num(d, "discussion_id"))) {
				replies.add(post(s, reply));
			}
			JsonObject o = State.page(replies, r, "replies");
			o.remove("total");
			o.addProperty("reply_total", replies.size());
			for (Map.Entry<String, JsonElement> e : post(s, d).entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
			return o;
		});
		// Members post topics and replies; a new topic also goes into the feed as a DISCUSSION item.
		b.on("add_discussion", r -> {
			JsonObject g = s.find("groups", "group_id", r.i("loc_id", 0));
			if (r.me() == null || g == null || !isMember(s, State.num(g, "group_id"), r.me())
					|| r.p("subject").trim().isEmpty() || r.p("discussion_text").trim().isEmpty()) {
				return State.result(false);
			}
			JsonObject d = addPost(s, g, r, 0);
			JsonObject f = new JsonObject();
			f.addProperty("feed_id", s.nextId("statuses", "feed_id"));
			f.addProperty("user_id", State.num(r.me(), "user_id"));
			f.addProperty("type", "DISCUSSION");
			f.addProperty("data", State.str(d, "body"));
			f.addProperty("status_photo", "");
			f.addProperty("status_photo_media_id", 0);
			f.addProperty("status_video", "");
			f.add("ctime", d.get("ctime"));
			f.addProperty("group_id", State.num(g, "group_id"));
			f.add("group_name", g.get("group_name"));
			f.add("discussion_id", d.get("discussion_id"));
			f.add("subject", d.get("subject"));
			f.add("pics", new JsonArray());
			s.table("statuses").add(f);
			return State.result(true);
		});
		b.on("reply_discussion", r -> {
			JsonObject d = s.find("discussions", "discussion_id", r.i("did", 0));
			if (r.me() == null || d == null || State.num(d, "parent_id") != 0
					|| !isMember(s, State.num(d, "group_id"), r.me()) || r.p("discussion_text").trim().isEmpty()) {
				return State.result(false);
			}
			addPost(s, s.find("groups", "group_id", State.num(d, "group_id")), r, State.num(d, "discussion_id"));
			return State.result(true);
		});
	}

	/** The groups of that kind that the asking member belongs to, whose names hold s. */
	static List<JsonObject> mine(State s, String kind, Request r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : matching(s, kind, r.p("s"), r.me())) {
			if (g.get("member").getAsInt() == 1) {
				found.add(g);
			}
		}
		return found;
	}

	static boolean isMember(State s, int groupId, JsonObject me) {
		for (JsonObject m : s.all("group_members", "group_id", groupId)) {
			if (State.num(m, "user_id") == State.num(me, "user_id")) {
				return true;
			}
		}
		return false;
	}

	/** A new topic (parent 0) or reply in the group, by the asking member. */
	static JsonObject addPost(State s, JsonObject g, Request r, int parentId) {
		JsonObject d = new JsonObject();
		d.addProperty("discussion_id", s.nextId("discussions", "discussion_id"));
		d.addProperty("group_id", State.num(g, "group_id"));
		d.addProperty("user_id", State.num(r.me(), "user_id"));
		d.addProperty("subject", r.p("subject"));
		d.addProperty("body", r.p("discussion_text"));
		d.addProperty("parent_id", parentId);
		d.addProperty("ctime", State.now());
		s.table("discussions").add(d);
		return d;
	}

	/** A post as the app reads it: its fields, its date and its author's name and picture. */
	static JsonObject post(State s, JsonObject d) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "discussion_id", "group_id", "user_id", "subject", "body" }) {
			o.add(key, d.get(key));
		}
		o.addProperty("post_date", new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.US).format(new Date(State.num(d, "ctime") * 1000L)));
		JsonObject author = s.find("members", "user_id", State.num(d, "user_id"));
		o.addProperty("display_name", author == null ? "" : State.str(author, "display_name"));
		o.addProperty("profile_icon", author == null ? "" : State.str(author, "profile_icon"));
		return o;
	}

	/** A topic for the list: the post, its group and how many posts and authors it has. */
	static JsonObject topic(State s, JsonObject d) {
		JsonObject o = post(s, d);
		JsonObject g = s.find("groups", "group_id", State.num(d, "group_id"));
		o.addProperty("group_name", State.str(g, "group_name"));
		o.addProperty("profile_thumb", State.str(g, "profile_thumb"));
		Set<Integer> users = new HashSet<Integer>();
		users.add(State.num(d, "user_id"));
		List<JsonObject> replies = s.all("discussions", "parent_id", State.num(d, "discussion_id"));
		for (JsonObject reply : replies) {
			users.add(State.num(reply, "user_id"));
		}
		o.addProperty("post_count", replies.size() + 1);
		o.addProperty("user_count", users.size());
		return o;
	}

	/** The groups of that kind whose names hold the text, each with the asking member's membership. */
	static List<JsonObject> matching(State s, String kind, String text, JsonObject me) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : s.all("groups", "kind", kind)) {
			if (State.str(g, "group_name").toLowerCase().contains(text.toLowerCase())) {
				found.add(withMembership(s, g, me));
			}
		}
		return found;
	}

	/** A copy of the group with member_count and member (1 when the asking member belongs). */
	static JsonObject withMembership(State s, JsonObject g, JsonObject me) {
		JsonObject copy = g.deepCopy();
		int members = 0;
		int mine = 0;
		for (JsonObject m : s.all("group_members", "group_id", State.num(g, "group_id"))) {
			members++;
			if (me != null && State.num(m, "user_id") == State.num(me, "user_id")) {
				mine = 1;
			}
		}
		copy.addProperty("member_count", String.valueOf(members));
		copy.addProperty("member", mine);
		return copy;
	}
}
