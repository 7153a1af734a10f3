/*
 * Part of the backend stand-in (see Backend).
 */
package com.quaviria.backend;

class FeedActions {
	static void register(Backend b) {
	}
}
