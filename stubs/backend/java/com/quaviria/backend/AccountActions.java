/*
 * Part of the backend stand-in (see Backend): log in, reset a password, register, and keep a
 * member's push device token.
 */
package com.quaviria.backend;

import com.google.gson.JsonObject;

import java.util.UUID;

class AccountActions {
	static void register(Backend b) {
		final State s = b.state;
		b.on("login", r -> {
			JsonObject m = s.find("members", "email", r.p("username"));
			if (m == null) {
				m = s.find("members", "username", r.p("username"));
			}
			if (m == null || !State.str(m, "password").equals(r.p("password"))) {
				return State.result(false);
			}
			if (State.str(m, "user_token").isEmpty()) {
				m.addProperty("user_token", UUID.randomUUID().toString());
			}
			JsonObject o = State.result(true);
			for (String key : new String[] { "user_id", "email", "username", "user_token", "primary_fellowship" }) {
				o.add(key, m.get(key));
			}
			return o;
		});
		b.on("forgot_password", r -> State.result(s.find("members", "username", r.p("username")) != null
				|| s.find("members", "email", r.p("username")) != null));
		b.on("register", r -> {
			if (!r.has("username") || !r.has("email") || r.p("password").length() < 4
					|| s.find("members", "username", r.p("username")) != null || s.find("members", "email", r.p("email")) != null) {
				return State.result(false);
			}
			JsonObject m = new JsonObject();
			m.addProperty("user_id", s.nextId("members", "user_id"));
			m.addProperty("username", r.p("username"));
			m.addProperty("email", r.p("email"));
			m.addProperty("password", r.p("password"));
			m.addProperty("user_token", "");
			m.addProperty("display_name", r.p("username"));
			m.addProperty("nickname", "");
			m.addProperty("profile_icon", "");
			m.addProperty("primary_fellowship", "");
			s.table("members").add(m);
			return State.result(true);
		});
		// A device's push endpoint: found by the deviceARN sent, else made for the member; it keeps the newest token.
		Backend.Action apns = r -> {
			JsonObject m = r.me();
			if (m == null || !r.has("newDeviceToken")) {
				return State.result(false);
			}
			JsonObject d = s.find("devices", "deviceARN", r.p("deviceARN"));
			if (d == null || State.num(d, "user_id") != State.num(m, "user_id")) {
				d = new JsonObject();
				int id = s.nextId("devices", "device_id");
				d.addProperty("device_id", id);
				d.addProperty("user_id", State.num(m, "user_id"));
				d.addProperty("platform", r.p("platform"));
				d.addProperty("deviceARN", "arn:local:endpoint/" + r.p("platform") + "/" + id);
				s.table("devices").add(d);
			}
			d.addProperty("device_token", r.p("newDeviceToken"));
			JsonObject o = State.result(true);
			o.addProperty("deviceARN", State.str(d, "deviceARN"));
			return o;
		};
		b.on("add_amazon_apns", apns);
		b.on("update_amazon_apns", apns);
	}
}
