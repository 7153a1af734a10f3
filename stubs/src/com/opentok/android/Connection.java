/*
 * Stand-in for the OpenTok Connection: one client's place in a session.
 */
package com.opentok.android;

public class Connection {

	private final String connectionId;

	Connection(String connectionId) {
		this.connectionId = connectionId;
	}

	public String getConnectionId() {
		return connectionId;
	}

	@Override
	public String toString() {
		return "Connection [connectionId=" + connectionId + "]";
	}
}
