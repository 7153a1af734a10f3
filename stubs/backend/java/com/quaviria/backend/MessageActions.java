/*
 * Part of the backend stand-in (see Backend).
 */
package com.quaviria.backend;

class MessageActions {
	static void register(Backend b) {
	}
}
