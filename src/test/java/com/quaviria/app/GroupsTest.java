package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 38-50 and 19, 37: fellowships, groups, a group's profile and tabs, discussions. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	private Backend backend;
	private Home home;

	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
		Server.signIn("alice");
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	private Fragment shown() {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private void menu(int position) {
		((ListView) home.findViewById(R.id.lvMenu)).performItemClick(null, position, position);
	}

	private <T extends Fragment> T screen(Class<T> c) throws Exception {
		Server.waitFor(() -> c.isInstance(shown()) && shown().getView() != null);
		return c.cast(shown());
	}

	private static AbsListView list(Fragment f) {
		View v = f.getView().findViewById(R.id.lvList);
		return ((PullToRefreshAdapterViewBase<?>) (v != null ? v : f.getView().findViewById(R.id.gvGrid))).getRefreshableView();
	}

	private static Adapter rows(Fragment f) {
		Adapter a = list(f).getAdapter();
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(Fragment f, int i) {
		return rows(f).getView(i, null, list(f));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The title of each row, once the list holds some. */
	private static List<String> titles(Fragment f) throws Exception {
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
		Fragment list = shown();
		click(row(list, titles(list).indexOf(name)), R.id.llListRow);
		FtGroupProfile p = screen(FtGroupProfile.class);
		Server.waitFor(() -> text(p.getView(), R.id.tvName).equals(name));
		return p;
	}

	private static ViewPager pager(FtGroupProfile p) {
		return (ViewPager) p.getView().findViewById(R.id.vpTabs);
	}

	/** The profile's tab of that class, once it shows. */
	private static <T extends Fragment> T tab(FtGroupProfile p, Class<T> c) throws Exception {
		List<T> found = new ArrayList<T>();
		Server.waitFor(() -> {
			for (Fragment f : p.getChildFragmentManager().getFragments()) {
				if (c.isInstance(f) && f.isResumed() && f.getView() != null) {
					found.add(c.cast(f));
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	private FtGroupProfile myGroup(String name) throws Exception {
		menu(7);
		screen(FtMyGroups.class);
		return openGroup(name);
	}

	private void type(Fragment f, int id, String text) {
		((TextView) f.getView().findViewById(id)).setText(text);
	}

	private FtDiscussionDetails openDiscussion(Fragment list, String subject) throws Exception {
		List<String> titles = titles(list);
		for (int i = 0; i < titles.size(); i++) {
			if (titles.get(i).endsWith(subject)) {
				click(row(list, i), R.id.tvListTitle);
			}
		}
		return screen(FtDiscussionDetails.class);
	}

	@Test
	public void myFellowships() throws Exception {
		menu(6);
		FtMyFellowships list = screen(FtMyFellowships.class);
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
		type(all, R.id.etSearch, "staff");
		Server.waitFor(() -> rows(all).getCount() == 1);
		assertEquals(Arrays.asList("Staff Circle"), titles(all));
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
		type(all, R.id.etSearch, "run");
		Server.waitFor(() -> rows(all).getCount() == 1);
		openGroup("Runners in Recovery");
	}

	@Test
	public void groupProfile() throws Exception {
		FtGroupProfile p = myGroup("Morning Readers");
		assertEquals("Category: Reading\nType: Open\nCreated: Sep 14, 2015\nMembers: 2\nCreator: Alice Walker\n",
				text(p.getView(), R.id.tvRecovery));
		assertEquals("Morning Readers", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(3, pager(p).getAdapter().getCount());
		assertEquals(home.getString(R.string.discussions), pager(p).getAdapter().getPageTitle(0));
		assertEquals(home.getString(R.string.comments), pager(p).getAdapter().getPageTitle(1));
		assertEquals(home.getString(R.string.gallery), pager(p).getAdapter().getPageTitle(2));
		assertEquals(0, pager(p).getCurrentItem());
	}

	@Test
	public void joinAndLeaveGroup() throws Exception {
		menu(7);
		click(screen(FtMyGroups.class).getView(), R.id.btnFooterThird);
		screen(FtAllGroups.class);
		FtDiscussions tab = tab(openGroup("Runners in Recovery"), FtDiscussions.class);
		View button = tab.getView().findViewById(R.id.btnFooterFirst);
		Server.waitFor(() -> ((TextView) button).getText().toString().equals(home.getString(R.string.join_group)));
		button.performClick();
		Server.waitFor(() -> ((TextView) button).getText().toString().equals(home.getString(R.string.leave_group)));
		menu(7);
		assertEquals(Arrays.asList("Morning Readers", "Runners in Recovery"), titles(screen(FtMyGroups.class)));

		View again = tab(openGroup("Runners in Recovery"), FtDiscussions.class).getView().findViewById(R.id.btnFooterFirst);
		Server.waitFor(() -> ((TextView) again).getText().toString().equals(home.getString(R.string.leave_group)));
		again.performClick();
		Server.waitFor(() -> ((TextView) again).getText().toString().equals(home.getString(R.string.join_group)));
		menu(7);
		assertEquals(Arrays.asList("Morning Readers"), titles(screen(FtMyGroups.class)));
	}

	@Test
	public void groupDiscussions() throws Exception {
		FtDiscussions tab = tab(myGroup("Morning Readers"), FtDiscussions.class);
		assertEquals(Arrays.asList("Morning Readers Book of the month"), titles(tab));
		assertEquals("1 posts, 1 members", text(row(tab, 0), R.id.tvDiscussion));
	}

	@Test
	public void allDiscussions() throws Exception {
		menu(8);
		FtDiscussions list = screen(FtDiscussions.class);
		assertEquals(Arrays.asList("Morning Readers Book of the month", "AA Step one"), titles(list));
		assertEquals("2 posts, 2 members", text(row(list, 1), R.id.tvDiscussion));
	}

	@Test
	public void postDiscussion() throws Exception {
		FtGroupProfile p = myGroup("Morning Readers");
		click(tab(p, FtDiscussions.class).getView(), R.id.btnFooterThird);
		FtPostDiscussion post = screen(FtPostDiscussion.class);
		type(post, R.id.etSubject, "New members");
		type(post, R.id.etComment, "Say hello here.");
		click(post.getView(), R.id.btnPost);
		screen(FtGroupProfile.class);
		FtDiscussions tab = tab(p, FtDiscussions.class);
		Server.waitFor(() -> rows(tab).getCount() == 2);
		assertEquals(Arrays.asList("Morning Readers New members", "Morning Readers Book of the month"), titles(tab));
	}

	@Test
	public void postDiscussionFailsOutsideTheGroup() throws Exception {
		menu(7);
		click(screen(FtMyGroups.class).getView(), R.id.btnFooterThird);
		screen(FtAllGroups.class);
		click(tab(openGroup("Runners in Recovery"), FtDiscussions.class).getView(), R.id.btnFooterThird);
		FtPostDiscussion post = screen(FtPostDiscussion.class);
		type(post, R.id.etSubject, "Hello");
		type(post, R.id.etComment, "Can I come?");
		click(post.getView(), R.id.btnPost);
		Server.waitFor(() -> Server.popup(home) != null);
		assertEquals(home.getString(R.string.invalid_status_feed), Server.popup(home));
		assertNull(backend.state.find("discussions", "subject", "Hello"));
		assertTrue(shown() instanceof FtPostDiscussion);
	}

	@Test
	public void openDiscussion() throws Exception {
		menu(8);
		FtDiscussionDetails d = openDiscussion(screen(FtDiscussions.class), "Step one");
		assertEquals(Arrays.asList("Step one", "Alice Walker"), titles(d));
		assertEquals("How did you take the first step?", text(row(d, 0), R.id.tvListSubTitle));
		assertEquals(home.getString(R.string.posted_by) + " Carol Finch", text(row(d, 0), R.id.tvDiscussion));
		assertEquals("One day at a time.", text(row(d, 1), R.id.tvListSubTitle));
	}

	@Test
	public void replyDiscussion() throws Exception {
		menu(8);
		FtDiscussionDetails d = openDiscussion(screen(FtDiscussions.class), "Step one");
		titles(d);
		click(d.getView(), R.id.btnFooterFirst);
		FtReplyDiscussion reply = screen(FtReplyDiscussion.class);
		type(reply, R.id.etComment, "Thank you all.");
		click(reply.getView(), R.id.btnPost);
		screen(FtDiscussionDetails.class);
		Server.waitFor(() -> rows(d).getCount() == 3);
		assertEquals(Arrays.asList("Step one", "Alice Walker", "Alice Walker"), titles(d));
		assertEquals("Thank you all.", text(row(d, 2), R.id.tvListSubTitle));
	}

	@Test
	public void groupComments() throws Exception {
		FtGroupProfile p = myGroup("Morning Readers");
		pager(p).setCurrentItem(1);
		FtComments comments = tab(p, FtComments.class);
		assertEquals(View.GONE, comments.getView().findViewById(R.id.btnFooterFirst).getVisibility());
		click(comments.getView(), R.id.btnFooterThird);
		FtLeaveComment leave = screen(FtLeaveComment.class);
		type(leave, R.id.etComment, "Great group");
		click(leave.getView(), R.id.btnPost);
		screen(FtGroupProfile.class);
		pager(p).setCurrentItem(1);
		FtComments back = tab(p, FtComments.class);
		Server.waitFor(() -> rows(back).getCount() == 1);
		JsonObject c = backend.state.find("comments", "comment", "Great group");
		assertEquals("group", State.str(c, "comment_loc"));
		assertEquals(5, State.num(c, "loc_id"));

		menu(6);
		screen(FtMyFellowships.class);
		FtGroupProfile other = openGroup("AA");
		pager(other).setCurrentItem(1);
		FtComments none = tab(other, FtComments.class);
		Server.waitFor(() -> backend.calls.lastIndexOf("get_comments") > backend.calls.lastIndexOf("get_group"));
		assertEquals(0, rows(none).getCount());
	}
}
