/*
 * Stand-in for the OpenTok Stream: what one connection publishes to a session. The same object is
 * handed to every connection of the session.
 */
package com.opentok.android;

import java.util.UUID;

public class Stream {

	public enum StreamVideoType {
		CAMERA
	}

	private final String streamId = UUID.randomUUID().toString();
	private final Connection connection;
	private final String name;

	Stream(Connection connection, String name) {
		this.connection = connection;
		this.name = name;
	}

	public String getStreamId() {
		return streamId;
	}

	public Connection getConnection() {
		return connection;
	}

	@Override
	public String toString() {
		return "Stream [streamId=" + streamId + ", connection=" + connection.getConnectionId() + ", name=" + name + "]";
	}
}
