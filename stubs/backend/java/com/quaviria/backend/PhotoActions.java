/*
 * Part of the backend stand-in (see Backend): a member's albums and the photos of an album or a
 * group.
 */
package com.quaviria.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class PhotoActions {
	static void register(Backend b) {
		final State s = b.state;
		// The albums of loc_id's member, or of the asking member; each with its photo count and
		// its newest photo as cover.
		b.on("get_albums", r -> {
			JsonObject me = r.me();
			if (me == null) {
				return State.result(false);
			}
			List<JsonObject> albums = new ArrayList<JsonObject>();
			for (JsonObject a : s.all("albums", "owner_id", r.has("loc_id") ? r.p("loc_id") : State.str(me, "user_id"))) {
				JsonObject copy = a.deepCopy();
				List<JsonObject> photos = photos(s, "album_id", State.num(a, "album_id"));
				copy.addProperty("count", photos.size());
				if (!photos.isEmpty()) {
					copy.addProperty("album_cover", State.str(photos.get(0), "url"));
				}
				albums.add(copy);
			}
			return State.page(albums, r, "albums");
		});
		// The photos of an album (photo_loc=album) or a group (photo_loc=group), newest first.
		b.on("get_media", r -> {
			if (r.me() == null || !r.has("loc_id")) {
				return State.result(false);
			}
			return State.page(photos(s, r.p("photo_loc").equals("group") ? "group_id" : "album_id", r.i("loc_id", 0)), r, "media");
		});
	}

	/** Copies of the media rows whose key holds the id, newest first, with their comment counts. */
	static List<JsonObject> photos(State s, String key, int id) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject m : s.all("media", key, id)) {
			JsonObject copy = m.deepCopy();
			int comments = 0;
			for (JsonObject c : s.all("comments", "loc_id", State.num(m, "media_id"))) {
				if (State.str(c, "comment_loc").equals("photo")) {
					comments++;
				}
			}
			copy.addProperty("comment_count", comments);
			found.add(0, copy);
		}
		found.sort((x, y) -> State.num(y, "ctime") - State.num(x, "ctime"));
		return found;
	}
}
