/*
 * Part of the backend stand-in (see Backend): the status feed, posting a status (with or without
 * a photo), likes, and the comments on a status, photo, profile wall or group wall.
 */
package com.quaviria.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class FeedActions {
	static void register(Backend b) {
		final State s = b.state;
		// Every member's items (or only loc_id's own), newest first, as the asking member sees them.
		b.on("get_newsfeed", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject st : s.table("statuses")) {
				if (!r.has("loc_id") || State.num(st, "user_id") == r.i("loc_id", 0)) {
					items.add(item(s, st, me));
				}
			}
			items.sort((x, y) -> State.num(x, "ctime") != State.num(y, "ctime") ? State.num(y, "ctime") - State.num(x, "ctime")
					: State.num(y, "feed_id") - State.num(x, "feed_id"));
			return State.page(items, r, "data");
		});
		// A text status, or (multipart) one with a photo, which is kept in the member's "status" album.
		b.on("update_status", r -> {
			JsonObject me = r.me();
			byte[] photo = r.file("status_photo");
			if (me == null || (r.p("status_text").trim().isEmpty() && photo == null)) {
				return State.result(false);
			}
			JsonObject st = new JsonObject();
			st.addProperty("feed_id", s.nextId("statuses", "feed_id"));
			st.addProperty("user_id", State.num(me, "user_id"));
			st.addProperty("type", "STATUS");
			st.addProperty("data", r.p("status_text"));
			st.addProperty("status_photo", "");
			st.addProperty("status_photo_media_id", 0);
			st.addProperty("status_video", "");
			st.addProperty("ctime", State.now());
			if (photo != null) {
				JsonObject media = addPhoto(s, me, "status", "Status Photos", s.saveFile("status", photo), r.p("status_text"));
				st.addProperty("status_photo", State.str(media, "full_pic_url"));
				st.addProperty("status_photo_media_id", State.num(media, "media_id"));
			}
			s.table("statuses").add(st);
			return State.result(true);
		});
		// Toggles the asking member's like on a status, photo or profile.
		b.on("like", r -> {
			JsonObject me = r.me();
			String loc = r.p("like_loc");
			int id = r.i("loc_id", 0);
			if (me == null || owner(s, loc, id) < 0) {
				return State.result(false);
			}
			JsonObject mine = null;
			for (JsonObject l : likes(s, loc, id)) {
				if (State.num(l, "user_id") == State.num(me, "user_id")) {
					mine = l;
				}
			}
			if (mine == null) {
				JsonObject l = new JsonObject();
				l.addProperty("like_loc", loc);
				l.addProperty("loc_id", id);
				l.addProperty("user_id", State.num(me, "user_id"));
				s.table("likes").add(l);
			} else {
				s.table("likes").remove(mine);
			}
			JsonObject o = State.result(true);
			o.addProperty("count", likes(s, loc, id).size());
			o.addProperty("like", mine == null);
			return o;
		});
		b.on("get_comments", r -> {
			if (r.me() == null) {
				return State.result(false);
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject c : comments(s, r.p("comment_loc"), r.i("loc_id", 0))) {
				JsonObject m = s.find("members", "user_id", State.num(c, "commentor_id"));
				JsonObject copy = c.deepCopy();
				copy.addProperty("feed_id", r.p("comment_loc").equals("status") ? State.num(c, "loc_id") : 0);
				copy.addProperty("user_id", State.num(c, "commentor_id"));
				copy.addProperty("display_name", m == null ? "" : State.str(m, "display_name"));
				copy.addProperty("profile_icon", m == null ? "" : State.str(m, "profile_icon"));
				copy.addProperty("age", State.age(c));
				found.add(0, copy);
			}
			found.sort((x, y) -> State.num(y, "ctime") - State.num(x, "ctime"));
			return State.page(found, r, "comments");
		});
		b.on("add_comment", r -> {
			JsonObject me = r.me();
			if (me == null || r.p("comment_text").trim().isEmpty() || owner(s, r.p("comment_loc"), r.i("loc_id", 0)) < 0) {
				return State.result(false);
			}
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", s.nextId("comments", "comment_id"));
			c.addProperty("comment_loc", r.p("comment_loc"));
			c.addProperty("loc_id", r.i("loc_id", 0));
			c.addProperty("commentor_id", State.num(me, "user_id"));
			c.addProperty("comment", r.p("comment_text"));
			c.addProperty("ctime", State.now());
			s.table("comments").add(c);
			return State.result(true);
		});
		// loc_id is the comment's id, whatever comment_loc says; its author or the owner of what
		// it is on may delete it.
		b.on("delete_comment", r -> {
			JsonObject me = r.me();
			JsonObject c = s.find("comments", "comment_id", r.i("loc_id", 0));
			if (me == null || c == null) {
				return State.result(false);
			}
			int user = State.num(me, "user_id");
			if (State.num(c, "commentor_id") != user && owner(s, State.str(c, "comment_loc"), State.num(c, "loc_id")) != user) {
				return State.result(false);
			}
			s.table("comments").remove(c);
			return State.result(true);
		});
	}

	/** A copy of the feed row as the member sees it: author, age, counts and their own like. */
	static JsonObject item(State s, JsonObject st, JsonObject me) {
		JsonObject copy = st.deepCopy();
		int id = State.num(st, "feed_id");
		JsonObject author = s.find("members", "user_id", State.num(st, "user_id"));
		copy.addProperty("display_name", author == null ? "" : State.str(author, "display_name"));
		copy.addProperty("profile_icon", author == null ? "" : State.str(author, "profile_icon"));
		copy.addProperty("age", State.age(st));
		copy.addProperty("likes_count", likes(s, "status", id).size());
		copy.addProperty("comments_count", comments(s, "status", id).size());
		String mine = "";
		for (JsonObject l : likes(s, "status", id)) {
			if (State.num(l, "user_id") == State.num(me, "user_id")) {
				mine = "1";
			}
		}
		copy.addProperty("like_status", mine);
		JsonObject group = s.find("groups", "group_id", State.num(st, "group_id"));
		if (group != null) {
			copy.addProperty("group_thumb", State.str(group, "profile_thumb"));
		}
		// The app takes any status_video it gets for a link, and hides the photo when it is none.
		if (State.str(st, "status_video").isEmpty()) {
			copy.remove("status_video");
		}
		return copy;
	}

	/** The member who owns a status, photo, profile or group wall (0: a group); -1 if there is none. */
	static int owner(State s, String loc, int id) {
		JsonObject row = loc.equals("status") ? s.find("statuses", "feed_id", id) : loc.equals("photo") ? s.find("media", "media_id", id)
				: loc.equals("profile") ? s.find("members", "user_id", id) : loc.equals("group") ? s.find("groups", "group_id", id) : null;
		return row == null ? -1 : loc.equals("group") ? 0 : State.num(row, "user_id");
	}

	static List<JsonObject> likes(State s, String loc, int id) {
		return on(s, "likes", "like_loc", loc, id);
	}

	static List<JsonObject> comments(State s, String loc, int id) {
		return on(s, "comments", "comment_loc", loc, id);
	}

	/** The rows of that table on one status, photo, profile or group. */
	private static List<JsonObject> on(State s, String table, String locKey, String loc, int id) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : s.all(table, "loc_id", id)) {
			if (State.str(row, locKey).equals(loc)) {
				found.add(row);
			}
		}
		return found;
	}

	/** A media row for the uploaded photo in the member's album of that type ("status", "profile"), made if missing. */
	static JsonObject addPhoto(State s, JsonObject me, String type, String title, String url, String caption) {
		int user = State.num(me, "user_id");
		JsonObject album = null;
		for (JsonObject a : s.all("albums", "owner_id", user)) {
			if (State.str(a, "album_type").equals(type)) {
				album = a;
			}
		}
		if (album == null) {
			album = new JsonObject();
			album.addProperty("album_id", s.nextId("albums", "album_id"));
			album.addProperty("owner_id", user);
			album.addProperty("album_title", title);
			album.addProperty("album_type", type);
			album.addProperty("album_description", "");
			album.addProperty("album_privacy", "public");
			album.addProperty("ctime", State.now());
			s.table("albums").add(album);
		}
		JsonObject media = new JsonObject();
		media.addProperty("media_id", s.nextId("media", "media_id"));
		media.addProperty("album_id", State.num(album, "album_id"));
		media.addProperty("user_id", user);
		media.addProperty("group_id", 0);
		media.addProperty("url", url);
		media.addProperty("full_pic_url", url);
		media.addProperty("media_caption", caption);
		media.addProperty("ctime", State.now());
		s.table("media").add(media);
		return media;
	}
}
