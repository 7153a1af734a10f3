/*
 * Part of the backend stand-in (see Backend): face-to-face meetings (each row carries its
 * location's fields), found by filters, by place or in a box, and check-ins at a location.
 */
package com.quaviria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MeetingActions {
	/** How far from lat/lng (in degrees) a meeting counts as near. */
	static final double NEAR = 0.5;

	static void register(Backend b) {
		final State s = b.state;
		b.on("get_meetings", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			String place = r.p("location").trim();
			for (JsonObject m : matching(s, r)) {
				if (r.has("location") ? place.equalsIgnoreCase(State.str(m, "city")) || place.equals(State.str(m, "zip"))
						: distance(m, r) <= NEAR) {
					found.add(m);
				}
			}
			if (!r.has("location")) {
				found.sort(Comparator.comparingDouble(m -> distance(m, r)));
			}
			return State.page(found, r, "meetings");
		});
		b.on("get_meetings_for_location", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject m : matching(s, r)) {
				if (State.str(m, "location_id").equals(r.p("location_id"))) {
					found.add(m);
				}
			}
			return State.page(found, r, "meetings");
		});
		b.on("meeting_location_search", r -> {
			double north = coordinate(r.p("northeast_lat")), east = coordinate(r.p("northeast_lng"));
			double south = coordinate(r.p("southwest_lat")), west = coordinate(r.p("southwest_lng"));
			int total = 0;
			Map<String, JsonObject> locations = new LinkedHashMap<String, JsonObject>();
			for (JsonObject m : matching(s, r)) {
				double lat = coordinate(State.str(m, "latitude")), lng = coordinate(State.str(m, "longitude"));
				if (lat >= south && lat <= north && lng >= west && lng <= east) {
					total++;
					if (!locations.containsKey(State.str(m, "location_id"))) {
						JsonObject l = new JsonObject();
						for (String key : new String[] { "location_id", "name", "day_of_week", "meeting_time", "fellowship", "latitude", "longitude" }) {
							l.add(key, m.get(key));
						}
						locations.put(State.str(m, "location_id"), l);
					}
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject l : locations.values()) {
				list.add(l);
			}
			JsonObject o = State.result(true);
			o.addProperty("total", total);
			o.addProperty("total_locations", list.size());
			o.add("locations", list);
			return o;
		});
		b.on("meeting_checkin", r -> {
			JsonObject me = r.me();
			if (me == null || s.find("meetings", "location_id", r.p("location_id")) == null) {
				return State.result(false);
			}
			JsonObject c = new JsonObject();
			c.addProperty("checkin_id", s.nextId("checkins", "checkin_id"));
			c.addProperty("location_id", r.p("location_id"));
			c.add("user_id", me.get("user_id"));
			c.addProperty("ctime", State.now());
			s.table("checkins").add(c);
			return State.result(true);
		});
	}

	/** The meetings of the fellowship and day sent, inside the time window when both ends are sent. */
	static List<JsonObject> matching(State s, Request r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject m : s.table("meetings")) {
			if (r.has("fellowship") && !r.p("fellowship").equalsIgnoreCase(State.str(m, "fellowship"))
					&& !r.p("fellowship").equalsIgnoreCase(State.str(m, "fellowship_abbv"))) {
				continue;
			}
			if (r.has("day") && !r.p("day").equalsIgnoreCase(State.str(m, "day_of_week"))) {
				continue;
			}
			if (r.has("start_hour") && r.has("end_hour")) {
				String t = State.str(m, "meeting_time");
				int at = minutes(t.substring(0, 2), t.substring(3, 5), t.substring(6, 8));
				if (at < minutes(r.p("start_hour"), r.p("start_min"), r.p("start_am_pm"))
						|| at > minutes(r.p("end_hour"), r.p("end_min"), r.p("end_am_pm"))) {
					continue;
				}
			}
			found.add(m);
		}
		return found;
	}

	/** Minutes after midnight of a 12-hour time: "07", "30", "PM" gives 1170. */
	static int minutes(String hour, String minute, String amPm) {
		int h = Integer.parseInt(hour.trim()) % 12 + ("PM".equalsIgnoreCase(amPm.trim()) ? 12 : 0);
		return h * 60 + Integer.parseInt(minute.trim());
	}

	static double coordinate(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Degrees between the meeting and the lat/lng sent, a degree of longitude shrunk by latitude. */
	static double distance(JsonObject m, Request r) {
		double lat = coordinate(State.str(m, "latitude")), dLat = lat - coordinate(r.p("lat"));
		double dLng = (coordinate(State.str(m, "longitude")) - coordinate(r.p("lng"))) * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dLat * dLat + dLng * dLng);
	}
}
