/*
 * Part of the backend stand-in (see Backend): fellowships and groups (fellowships are groups of
 * kind "fellowship"), membership, discussions.
 */
package com.quaviria.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class GroupActions {
	static void register(Backend b) {
		final State s = b.state;
		b.on("fellowship_search", r -> State.page(matching(s, "fellowship", r.p("s"), r.me()), r, "group_list"));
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
