/*
 * Part of the backend stand-in (see Backend).
 */
package com.quaviria.backend;

class ProfileActions {
	static void register(Backend b) {
	}
}
