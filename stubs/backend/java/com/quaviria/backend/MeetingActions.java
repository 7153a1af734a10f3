/*
 * Part of the backend stand-in (see Backend).
 */
package com.quaviria.backend;

class MeetingActions {
	static void register(Backend b) {
	}
}
