/*
 * Part of the backend stand-in (see Backend).
 */
package com.quaviria.backend;

class GroupActions {
	static void register(Backend b) {
	}
}
