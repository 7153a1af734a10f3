/*
 * Robolectric tests that drive the Home activity through its side menu into the fellowship, group,
 * discussion, comment, gallery and notification screens, against a backend whose state tables the
 * tests seed and inspect. Each test starts from a fresh backend, a signed-in user and a fully
 * set-up Home. Helpers find the fragment in the container, read rows by building views from the
 * list's unwrapped adapter, and click views by id. Loading is asynchronous, so every read first
 * waits on a condition, and settle also counts backend calls and pauses so that late answers
 * cannot change a result mid-check.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.pojo.Notification;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Fellowships, groups, a group's profile and tabs, discussions. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * Seeded through its state tables; its calls list records each action name answered, and
	 * failNext queues actions to fail.
	 */
	private Backend backend;
	/**
	 * Kept so searchPages can pause and resume the activity.
	 */
	private ActivityController<Home> app;
	private Home home;

	@Before
	public void setUp() throws Exception {
		// The backend is made and the user signed in before the activity is built, so Home's first
		// requests see this state.
		backend = Server.fresh();
		Server.signIn("alice");
		app = Robolectric.buildActivity(Home.class).setup();
		home = app.get();
	}

	/**
	 * Whatever occupies the container, which may still be the previous screen or have no view yet
	 * right after a click.
	 */
	private Fragment shown() {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Passes the position as both position and id with no view; as the tests use it, 1 opens the
	 * feed, 5 notifications, 6 fellowships, 7 groups and 8 discussions.
	 */
	private void menu(int position) {
		((ListView) home.findViewById(R.id.lvMenu)).performItemClick(null, position, position);
	}

	private <T extends Fragment> T screen(Class<T> c) throws Exception {
		// Both checks are needed: a fragment that has just been added may not have created its
		// view yet.
		Server.waitFor(() -> c.isInstance(shown()) && shown().getView() != null);
		return c.cast(shown());
	}

	/**
	 * Lists sit inside pull-to-refresh wrappers; a fragment has either lvList or, like the
	 * gallery, gvGrid, and the inner AbsListView is returned.
	 */
	private static AbsListView list(Fragment f) {
		View v = f.getView().findViewById(R.id.lvList);
		return ((PullToRefreshAdapterViewBase<?>) (v != null ? v : f.getView().findViewById(R.id.gvGrid))).getRefreshableView();
	}

	private static Adapter rows(Fragment f) {
		Adapter a = list(f).getAdapter();
		// Unwrapping drops header and footer wrappers, so counts and positions cover data rows
		// only and the cast to InfiniteScrollListAdapter works.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Builds a new view for position i with no recycled view, so the result does not depend on
	 * what is laid out on screen; listeners bound by the adapter fire on click.
	 */
	private static View row(Fragment f, int i) {
		return rows(f).getView(i, null, list(f));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The title of each row, once the list holds some. */
	private static List<String> titles(Fragment f) throws Exception {
		// At least one row is required, so this cannot be used to check an empty list.
		Server.waitFor(() -> rows(f).getCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(f).getCount(); i++) {
			titles.add(text(row(f, i), R.id.tvListTitle));
		}
		return titles;
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	/** Opens the row of that name in the list showing and waits for the group's profile. */
	private FtGroupProfile openGroup(String name) throws Exception {
		// Captured before the click, since shown() changes once the profile opens.
		Fragment list = shown();
		// The name must be in the list; indexOf gives -1 for an absent name.
		click(row(list, titles(list).indexOf(name)), R.id.llListRow);
		FtGroupProfile p = screen(FtGroupProfile.class);
		// The profile can show before its data arrives, so this waits until the name field holds
		// the group's name.
		Server.waitFor(() -> text(p.getView(), R.id.tvName).equals(name));
		return p;
	}

	private static ViewPager pager(FtGroupProfile p) {
		return (ViewPager) p.getView().findViewById(R.id.vpTabs);
	}

	/** The profile's tab of that class, once it shows. */
	private static <T extends Fragment> T tab(FtGroupProfile p, Class<T> c) throws Exception {
		// A list serves as the holder because the lambda can only capture effectively final
		// locals.
		List<T> found = new ArrayList<T>();
		Server.waitFor(() -> {
			for (Fragment f : p.getChildFragmentManager().getFragments()) {
				// The pager keeps more than one tab alive, so only a resumed tab with a view
				// counts.
				if (c.isInstance(f) && f.isResumed() && f.getView() != null) {
					found.add(c.cast(f));
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	/**
	 * Reaches groups the user belongs to via My Groups.
	 */
	private FtGroupProfile myGroup(String name) throws Exception {
		menu(7);
		screen(FtMyGroups.class);
		return openGroup(name);
	}

	private void type(Fragment f, int id, String text) {
		((TextView) f.getView().findViewById(id)).setText(text);
	}

	/** Opens the row whose title ends with the subject, in a list of discussions or the feed. */
	private FtDiscussionDetails openDiscussion(Fragment list, String subject) throws Exception {
		List<String> titles = titles(list);
		for (int i = 0; i < titles.size(); i++) {
			if (titles.get(i).endsWith(subject)) {
				// Clicks every row whose title ends with the subject, not only the first; with no
				// match, the wait in screen never succeeds.
				click(row(list, i), R.id.tvListTitle);
			}
		}
		return screen(FtDiscussionDetails.class);
	}

	/** Posts a discussion from the group's Discussions tab. */
	private FtPostDiscussion post(FtGroupProfile p, String subject, String text) throws Exception {
		// The third footer button of the Discussions tab opens the post form.
		click(tab(p, FtDiscussions.class).getView(), R.id.btnFooterThird);
		FtPostDiscussion post = screen(FtPostDiscussion.class);
		type(post, R.id.etSubject, subject);
		type(post, R.id.etComment, text);
		// Returns the form fragment as it was when Post was clicked; callers wait for the profile
		// or a popup themselves.
		click(post.getView(), R.id.btnPost);
		return post;
	}

	private FtGroupProfile otherGroup(String name) throws Exception {
		menu(7);
		// The third footer button of My Groups leads to All Groups, so groups the user has not
		// joined can be opened.
		click(screen(FtMyGroups.class).getView(), R.id.btnFooterThird);
		screen(FtAllGroups.class);
		return openGroup(name);
	}

	/**
	 * Waits until the backend has answered the action that many times and the answers have had
	 * time to arrive: a list loads twice when it opens, and a late answer would overwrite a search.
	 */
	private void settle(String action, int times) throws Exception {
		// Counts how often the action name appears in the calls list.
		Server.waitFor(() -> Collections.frequency(backend.calls, action) >= times);
		// A 300 ms wall-clock pause, done through waitFor so the wait keeps polling rather than
		// sleeping.
		long until = System.currentTimeMillis() + 300;
		Server.waitFor(() -> System.currentTimeMillis() > until);
	}

	/** A comment left on the group's wall by that member. */
	private void comment(int groupId, int by, String text) {
		JsonObject c = new JsonObject();
		// A new id from the comments table, so the seeded row does not collide with existing ones.
		c.addProperty("comment_id", backend.state.nextId("comments", "comment_id"));
		// The location type and loc_id tie the comment to that group's wall.
		c.addProperty("comment_loc", "group");
		c.addProperty("loc_id", groupId);
		c.addProperty("commentor_id", by);
		c.addProperty("comment", text);
		c.addProperty("ctime", State.now());
		backend.state.table("comments").add(c);
	}

	/**
	 * Adds fifteen groups named after that one, leaves the app and comes back, then searches for
	 * the name: one keystroke sends one search, and scrolling down brings the sixteenth match.
	 */
	private void searchPages(Fragment list, int namesake, String term, String action) throws Exception {
		// Ids 10 to 24 give fifteen copies; with the namesake that is sixteen matches, one more
		// than the fifteen the first page shows.
		for (int id = 10; id < 25; id++) {
			// Copied deeply so the namesake row itself keeps its name.
			JsonObject g = backend.state.find("groups", "group_id", namesake).deepCopy();
			g.addProperty("group_id", id);
			g.addProperty("group_name", State.str(g, "group_name") + " " + id);
			backend.state.table("groups").add(g);
		}
		app.pause().resume();
		Server.settle();
		// Taken before typing so the assertion below checks that exactly one new search was sent.
		int calls = backend.calls.size();
		type(list, R.id.etSearch, term);
		Server.waitFor(() -> rows(list).getCount() == 15);
		Server.settle();
		assertEquals(calls + 1, backend.calls.size());
		// Calling onScroll with the last row as first visible, one visible, and the full count
		// simulates reaching the end, which asks for the next page.
		AbsListView lv = list(list);
		((InfiniteScrollListAdapter) rows(list)).onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		Server.waitFor(() -> rows(list).getCount() == 16);
		// The newest call must be the paging search itself.
		assertEquals(action, backend.calls.get(backend.calls.size() - 1));
	}

	private static String label(View button) {
		return ((TextView) button).getText().toString();
	}

	@Test
	public void myFellowships() throws Exception {
		menu(6);
		FtMyFellowships list = screen(FtMyFellowships.class);
		// Only the user's own fellowships are listed.
		assertEquals(Arrays.asList("AA"), titles(list));
		assertEquals("Members: 2", text(row(list, 0), R.id.tvListSubTitle));
		openGroup("AA");
	}

	@Test
	public void allFellowships() throws Exception {
		menu(6);
		click(screen(FtMyFellowships.class).getView(), R.id.btnFooterThird);
		FtAllFellowships all = screen(FtAllFellowships.class);
		assertEquals(Arrays.asList("AA", "NA", "Staff Circle", "GA"), titles(all));
		// Three fellowship searches must have been answered before searchPages types, or a late
		// answer would overwrite the search.
		settle("fellowship_search", 3);
		// Copies of group 3 are what the term matches: fifteen on the first page, the sixteenth
		// after scrolling.
		searchPages(all, 3, "staff", "fellowship_search");
		openGroup("Staff Circle");
	}

	@Test
	public void myGroups() throws Exception {
		menu(7);
		assertEquals(Arrays.asList("Morning Readers"), titles(screen(FtMyGroups.class)));
		openGroup("Morning Readers");
	}

	@Test
	public void allGroups() throws Exception {
		menu(7);
		click(screen(FtMyGroups.class).getView(), R.id.btnFooterThird);
		FtAllGroups all = screen(FtAllGroups.class);
		assertEquals(Arrays.asList("Morning Readers", "Runners in Recovery"), titles(all));
		settle("group_search", 2);
		searchPages(all, 6, "run", "group_search");
		openGroup("Runners in Recovery");
	}

	@Test
	public void groupProfile() throws Exception {
		FtGroupProfile p = myGroup("Morning Readers");
		// The summary block holds one labelled line per field, each ending with a newline.
		assertEquals("Category: Reading\nType: Open\nCreated: Sep 14, 2015\nMembers: 2\nCreator: Alice Walker\n",
				text(p.getView(), R.id.tvRecovery));
		assertEquals("Morning Readers", text(home.getWindow().getDecorView(), R.id.tvTitle));
		// Three tabs, with Discussions at index 0 selected first.
		assertEquals(3, pager(p).getAdapter().getCount());
		assertEquals(home.getString(R.string.discussions), pager(p).getAdapter().getPageTitle(0));
		assertEquals(home.getString(R.string.comments), pager(p).getAdapter().getPageTitle(1));
		assertEquals(home.getString(R.string.gallery), pager(p).getAdapter().getPageTitle(2));
		assertEquals(0, pager(p).getCurrentItem());

		click(tab(p, FtDiscussions.class).getView(), R.id.btnFooterThird);
		screen(FtPostDiscussion.class);
		// Going Back from the post form must restore the group's name as the title.
		home.onBackPressed();
		screen(FtGroupProfile.class);
		assertEquals("Morning Readers", text(home.getWindow().getDecorView(), R.id.tvTitle));
	}

	@Test
	public void joinAndLeaveGroup() throws Exception {
		// The first footer button of the Discussions tab toggles between join and leave; its label
		// is set only after membership is known, hence the waits.
		View join = tab(otherGroup("Runners in Recovery"), FtDiscussions.class).getView().findViewById(R.id.btnFooterFirst);
		Server.waitFor(() -> label(join).equals(home.getString(R.string.join_group)));
		join.performClick();
		Server.waitFor(() -> label(join).equals(home.getString(R.string.leave_group)));
		menu(7);
		assertEquals(Arrays.asList("Morning Readers", "Runners in Recovery"), titles(screen(FtMyGroups.class)));

		// Opened from the My Groups list that is now showing.
		View leave = tab(openGroup("Runners in Recovery"), FtDiscussions.class).getView().findViewById(R.id.btnFooterFirst);
		Server.waitFor(() -> label(leave).equals(home.getString(R.string.leave_group)));
		leave.performClick();
		Server.waitFor(() -> label(leave).equals(home.getString(R.string.join_group)));
		menu(7);
		assertEquals(Arrays.asList("Morning Readers"), titles(screen(FtMyGroups.class)));
	}

	@Test
	public void groupDiscussions() throws Exception {
		FtDiscussions tab = tab(myGroup("Morning Readers"), FtDiscussions.class);
		assertEquals(Arrays.asList("Morning Readers Book of the month"), titles(tab));
		// Counts are shown as posts, then members.
		assertEquals("1 posts, 1 members", text(row(tab, 0), R.id.tvDiscussion));
	}

	@Test
	public void allDiscussions() throws Exception {
		menu(8);
		FtDiscussions list = screen(FtDiscussions.class);
		// Each discussion's title is its group's name followed by the subject.
		assertEquals(Arrays.asList("Morning Readers Book of the month", "AA Step one"), titles(list));
		assertEquals("2 posts, 2 members", text(row(list, 1), R.id.tvDiscussion));
	}

	@Test
	public void postDiscussion() throws Exception {
		FtGroupProfile p = myGroup("Morning Readers");
		post(p, "New members", "Say hello here.");
		screen(FtGroupProfile.class);
		FtDiscussions tab = tab(p, FtDiscussions.class);
		// titles only waits for some rows and the old row is already there, so this waits for the
		// new one.
		Server.waitFor(() -> rows(tab).getCount() == 2);
		assertEquals(Arrays.asList("Morning Readers New members", "Morning Readers Book of the month"), titles(tab));
	}

	@Test
	public void postDiscussionFailsOutsideTheGroup() throws Exception {
		FtGroupProfile p = otherGroup("Runners in Recovery");
		FtPostDiscussion post = post(p, "Hello", "Can I come?");
		// A post to a group the user is not in shows a popup, stores nothing and leaves the form
		// open.
		Server.waitFor(() -> Server.popup(home) != null);
		assertEquals(home.getString(R.string.invalid_status_feed), Server.popup(home));
		assertNull(backend.state.find("discussions", "subject", "Hello"));
		assertTrue(post.isResumed());

		// The same answer, then a failure, coming after the user has gone Back: nothing shows.
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FtPopup")).getDialog().findViewById(R.id.dialogOk).performClick();
		// Resent and then left with Back, so the answer arrives after the form is gone and must
		// show no popup.
		click(post.getView(), R.id.btnPost);
		home.onBackPressed();
		// Two add_discussion calls in all: the first post and this resend.
		settle("add_discussion", 2);
		assertNull(Server.popup(home));
		backend.failNext.add("add_discussion");
		post(p, "Hello", "Can I come?");
		home.onBackPressed();
		// Waiting until the queued failure is used up; the count of two is already reached by
		// then, so settle here only adds the 300 ms pause.
		Server.waitFor(() -> backend.failNext.isEmpty());
		settle("add_discussion", 2);
		assertNull(Server.popup(home));
	}

	@Test
	public void openDiscussion() throws Exception {
		for (int id = 10; id < 25; id++) { // 16 replies: one more than a page
			JsonObject reply = backend.state.find("discussions", "discussion_id", 2).deepCopy();
			reply.addProperty("discussion_id", id);
			reply.addProperty("body", "Reply " + id);
			backend.state.table("discussions").add(reply);
		}
		// The details list holds the opening post plus replies; its first page is sixteen rows:
		// the post and fifteen replies.
		menu(8);
		FtDiscussionDetails d = openDiscussion(screen(FtDiscussions.class), "Step one");
		// Row 0 is the opening post, titled with the subject; replies are titled with their
		// author.
		assertEquals(Arrays.asList("Step one", "Alice Walker"), titles(d).subList(0, 2));
		assertEquals("How did you take the first step?", text(row(d, 0), R.id.tvListSubTitle));
		assertEquals(home.getString(R.string.posted_by) + " Carol Finch", text(row(d, 0), R.id.tvDiscussion));
		assertEquals("One day at a time.", text(row(d, 1), R.id.tvListSubTitle));
		// Rows in each other's recycled views keep neither post date nor profile links of the other.
		View recycled = rows(d).getView(1, row(d, 0), list(d));
		assertEquals(View.GONE, recycled.findViewById(R.id.tvListSubTitle2).getVisibility());
		assertTrue(!recycled.findViewById(R.id.tvDiscussion).hasOnClickListeners());
		assertTrue(!rows(d).getView(0, row(d, 1), list(d)).findViewById(R.id.tvListTitle).hasOnClickListeners());
		assertEquals("Step one", text(home.getWindow().getDecorView(), R.id.tvTitle));
		// Lets loading finish before the end-of-list scroll, so the next page is the only request
		// left.
		Server.settle();
		AbsListView lv = list(d);
		((InfiniteScrollListAdapter) rows(d)).onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		// Seventeen rows: the opening post and all sixteen replies, the last being the copy with
		// id 24.
		Server.waitFor(() -> rows(d).getCount() == 17);
		assertEquals("Reply 24", text(row(d, 16), R.id.tvListSubTitle));
	}

	@Test
	public void openDiscussionFromFeed() throws Exception {
		// A new discussion appears in the status feed, whose row titles end with the subject.
		post(myGroup("Morning Readers"), "Picnic", "Bring a book.");
		screen(FtGroupProfile.class);
		menu(1);
		FtDiscussionDetails d = openDiscussion(screen(FtStatusFeed.class), "Picnic");
		// A new discussion has no replies, so only its opening post is listed.
		assertEquals(Arrays.asList("Picnic"), titles(d));
		assertEquals("Bring a book.", text(row(d, 0), R.id.tvListSubTitle));
	}

	@Test
	public void replyDiscussion() throws Exception {
		menu(8);
		FtDiscussionDetails d = openDiscussion(screen(FtDiscussions.class), "Step one");
		// Waits for the rows to load before using the footer.
		titles(d);
		click(d.getView(), R.id.btnFooterFirst);
		FtReplyDiscussion reply = screen(FtReplyDiscussion.class);
		type(reply, R.id.etComment, "Thank you all.");
		click(reply.getView(), R.id.btnPost);
		screen(FtDiscussionDetails.class);
		// Three rows: the opening post, the existing reply and the new one.
		Server.waitFor(() -> rows(d).getCount() == 3);
		assertEquals(Arrays.asList("Step one", "Alice Walker", "Alice Walker"), titles(d));
		assertEquals("Thank you all.", text(row(d, 2), R.id.tvListSubTitle));
	}

	@Test
	public void groupComments() throws Exception {
		// Seeded on group 1's wall by member 3, so it must show on AA's Comments tab and not on
		// Morning Readers'.
		comment(1, 3, "Welcome to AA");
		FtGroupProfile p = myGroup("Morning Readers");
		pager(p).setCurrentItem(1);
		FtComments comments = tab(p, FtComments.class);
		// The first footer button is hidden on the Comments tab.
		assertEquals(View.GONE, comments.getView().findViewById(R.id.btnFooterFirst).getVisibility());
		click(comments.getView(), R.id.btnFooterThird);
		FtLeaveComment leave = screen(FtLeaveComment.class);
		type(leave, R.id.etComment, "Great group");
		click(leave.getView(), R.id.btnPost);
		screen(FtGroupProfile.class);
		// Selected again after returning from the comment form.
		pager(p).setCurrentItem(1);
		assertEquals(Arrays.asList("Alice Walker"), titles(tab(p, FtComments.class)));

		menu(6);
		screen(FtMyFellowships.class);
		FtGroupProfile other = openGroup("AA");
		pager(other).setCurrentItem(1);
		assertEquals(Arrays.asList("Carol Finch"), titles(tab(other, FtComments.class)));
	}

	/** The photos that the grid's cells show, in order (its other cells hold no item). */
	private static List<String> photos(Fragment grid) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < rows(grid).getCount(); i++) {
			// Grid cells without a Media item are skipped.
			if (rows(grid).getItem(i) instanceof Media) {
				urls.add(((Media) rows(grid).getItem(i)).getUrl());
			}
		}
		return urls;
	}

	@Test
	public void groupGallery() throws Exception {
		List<String> expected = new ArrayList<String>();
		// Group 5 is Morning Readers here; its media rows give the expected URLs.
		for (JsonObject m : backend.state.all("media", "group_id", 5)) {
			expected.add(State.str(m, "url"));
		}
		FtGroupProfile p = myGroup("Morning Readers");
		pager(p).setCurrentItem(2);
		FtMedias gallery = tab(p, FtMedias.class);
		Server.waitFor(() -> !photos(gallery).isEmpty());
		List<String> shown = photos(gallery);
		// Both lists are sorted, so order is not checked.
		Collections.sort(expected);
		Collections.sort(shown);
		assertEquals(expected, shown);
	}

	@Test
	public void groupCommentNotification() throws Exception {
		// A comment by member 2 on group 5's wall, which the user is notified of as GROUP_COMMENT.
		comment(5, 2, "See you Sunday");
		menu(5);
		Fragment notes = screen(FtNotifications.class);
		// Waits until the notifications have loaded.
		titles(notes);
		for (int i = 0; i < rows(notes).getCount(); i++) {
			if (((Notification) rows(notes).getItem(i)).getType().equals("GROUP_COMMENT")) {
				click(row(notes, i), R.id.llListRow);
			}
		}
		FtGroupProfile p = screen(FtGroupProfile.class);
		Server.waitFor(() -> text(p.getView(), R.id.tvName).equals("Morning Readers"));
		// A group comment notification opens the profile on the Comments tab, index 1.
		assertEquals(1, pager(p).getCurrentItem());
		FtComments comments = tab(p, FtComments.class);
		assertEquals(Arrays.asList("Bob Stone"), titles(comments));
		assertEquals("See you Sunday", text(row(comments, 0), R.id.tvListSubTitle));
	}
}
