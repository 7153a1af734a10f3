/*
 * Drives the Home activity under Robolectric against a freshly seeded backend to check messaging:
 * the inbox list and its unread marks, opening a thread, sending from a profile and replying, and
 * refusing an empty message. Each test signs a member in, builds Home, and taps menu rows and list
 * rows. The static helpers find the fragment in R.id.fragment_container after idling the main
 * looper and read its list through the unwrapped adapter. Loading is asynchronous, so helpers such
 * as rows wait through Server.waitFor until a list holds the expected count before reading it;
 * NotificationsTest imports these same helpers.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.util.Utils;
import com.quaviria.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The inbox, a thread, sending and replying. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Backend from Server.fresh for each test; tests write to its state tables to seed data and
	 * read them back to check what a send stored.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
	}

	/**
	 * Signs the member in before building the activity, so Home starts with that session; setup
	 * takes it through create, start and resume.
	 */
	static Home home(String member) {
		Server.signIn(member);
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	static Fragment shown(Home home) {
		// Idling the main looper first runs pending fragment transactions, so the fragment found
		// is the one last added rather than the screen before it.
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static void menuRow(Home home, int position) {
		ListView menu = (ListView) home.findViewById(R.id.lvMenu);
		// Passes the row's own built view, with its position as both position and id, to the
		// menu's item click listener.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	static ListAdapter list(Fragment f) {
		ListAdapter a = ((InfiniteScrollListView) f.getView().findViewById(R.id.lvList)).getRefreshableView().getAdapter();
		// The infinite-scroll list can wrap its adapter in a HeaderViewListAdapter for header or
		// footer views; unwrapping keeps counts and positions in data rows only, so a count of 2
		// means two conversations.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The list of the screen showing once it holds that many rows. */
	static ListAdapter rows(Home home, int count) throws InterruptedException {
		// The fragment is looked up again on every poll because the screen may still change;
		// getView is checked first because list dereferences it.
		Server.waitFor(() -> shown(home).getView() != null && list(shown(home)).getCount() == count);
		return list(shown(home));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A row is unread when its tvActiveInbox view is visible.
	 */
	static boolean marked(View row) {
		return row.findViewById(R.id.tvActiveInbox).getVisibility() == View.VISIBLE;
	}

	/**
	 * Waits for the full expected count first, so the row at position is never built from a
	 * half-loaded list.
	 */
	static View row(Home home, int count, int position) throws InterruptedException {
		rows(home, count);
		return at(home, position);
	}

	static View at(Home home, int position) {
		// Builds the row with no convertView and a throwaway ListView parent, so it reflects only
		// that item's data.
		return list(shown(home)).getView(position, null, new ListView(home));
	}

	/** Types the text into FtAddMessage and sends it; the screen closes on success. */
	static void send(Home home, String text) throws InterruptedException {
		Fragment f = shown(home);
		assertEquals(FtAddMessage.class, f.getClass());
		((TextView) f.getView().findViewById(R.id.etComment)).setText(text);
		f.getView().findViewById(R.id.btnPost).performClick();
		// Success shows as the form leaving the container; if the send fails, FtAddMessage stays
		// shown and this condition never becomes true.
		Server.waitFor(() -> !(shown(home) instanceof FtAddMessage));
	}

	/** The Comments tab of the profile showing, once the profile has loaded. */
	static Fragment commentsTab(Home home) throws InterruptedException {
		// Three conditions: FtProfile is shown, its FtComments child has a view, and tvName is
		// non-empty, meaning the profile's data has arrived.
		Server.waitFor(() -> shown(home) instanceof FtProfile && tab(shown(home)) != null
				&& !text(shown(home).getView(), R.id.tvName).isEmpty());
		return tab(shown(home));
	}

	private static Fragment tab(Fragment profile) {
		// Returns the first FtComments child that has a view, or null while no such tab page
		// exists yet.
		for (Fragment f : profile.getChildFragmentManager().getFragments()) {
			if (f instanceof FtComments && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void inbox() throws Exception {
		// Giving bob a profile icon before sign-in lets the test show that carol's row, lacking
		// one, falls back to the placeholder even when built in bob's recycled view.
		backend.state.find("members", "username", "bob").addProperty("profile_icon", "photos/bob.jpg");
		Home home = home("alice");
		menuRow(home, 4);
		View bob = row(home, 2, 0);
		assertEquals("Bob Stone", text(bob, R.id.tvListTitle));
		assertEquals(true, marked(bob));
		View carol = row(home, 2, 1);
		assertEquals("Carol Finch", text(carol, R.id.tvListTitle));
		assertEquals(false, marked(carol));
		// Carol has no picture: her row in Bob's recycled view does not keep his.
		assertEquals(R.drawable.icon_place_holder, Server.image(list(shown(home)).getView(1, bob, new ListView(home)), R.id.ivListImg));
	}

	@Test
	public void thread() throws Exception {
		backend.state.find("members", "username", "bob").addProperty("profile_icon", "photos/bob.jpg");
		Home home = home("alice");
		menuRow(home, 4);
		// Clicks llListRow, the row's clickable layout, on the first inbox row (bob's) to open the
		// thread.
		row(home, 2, 0).findViewById(R.id.llListRow).performClick();
		assertEquals(FtMessageThread.class, shown(home).getClass());
		// The thread holds three messages, newest at position 0.
		View latest = row(home, 3, 0);
		assertEquals("Great meeting, thanks.", text(latest, R.id.tvListText));
		assertEquals("Bob Stone", text(latest, R.id.tvListTitle));
		assertEquals("Alice Walker", text(row(home, 3, 1), R.id.tvListTitle));
		assertEquals(R.drawable.icon_place_holder, Server.image(list(shown(home)).getView(1, latest, new ListView(home)), R.id.ivListImg));

		home.onBackPressed();
		// Back returns to FtMessages, where the conversation just read no longer carries its
		// unread mark.
		Server.waitFor(() -> shown(home) instanceof FtMessages && !marked(at(home, 0)));
	}

	@Test
	public void send() throws Exception {
		Home home = home("alice");
		Bundle b = new Bundle();
		// ProfileID 4 with its UserName opens dave's profile directly through Utils.addFragment.
		b.putInt("ProfileID", 4);
		b.putString("UserName", "Dave New");
		Utils.addFragment("FtProfile", home, b);
		TextView sendMessage = (TextView) commentsTab(home).getView().findViewById(R.id.btnFooterFirst);
		assertEquals(home.getString(R.string.send_message), sendMessage.getText().toString());
		sendMessage.performClick();
		send(home, "Welcome, Dave");
		assertEquals(FtProfile.class, shown(home).getClass());

		// A new Home signed in as dave shows the receiving side, where alice's conversation is
		// unread.
		Home dave = home("dave");
		menuRow(dave, 4);
		View alice = row(dave, 1, 0);
		assertEquals("Alice Walker", text(alice, R.id.tvListTitle));
		assertEquals(true, marked(alice));
		alice.findViewById(R.id.llListRow).performClick();
		assertEquals("Welcome, Dave", text(row(dave, 1, 0), R.id.tvListText));
		shown(dave).getView().findViewById(R.id.btnFooterFirst).performClick();
		send(dave, "Thanks!");
		assertEquals("Thanks!", text(row(dave, 2, 0), R.id.tvListText));
		// The reply is stored exactly once with to_id 1, alice, so sending did not store a
		// duplicate.
		assertEquals(1, backend.state.all("messages", "to_id", 1).stream().filter(m -> m.get("message").getAsString().equals("Thanks!")).count());
	}

	@Test
	public void emptyMessageShowsError() throws Exception {
		Home home = home("alice");
		Bundle b = new Bundle();
		b.putString("UserName", "Bob Stone");
		Utils.addFragment("FtAddMessage", home, b);
		// etComment is left empty before pressing post.
		shown(home).getView().findViewById(R.id.btnPost).performClick();
		Server.waitFor(() -> Server.popup(home) != null);
		assertEquals(home.getString(R.string.invalid_status_feed), Server.popup(home));
		// The messages table keeps the 4 rows the fresh backend holds, so nothing was stored.
		assertEquals(4, backend.state.table("messages").size());
	}
}
