/*
 * Stand-in for the OpenTok Session: the connected sessions live in a process-wide registry by
 * session id, so every Session object is one connection and they see each other's streams. As a
 * network library would, it calls its listeners back later on the main thread.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

	public interface SessionListener {
		void onConnected(Session session);

		void onDisconnected(Session session);

		void onStreamReceived(Session session, Stream stream);

		void onStreamDropped(Session session, Stream stream);

		void onError(Session session, OpentokError error);
	}

	public interface ArchiveListener {
		void onArchiveStarted(Session session, String id, String name);

		void onArchiveStopped(Session session, String id);
	}

	public interface StreamPropertiesListener {
		void onStreamHasAudioChanged(Session session, Stream stream, boolean audio);

		void onStreamHasVideoChanged(Session session, Stream stream, boolean video);

		void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

		void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType);
	}

	private static final Map<String, List<Session>> CONNECTED = new HashMap<String, List<Session>>();

	private final String sessionId;
	private Connection connection;
	private final List<Stream> streams = new ArrayList<Stream>();
	private SessionListener sessionListener;
	private ArchiveListener archiveListener;
	private StreamPropertiesListener streamPropertiesListener;

	public Session(Context context, String apiKey, String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The sessions now connected under this session id, in the order they connected. Call on the
	 * main thread.
	 */
	public static List<Session> getConnectedSessions(String sessionId) {
		List<Session> sessions = CONNECTED.get(sessionId);
		return sessions == null ? new ArrayList<Session>() : new ArrayList<Session>(sessions);
	}

	public void setSessionListener(SessionListener listener) {
		sessionListener = listener;
	}

	public void setArchiveListener(ArchiveListener listener) {
		archiveListener = listener;
	}

	public void setStreamPropertiesListener(StreamPropertiesListener listener) {
		streamPropertiesListener = listener;
	}

	/**
	 * Null until connected.
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Joins the session under a new connection id and reports the streams already published in it.
	 */
	public void connect(final String token) {
		post(new Runnable() {
			public void run() {
				if (isConnected()) {
					return;
				}
				if (sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
					if (sessionListener != null) {
						sessionListener.onError(Session.this, new OpentokError("no session id or token"));
					}
					return;
				}
				connection = new Connection(UUID.randomUUID().toString());
				List<Session> others = getConnectedSessions(sessionId);
				List<Session> sessions = CONNECTED.get(sessionId);
				if (sessions == null) {
					sessions = new ArrayList<Session>();
					CONNECTED.put(sessionId, sessions);
				}
				sessions.add(Session.this);
				if (sessionListener != null) {
					sessionListener.onConnected(Session.this);
					for (Session other : others) {
						for (Stream stream : other.streams) {
							sessionListener.onStreamReceived(Session.this, stream);
						}
					}
				}
			}
		});
	}

	/**
	 * Leaves the session: the others are told its streams are gone, then it is told it is
	 * disconnected.
	 */
	public void disconnect() {
		post(new Runnable() {
			public void run() {
				if (!isConnected()) {
					return;
				}
				CONNECTED.get(sessionId).remove(Session.this);
				for (Stream stream : streams) {
					for (Session other : getConnectedSessions(sessionId)) {
						if (other.sessionListener != null) {
							other.sessionListener.onStreamDropped(other, stream);
						}
					}
				}
				streams.clear();
				if (sessionListener != null) {
					sessionListener.onDisconnected(Session.this);
				}
			}
		});
	}

	/**
	 * Makes a stream for the publisher and tells the other connections of it.
	 */
	public void publish(final PublisherKit publisher) {
		publisher.session = this;
		post(new Runnable() {
			public void run() {
				if (!isConnected()) {
					if (sessionListener != null) {
						sessionListener.onError(Session.this, new OpentokError("not connected"));
					}
					return;
				}
				Stream stream = new Stream(connection, publisher.name);
				publisher.stream = stream;
				streams.add(stream);
				for (Session other : getConnectedSessions(sessionId)) {
					if (other != Session.this && other.sessionListener != null) {
						other.sessionListener.onStreamReceived(other, stream);
					}
				}
			}
		});
	}

	/**
	 * Connects the subscriber if its stream is still published in this session.
	 */
	public void subscribe(final SubscriberKit subscriber) {
		post(new Runnable() {
			public void run() {
				boolean live = false;
				if (isConnected()) {
					for (Session other : CONNECTED.get(sessionId)) {
						live |= other.streams.contains(subscriber.getStream());
					}
				}
				SubscriberKit.SubscriberListener listener = subscriber.subscriberListener;
				if (listener == null) {
					return;
				}
				if (live) {
					listener.onConnected(subscriber);
				} else {
					listener.onError(subscriber, new OpentokError("stream not found"));
				}
			}
		});
	}

	public void unsubscribe(final SubscriberKit subscriber) {
		post(new Runnable() {
			public void run() {
				if (subscriber.subscriberListener != null) {
					subscriber.subscriberListener.onDisconnected(subscriber);
				}
			}
		});
	}

	/**
	 * There is no camera or sound to pause.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Tells the other connections that a stream of this one turned its audio or video on or off.
	 */
	void streamChanged(final Stream stream, final boolean audio, final boolean on) {
		post(new Runnable() {
			public void run() {
				if (!streams.contains(stream)) {
					return;
				}
				for (Session other : getConnectedSessions(sessionId)) {
					StreamPropertiesListener listener = other.streamPropertiesListener;
					if (other == Session.this || listener == null) {
						continue;
					}
					if (audio) {
						listener.onStreamHasAudioChanged(other, stream, on);
					} else {
						listener.onStreamHasVideoChanged(other, stream, on);
					}
				}
			}
		});
	}

	private boolean isConnected() {
		List<Session> sessions = CONNECTED.get(sessionId);
		return sessions != null && sessions.contains(this);
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
