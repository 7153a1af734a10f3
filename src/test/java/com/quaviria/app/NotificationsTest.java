/*
 * Checks alice's notification list: whom each row names, newest first, which rows are unread, the
 * subtitle text, and which screen a tapped row opens. setUp adds to the fresh backend's seeded
 * data a group comment, a profile comment and a friend request; the comments get a ctime a set
 * number of seconds in the past, so the order of the seven rows follows those times. It reuses
 * MessagesTest's static helpers to sign in, open menu row 5 and read rows once the expected count
 * has loaded.
 */
package com.quaviria.app;

import static com.quaviria.app.MessagesTest.at;
import static com.quaviria.app.MessagesTest.home;
import static com.quaviria.app.MessagesTest.list;
import static com.quaviria.app.MessagesTest.marked;
import static com.quaviria.app.MessagesTest.menuRow;
import static com.quaviria.app.MessagesTest.row;
import static com.quaviria.app.MessagesTest.rows;
import static com.quaviria.app.MessagesTest.shown;
import static com.quaviria.app.MessagesTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;
import com.quaviria.app.pojo.Comment;
import com.quaviria.app.pojo.StatusFeed;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What others did to alice, and where each notification leads. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private Backend backend;
	/** Besides the seeded messages and bob's comment on her status 18: bob in her group, carol on her profile, dave asks to be her friend. */
	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
		// Bob's group comment is 400 seconds old and carol's profile comment 200, so carol's is
		// newer and becomes row 0.
		comment("group", 5, 2, 400);
		comment("profile", 1, 3, 200);
		backend.state.table("friend_requests").add(json("from_id", 4, "to_id", 1));
	}

	/**
	 * Builds a JsonObject from alternating key and value arguments; a Number value is stored as a
	 * number, and any other value is cast to String, so another type throws ClassCastException and
	 * an odd argument count throws ArrayIndexOutOfBoundsException.
	 */
	private static JsonObject json(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Number) {
				o.addProperty((String) kv[i], (Number) kv[i + 1]);
			} else {
				o.addProperty((String) kv[i], (String) kv[i + 1]);
			}
		}
		return o;
	}

	private void comment(String loc, int locId, int by, int secondsAgo) {
		// nextId gives each added comment a new comment_id, and ctime is State.now minus the age
		// in seconds.
		backend.state.table("comments").add(json("comment_id", backend.state.nextId("comments", "comment_id"), "comment_loc", loc, "loc_id", locId,
				"commentor_id", by, "comment", "Well done", "ctime", State.now() - secondsAgo));
	}

	/**
	 * The expected title of each row, positions 0 to 6; repeated names are separate notices by the
	 * same member.
	 */
	private static String[] NEWEST_FIRST = { "Carol Finch", "Bob Stone", "Bob Stone", "Bob Stone", "Carol Finch", "Bob Stone", "Dave New" };

	@Test
	public void notifications() throws Exception {
		Home home = home("alice");
		menuRow(home, 5);
		row(home, 7, 0);
		for (int i = 0; i < 7; i++) {
			assertEquals(NEWEST_FIRST[i], text(at(home, i), R.id.tvListTitle));
			assertEquals(true, marked(at(home, i)));
		}
		// The 200-second-old profile comment reads as 3 minutes.
		assertEquals("wrote on your profile - 3 minutes", text(at(home, 0), R.id.tvListSubTitle));

		// Later, once they were shown: only what came since is unread.
		synchronized (backend.state) {
			for (JsonObject seen : backend.state.table("notices_seen")) {
				seen.addProperty("shown", State.now() - 60);
			}
		}
		// A comment with age 0 is newer than the shown time just set, so it alone stays unread.
		comment("profile", 1, 2, 0);
		// Switching to menu row 1 and back to row 5 makes the notifications list load again.
		menuRow(home, 1);
		menuRow(home, 5);
		// Eight rows now, with the new comment at position 0.
		row(home, 8, 0);
		assertEquals(true, marked(at(home, 0)));
		for (int i = 1; i < 8; i++) {
			assertEquals(false, marked(at(home, i)));
		}
	}

	@Test
	public void notificationOpensWhatItIsAbout() throws Exception {
		Home home = home("alice");
		menuRow(home, 5);

		// Row 6, the oldest, is dave's friend request; tapping its title opens his profile with
		// his id and display name as arguments.
		row(home, 7, 6).findViewById(R.id.tvListTitle).performClick();
		assertEquals(FtProfile.class, shown(home).getClass());
		assertEquals(4, shown(home).getArguments().getInt("ProfileID"));
		assertEquals("Dave New", shown(home).getArguments().getString("UserName"));
		home.onBackPressed();

		// Row 0, carol's profile comment, opens a comments screen for Location profile holding
		// that one comment.
		row(home, 7, 0).findViewById(R.id.llListRow).performClick();
		assertEquals("profile", shown(home).getArguments().getString("Location"));
		assertEquals("Well done", ((Comment) rows(home, 1).getItem(0)).getComment());
		home.onBackPressed();

		// Row 2 opens FtComments with the status as item 0 and its comments after it, three rows
		// in all.
		row(home, 7, 2).findViewById(R.id.llListRow).performClick();
		assertEquals(FtComments.class, shown(home).getClass());
		assertEquals("Grateful for this community today.", ((StatusFeed) rows(home, 3).getItem(0)).getData());
		assertEquals("Thanks, Bob!", ((Comment) list(shown(home)).getItem(1)).getComment());
		home.onBackPressed();

		// Row 3 is a message notice, which opens the thread with its newest message first.
		row(home, 7, 3).findViewById(R.id.llListRow).performClick();
		assertEquals(FtMessageThread.class, shown(home).getClass());
		assertEquals("Great meeting, thanks.", text(row(home, 3, 0), R.id.tvListText));
	}
}
