/*
 * Part of the backend stand-in (see Backend).
 */
package com.quaviria.backend;

class PhotoActions {
	static void register(Backend b) {
	}
}
