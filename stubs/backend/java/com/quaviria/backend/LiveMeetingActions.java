/*
 * Part of the backend stand-in (see Backend).
 */
package com.quaviria.backend;

class LiveMeetingActions {
	static void register(Backend b) {
	}
}
