/*
 * Robolectric tests of video meetings: the weekly schedule in Home, joining today's "Open Room",
 * raising a hand, the in-call audio and camera controls, and leaving. The meeting rows live in the
 * backend's live_meetings table. Tests write mod_connection_id and publisher_connection_id into
 * the row as the moderator's tool would, and the room picks up the change on its 5-second poll.
 * Peer opens extra connections to the same session so a test can see what other participants
 * receive. today() sets sessionId and meeting, and tearDown disconnects what is still connected to
 * that session.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.pojo.VideoMeeting;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The video meetings' schedule, join, raise hand, in-call controls, leave. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetingTest {
	private Backend backend;
	private Context ctx;
	/**
	 * Weekday name at a fixed −5 hour offset; for example at 03:00 UTC on a Tuesday it is Monday
	 * 22:00 there, giving MONDAY.
	 */
	private static final String TODAY = ZonedDateTime.now(ZoneOffset.ofHours(-5)).getDayOfWeek().name();
	/**
	 * Stays null in tests that never call today(); tearDown checks for that.
	 */
	private String sessionId;
	/**
	 * Row from backend.state: tests read backend updates from it and change it through setRow.
	 */
	private JsonObject meeting;
	/** The room that join opened last. */
	private ActivityController<LiveVideoMeeting> room;

	/** Another connection of the meeting's session (moderator or speaker), publishing its camera. */
	private class Peer implements Session.SessionListener {
		/**
		 * Connected with the token "token-" plus the peer's name.
		 */
		final Session session;
		/**
		 * Streams published by other connections, such as the room's camera; a dropped stream is
		 * removed, so the list empties once the room leaves.
		 */
		final List<Stream> streams = new ArrayList<Stream>();

		Peer(String name) {
			session = new Session(ctx, "key", sessionId);
			session.setSessionListener(this);
			session.connect("token-" + name);
			// Lets the connect finish on the main looper before publishing.
			idle();
			session.publish(new Publisher(ctx, name));
			idle();
		}

		/**
		 * The id that tests write into the meeting row.
		 */
		String id() {
			return session.getConnection().getConnectionId();
		}

		public void onConnected(Session s) {
		}

		public void onDisconnected(Session s) {
		}

		public void onStreamReceived(Session s, Stream stream) {
			streams.add(stream);
		}

		public void onStreamDropped(Session s, Stream stream) {
			streams.remove(stream);
		}

		public void onError(Session s, OpentokError error) {
		}
	}

	/**
	 * Declares a camera and a front camera so the room can find a camera to publish with.
	 */
	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
		ctx = RuntimeEnvironment.getApplication();
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
	}

	@After
	public void tearDown() {
		if (sessionId != null) {
			// The session list is static, so connections left open would reach later tests.
			for (Session s : Session.getConnectedSessions(sessionId)) {
				s.disconnect();
			}
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls once more: the screen asks every 5 seconds. */
	private static void poll() {
		// Advancing the clock 5 s fires one pending poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Menu row 10, once the week's meetings are listed. */
	private static ListView schedule(Home home) throws Exception {
		ListView menu = (ListView) home.findViewById(R.id.lvMenu);
		// Passes the ListView itself as the clicked view.
		menu.performItemClick(menu, 10, 10);
		Server.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FtVideoMeetings
				&& list(home) != null && rows(list(home)).getCount() > 0);
		return list(home);
	}

	private static ListView list(Home home) {
		View v = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
		// Null until the fragment's view exists, so wait conditions can call it early; the inner
		// ListView is the refreshable view.
		return v == null ? null : ((InfiniteScrollListView) v.findViewById(R.id.lvList)).getRefreshableView();
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps the header and footer adapter so that indexes count data rows only; with one
		// header, outer index 1 is row 0.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps the meeting on now in the schedule: the intent that opens its room. */
	private static Intent meetingOnNow(Home home) throws Exception {
		ListView list = schedule(home);
		ListAdapter rows = rows(list);
		// Clicks the first active meeting only; with none active, no activity starts and null
		// comes back.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof VideoMeeting && ((VideoMeeting) rows.getItem(i)).isActive()) {
				rows.getView(i, null, list).performClick();
				break;
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	/** Signs in, taps the meeting on now, and waits until the room has connected and published. */
	private LiveVideoMeeting join(String username) throws Exception {
		Server.signIn(username);
		// Each join uses a new Home and overwrites room, so lifecycle calls reach the latest room.
		Intent intent = meetingOnNow(Robolectric.buildActivity(Home.class).setup().get());
		room = Robolectric.buildActivity(LiveVideoMeeting.class, intent).setup();
		LiveVideoMeeting a = room.get();
		// The room is counted as joined once it publishes and has sent its connection id to the
		// backend.
		Server.waitFor(() -> a.getmPublisher() != null && backend.calls.contains("livemeeting_update_connection_id"));
		return a;
	}

	private static String connectionId(LiveVideoMeeting a) {
		return a.getmPublisher().getSession().getConnection().getConnectionId();
	}

	/** Today's always-on meeting (US Eastern time, as the app reads start times) and its session. */
	private void today() {
		// Keeps the last "Open Room" row listed for today.
		for (JsonObject m : backend.state.all("live_meetings", "day_of_week", TODAY)) {
			if (State.str(m, "name").equals("Open Room")) {
				meeting = m;
			}
		}
		sessionId = State.str(meeting, "tb_session_id");
	}

	/** The moderator connected and named by the moderator's tool. */
	private Peer moderator() {
		today();
		// Connects as bob, then records that connection as the moderator's.
		Peer mod = new Peer("bob");
		setRow("mod_connection_id", mod.id());
		return mod;
	}

	private void setRow(String key, String value) {
		// Writes while holding backend.state's monitor, as one step for any code that locks the
		// same object.
		synchronized (backend.state) {
			meeting.addProperty(key, value);
		}
	}

	/**
	 * Rows are a day separator (a String) followed by that day's meetings, Monday to Sunday. Each
	 * table meeting is listed once, under its own day, and shows its active mark exactly when
	 * isActive is true. "Open Room" is marked only on today, and meetings on other days are never
	 * marked.
	 */
	@Test
	public void videoMeetingSchedule() throws Exception {
		Server.signIn("alice");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListAdapter rows = rows(schedule(home));
		List<String> days = new ArrayList<String>();
		String day = null;
		int meetings = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			View v = rows.getView(i, null, list(home));
			if (row instanceof String) {
				day = (String) row;
				days.add(day);
				assertEquals(day, ((TextView) v.findViewById(R.id.tvSeparatorTitle)).getText().toString());
				continue;
			}
			VideoMeeting m = (VideoMeeting) row;
			meetings++;
			assertEquals(day, m.getDayOfWeek());
			boolean marked = v.findViewById(R.id.tvActive).getVisibility() == View.VISIBLE;
			assertEquals(m.isActive(), marked);
			if (m.getName().equals("Open Room")) {
				assertEquals(day.equals(TODAY), marked);
			} else if (!day.equals(TODAY)) {
				assertFalse(marked);
			}
		}
		assertEquals(Arrays.asList("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"), days);
		assertEquals(backend.state.table("live_meetings").size(), meetings);

		// Step Study starts 20:00 US Eastern (01:00 UTC), shown in a device zone that keeps summer time now.
		TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
		boolean summer = berlin.inDaylightTime(new Date());
		// 01:00 UTC is 03:00 at Berlin's summer offset of +2 and 12:00 at Sydney's summer offset
		// of +11, on Wednesday either way.
		TimeZone.setDefault(summer ? berlin : TimeZone.getTimeZone("Australia/Sydney"));
		try {
			for (int i = 0; i < rows.getCount(); i++) {
				if (rows.getItem(i) instanceof VideoMeeting && ((VideoMeeting) rows.getItem(i)).getName().equals("Step Study")) {
					assertEquals("NA, WEDNESDAY " + (summer ? "03:00 AM" : "12:00 PM"),
							((TextView) rows.getView(i, null, list(home)).findViewById(R.id.tvListSubTitle)).getText().toString());
				}
			}
		} finally {
			// Null restores the JVM's own default zone for later tests.
			TimeZone.setDefault(null);
		}

		InfiniteScrollListView pull = (InfiniteScrollListView) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
				.getView().findViewById(R.id.lvList);
		// The refresh's list call fails; the test only requires the spinner to stop.
		backend.failNext.add("livemeeting_get_meeting_list");
		Server.pullDown(pull);
		Server.waitFor(() -> !pull.isRefreshing());
	}

	/**
	 * With no meetings, the list must show "No results" exactly once, even after later loads have
	 * settled.
	 */
	@Test
	public void emptySchedule() throws Exception {
		backend.state.table("live_meetings").clear();
		Server.signIn("alice");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.lvMenu);
		menu.performItemClick(menu, 10, 10);
		Server.waitFor(() -> list(home) != null && list(home).getFooterViewsCount() > 1);
		Server.settle();
		ListAdapter a = list(home).getAdapter();
		int shown = 0;
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list(home));
			if (v instanceof TextView && ((TextView) v).getText().toString().equals("No results")) {
				shown++;
			}
		}
		assertEquals(1, shown);
	}

	/**
	 * After alice joins, the session has two connections and bob receives alice's stream. Alice's
	 * connection is stored in live_connections, and the moderator field still holds bob's id.
	 * After a poll the moderator's video fills moderatorview and the speaker view stays empty.
	 */
	@Test
	public void joinVideoMeeting() throws Exception {
		Peer mod = moderator();
		LiveVideoMeeting a = join("alice");
		assertEquals(2, Session.getConnectedSessions(sessionId).size());
		assertEquals(1, mod.streams.size());
		assertEquals(connectionId(a), mod.streams.get(0).getConnection().getConnectionId());
		JsonObject c = backend.state.find("live_connections", "user_id", 1);
		assertEquals(connectionId(a), State.str(c, "connection_id"));
		assertEquals(mod.id(), State.str(meeting, "mod_connection_id"));

		poll();
		ViewGroup modView = (ViewGroup) a.findViewById(R.id.moderatorview);
		Server.waitFor(() -> modView.getChildCount() == 1);
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.subscriberview)).getChildCount());

		// Back from the background, the room follows the moderator to a new connection, and shows
		// that one alone.
		room.pause().stop().restart().resume();
		// A new bob connection is opened while the first one stays connected; the room must swap
		// to it rather than add a second view.
		Peer again = new Peer("bob");
		setRow("mod_connection_id", again.id());
		poll();
		Server.waitFor(() -> a.mModerator.getStream().getConnection().getConnectionId().equals(again.id())
				&& a.mModerator.getView().getParent() == modView);
		assertEquals(1, modView.getChildCount());
	}

	@Test
	public void joinRefused() throws Exception {
		Server.signIn("alice");
		Intent intent = meetingOnNow(Robolectric.buildActivity(Home.class).setup().get());
		// Signed out elsewhere meanwhile: the room is refused its token and stays empty.
		MyApplication.sp.edit().putString("USERTOKEN", "stale").commit();
		LiveVideoMeeting a = Robolectric.buildActivity(LiveVideoMeeting.class, intent).setup().get();
		// The token request is made and refused; after settling, nothing has been published.
		Server.waitFor(() -> backend.calls.contains("get_livemeeting_token"));
		Server.settle();
		assertNull(a.getmPublisher());
	}

	@Test
	public void moderatorConnectionIsKept() throws Exception {
		// No moderator peer here, so the row is loaded directly; bob joining makes his own
		// connection the moderator's.
		today();
		LiveVideoMeeting a = join("bob");
		assertEquals(connectionId(a), State.str(meeting, "mod_connection_id"));
	}

	/**
	 * One click queues alice with her connection id and relabels the button; a second click
	 * empties the queue. The add call is made only once, so lowering the hand does not re-add her.
	 */
	@Test
	public void raiseHand() throws Exception {
		moderator();
		LiveVideoMeeting a = join("alice");
		TextView hand = (TextView) a.findViewById(R.id.btnRaiseHand);
		hand.performClick();
		Server.waitFor(() -> hand.getText().toString().equals("Lower hand"));
		assertEquals(1, backend.state.all("live_queue", "user_id", 1).size());
		assertEquals(connectionId(a), State.str(backend.state.find("live_queue", "user_id", 1), "connection_id"));

		hand.performClick();
		Server.waitFor(() -> hand.getText().toString().equals("Raise hand"));
		assertTrue(backend.state.table("live_queue").isEmpty());
		assertEquals(1, Collections.frequency(backend.calls, "livemeeting_add_to_queue"));
	}

	/**
	 * Carol is made the speaker before alice joins, so after a poll the speaker view shows carol's
	 * stream with the mute button visible. Each control then flips one publisher or subscriber
	 * setting, and swapping the camera moves off the front one. When alice herself is given the
	 * floor, the speaker view empties; when carol is given it again, her stream shows once more.
	 */
	@Test
	public void videoMeetingControls() throws Exception {
		moderator();
		Peer speaker = new Peer("carol");
		setRow("publisher_connection_id", speaker.id());
		LiveVideoMeeting a = join("alice");
		poll();
		Server.waitFor(() -> ((ViewGroup) a.findViewById(R.id.subscriberview)).getChildCount() == 1);
		assertEquals(speaker.id(), a.getmSubscriber().getStream().getConnection().getConnectionId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnMuteSubscriber).getVisibility());

		a.findViewById(R.id.btnMuteSubscriber).performClick();
		assertFalse(a.getmSubscriber().getSubscribeToAudio());
		a.findViewById(R.id.btnMutePublisher).performClick();
		assertFalse(a.getmPublisher().getPublishAudio());
		a.findViewById(R.id.btnCamera).performClick();
		assertFalse(a.getmPublisher().getPublishVideo());
		a.findViewById(R.id.btnCamera).performClick();
		assertTrue(a.getmPublisher().getPublishVideo());
		a.findViewById(R.id.btnSwapCamera).performClick();
		assertFalse(a.getmPublisher().isFrontCamera());

		// Alice is given the floor, then carol again, who shows once more.
		ViewGroup subView = (ViewGroup) a.findViewById(R.id.subscriberview);
		setRow("publisher_connection_id", connectionId(a));
		poll();
		Server.waitFor(() -> subView.getChildCount() == 0);
		setRow("publisher_connection_id", speaker.id());
		poll();
		Server.waitFor(() -> subView.getChildCount() == 1);
		speaker.session.disconnect();
	}

	/**
	 * Back and the end-call button both disconnect the room, leaving bob alone with no streams,
	 * and finish the activity. No get_livemeeting_data call follows a poll after leaving, so
	 * polling has stopped.
	 */
	@Test
	public void leaveVideoMeeting() throws Exception {
		Peer mod = moderator();
		LiveVideoMeeting a = join("alice");
		a.onBackPressed();
		Server.waitFor(() -> Session.getConnectedSessions(sessionId).size() == 1);
		assertTrue(a.isFinishing());
		assertTrue(mod.streams.isEmpty());
		int polls = Collections.frequency(backend.calls, "get_livemeeting_data");
		poll();
		assertEquals(polls, Collections.frequency(backend.calls, "get_livemeeting_data"));

		LiveVideoMeeting b = join("alice");
		b.findViewById(R.id.btnEndCall).performClick();
		Server.waitFor(() -> Session.getConnectedSessions(sessionId).size() == 1);
		assertTrue(b.isFinishing());
		assertTrue(mod.streams.isEmpty());
	}
}
