/*
 * Tests member profiles under Robolectric against a fresh backend: the header and tab titles, the
 * friend button's add and remove cycle, replacing the own profile photo, the Updates and Info
 * tabs, the edit form with its failure popup and answers that arrive after Back, the friends and
 * all-members lists with paged search, and answering friend requests. Helpers sign a member in and
 * build Home, open a profile from a Bundle through Utils.addFragment, wait until tvName shows the
 * expected name, and select tabs through the indicator's first child. Lists are read through their
 * unwrapped BaseAdapter, and the linked, names and info helpers turn backend rows and adapter
 * items into plain values to assert on.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaviria.app.adapter.ProfilePagerAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.pojo.FriendRequest;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.pojo.Member;
import com.quaviria.app.pojo.StatusFeed;
import com.quaviria.app.util.FileCache;
import com.quaviria.app.util.Utils;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Profiles and their tabs, befriending, the profile photo, editing, friends, members, requests. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Backend from Server.fresh for each test; tests seed it, queue failures in failNext, and
	 * check its tables and recorded calls.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
	}

	private static Home home(String user) {
		Server.signIn(user);
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	private static Fragment shown(Activity h) {
		// Does not idle the looper itself; callers rely on Server.waitFor or on menu's idle to let
		// transactions run first.
		return ((Home) h).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static View view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	private static void menu(Home h, int position) {
		ListView menu = (ListView) h.findViewById(R.id.lvMenu);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// Idling after the click runs the fragment transaction the menu started, so the next
		// lookup sees the new screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The profile shown once it has loaded the member of that display name. */
	private static FtProfile loaded(Home h, String name) throws Exception {
		// Matching tvName against the name separates this profile's loaded data from an earlier
		// profile still showing or from a header not yet filled.
		Server.waitFor(() -> shown(h) instanceof FtProfile && shown(h).getView() != null && text(shown(h), R.id.tvName).equals(name));
		return (FtProfile) shown(h);
	}

	private static FtProfile profile(Home h, int id, String name) throws Exception {
		Bundle b = new Bundle();
		b.putInt("ProfileID", id);
		b.putString("UserName", name);
		Utils.addFragment("FtProfile", h, b);
		return loaded(h, name);
	}

	/** Taps the profile's tab and answers its page. */
	private static Fragment tab(FtProfile p, int i) throws Exception {
		// The indicator's first child holds one view per tab, so child i is the tab for page i.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(p, R.id.indicator)).getChildAt(0);
		tabs.getChildAt(i).performClick();
		ViewPager pager = (ViewPager) view(p, R.id.vpTabs);
		// Waits until page i of the pager's adapter has built its view before returning it.
		Server.waitFor(() -> ((ProfilePagerAdapter) pager.getAdapter()).getItem(i).getView() != null);
		return ((ProfilePagerAdapter) pager.getAdapter()).getItem(i);
	}

	private static ListView list(Fragment f) {
		return ((InfiniteScrollListView) view(f, R.id.lvList)).getRefreshableView();
	}

	private static BaseAdapter adapter(Fragment f) {
		ListAdapter a = list(f).getAdapter();
		// Unwraps a HeaderViewListAdapter so counts and items cover data rows only.
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	private static View row(Fragment f, int position) {
		return adapter(f).getView(position, null, list(f));
	}

	/** The display names of a member or request list. */
	private static List<String> names(Fragment f) {
		List<String> names = new ArrayList<String>();
		// Checking getView in the loop condition yields an empty list while the fragment has no
		// view, so waits can poll it; an item that is not a Member is cast to FriendRequest, and
		// any other type throws ClassCastException.
		for (int i = 0; f.getView() != null && i < adapter(f).getCount(); i++) {
			Object o = adapter(f).getItem(i);
			names.add(o instanceof Member ? ((Member) o).getDisplay_name() : ((FriendRequest) o).getDisplay_name());
		}
		return names;
	}

	private static Map<String, String> info(BaseAdapter a) {
		// LinkedHashMap keeps the rows in adapter order; a repeated title keeps the last value.
		Map<String, String> rows = new LinkedHashMap<String, String>();
		for (int i = 0; i < a.getCount(); i++) {
			Info row = (Info) a.getItem(i);
			rows.put(row.getTitle(), row.getValue());
		}
		return rows;
	}

	private boolean linked(String table, String one, String other, int a, int b) {
		// True when a row has column one equal to a and column other equal to b; direction
		// matters, so a friendship both ways takes two calls.
		for (JsonObject row : backend.state.all(table, one, a)) {
			if (State.num(row, other) == b) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void viewProfile() throws Exception {
		Home h = home("alice");
		// Waits for the home feed to show at least one row before searching it.
		Server.waitFor(() -> shown(h) instanceof FtStatusFeed && shown(h).getView() != null && adapter(shown(h)).getCount() > 0);
		Fragment feed = shown(h);
		int bob = -1;
		// Each non-matching row sets bob back to -1 and the loop stops once it is set, so it ends
		// at the first STATUS row by user 2, or -1 if there is none.
		for (int i = 0; i < adapter(feed).getCount() && bob < 0; i++) {
			StatusFeed row = (StatusFeed) adapter(feed).getItem(i);
			bob = row.getUser_id() == 2 && row.getType().equals("STATUS") ? i : -1;
		}
		row(feed, bob).findViewById(R.id.tvListTitle).performClick();
		FtProfile p = loaded(h, "Bob Stone");
		// The expected years come from bob's seeded clean date and today, so the text stays right
		// as time passes.
		int years = Period.between(LocalDate.of(2020, 1, 10), LocalDate.now()).getYears();
		assertEquals(years + " years clean", text(p, R.id.tvRecovery));
		assertEquals("NA", text(p, R.id.tvFellowship));
		// Home's title bar shows the profile's display name.
		assertEquals("Bob Stone", ((TextView) h.findViewById(R.id.tvTitle)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(p, R.id.indicator)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList(h.getString(R.string.comments), h.getString(R.string.updates), h.getString(R.string.info), h.getString(R.string.gallery)), titles);
	}

	@Test
	public void befriend() throws Exception {
		Home h = home("alice");
		FtProfile dave = profile(h, 4, "Dave New");
		// Dave is not alice's friend, so the button offers to add him.
		assertEquals(h.getString(R.string.add_as_friend), text(dave, R.id.btnProfile));
		view(dave, R.id.btnProfile).performClick();
		Server.waitFor(() -> text(dave, R.id.btnProfile).equals(h.getString(R.string.remove_friend)));
		// Adding stores a friend request from 1 to 4, not a friendship row.
		assertTrue(linked("friend_requests", "from_id", "to_id", 1, 4));

		FtProfile bob = profile(h, 2, "Bob Stone");
		// Bob is already alice's friend, so the button offers removal.
		assertEquals(h.getString(R.string.remove_friend), text(bob, R.id.btnProfile));
		view(bob, R.id.btnProfile).performClick();
		Server.waitFor(() -> text(bob, R.id.btnProfile).equals(h.getString(R.string.add_as_friend)));
		// Removing leaves no friends row in either direction.
		assertFalse(linked("friends", "user_id", "friend_id", 1, 2) || linked("friends", "user_id", "friend_id", 2, 1));
		// A second tap does what the button now says.
		view(bob, R.id.btnProfile).performClick();
		Server.waitFor(() -> text(bob, R.id.btnProfile).equals(h.getString(R.string.remove_friend)));
		// The second tap sends a request from 1 to 2 rather than restoring the friendship.
		assertTrue(linked("friend_requests", "from_id", "to_id", 1, 2));

		// Signed in as dave, his requests list shows the one from alice.
		Fragment requests = requests(home("dave"));
		Server.waitFor(() -> names(requests).equals(Arrays.asList("Alice Walker")));
	}

	/** Notifications (menu row 5), then its footer's Requests. */
	private static Fragment requests(Home h) throws Exception {
		menu(h, 5);
		Server.waitFor(() -> shown(h) instanceof FtNotifications && shown(h).getView() != null);
		// btnFooterThird on FtNotifications opens FtRequests.
		view(shown(h), R.id.btnFooterThird).performClick();
		Server.waitFor(() -> shown(h) instanceof FtRequests && shown(h).getView() != null);
		return shown(h);
	}

	@Test
	public void profilePhoto() throws Exception {
		Home h = home("alice");
		menu(h, 2);
		FtProfile p = loaded(h, "Alice Walker");
		// On the own profile the button offers to replace the photo.
		assertEquals(h.getString(R.string.replace_photo), text(p, R.id.btnProfile));
		view(p, R.id.btnProfile).performClick();
		// The tap starts a chooser for a result; the test answers it below instead of running a
		// picker.
		Intent chooser = shadowOf(h).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File png = new File(h.getCacheDir(), "picked.png");
		// Writes a small PNG into the cache directory so the returned Uri points at a real image
		// file.
		try (FileOutputStream out = new FileOutputStream(png)) {
			out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
		}
		// Delivers RESULT_OK with the file's Uri as if the chooser had returned it.
		shadowOf(h).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		JsonObject alice = backend.state.find("members", "user_id", 1);
		// The upload is done once profile_image is non-empty on alice's member row.
		Server.waitFor(() -> !State.str(alice, "profile_image").isEmpty());
		String url = State.str(alice, "profile_image");
		// The icon and the full image are set to the same url.
		assertEquals(url, State.str(alice, "profile_icon"));
		JsonObject media = backend.state.find("media", "url", url);
		// The uploaded media row belongs to an album of type profile.
		assertEquals("profile", State.str(backend.state.find("albums", "album_id", State.num(media, "album_id")), "album_type"));

		menu(h, 2);
		FtProfile reopened = loaded(h, "Alice Walker");
		// The header's bitmap must be created from FileCache's file for that url, so the new photo
		// is shown through the cache.
		String cached = new FileCache(h).getFile(url).getPath();
		Server.waitFor(() -> {
			Drawable d = ((ImageView) view(reopened, R.id.ivProfileImg)).getDrawable();
			return d instanceof BitmapDrawable && cached.equals(shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath());
		});
		// Once the profile is left, an upload's answer no longer reaches it.
		ImageView header = (ImageView) view(reopened, R.id.ivProfileImg);
		Drawable before = header.getDrawable();
		menu(h, 3);
		// After moving to menu row 3, a profilePhoto broadcast with a success answer is sent by
		// hand; the header must keep the same Drawable object.
		LocalBroadcastManager.getInstance(h).sendBroadcast(new Intent("profilePhoto").putExtra("find", "{\"response\":{\"success\":1}}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, header.getDrawable());
	}

	@Test
	public void updatesTab() throws Exception {
		Home h = home("alice");
		// Tab 1 is Updates on bob's profile.
		Fragment updates = tab(profile(h, 2, "Bob Stone"), 1);
		Server.waitFor(() -> adapter(updates).getCount() > 0);
		for (int i = 0; i < adapter(updates).getCount(); i++) {
			// Every status in the tab is by user 2, bob.
			assertEquals(2, ((StatusFeed) adapter(updates).getItem(i)).getUser_id());
		}
	}

	@Test
	public void infoTab() throws Exception {
		Home h = home("alice");
		// Before the profile has come (here it fails), its Info tab is empty.
		backend.failNext.add("get_profile");
		Bundle b = new Bundle();
		b.putInt("ProfileID", 2);
		// No UserName is given and the profile never loads, so loaded cannot be used; the wait
		// only needs the view.
		Utils.addFragment("FtProfile", h, b);
		Server.waitFor(() -> shown(h) instanceof FtProfile && shown(h).getView() != null);
		// Tab 2, Info, has no rows while no profile has arrived.
		assertEquals(0, adapter(tab((FtProfile) shown(h), 2)).getCount());

		Fragment info = tab(profile(h, 2, "Bob Stone"), 2);
		Map<String, String> rows = info(adapter(info));
		assertEquals("Bob", rows.get("First Name"));
		assertEquals("Stone", rows.get("Last Name"));
		assertEquals("Canada", rows.get("Country"));
		assertEquals("Male", rows.get("Gender"));
		assertEquals("Jul 19, 1975", rows.get("Birthday"));
		assertEquals("NA", rows.get("Primary Fellowship"));
		assertEquals("AA", rows.get("Secondary Fellowship"));
		assertEquals("Toronto, ON", rows.get("Where I live Now"));
		// On another member's Info tab the footer buttons are gone.
		assertEquals(View.GONE, view(info, R.id.llFooterButtons).getVisibility());
	}

	/** The own profile's Info tab (menu row 2). */
	private static Fragment ownInfo(Home h) throws Exception {
		menu(h, 2);
		return tab(loaded(h, "Alice Walker"), 2);
	}

	private static FtEditProfile edit(Home h, Fragment info) throws Exception {
		// btnFooterFirst on the own Info tab opens the edit form, found afterwards by its
		// FtEditProfile tag.
		view(info, R.id.btnFooterFirst).performClick();
		Server.waitFor(() -> h.getSupportFragmentManager().findFragmentByTag("FtEditProfile") != null);
		return (FtEditProfile) h.getSupportFragmentManager().findFragmentByTag("FtEditProfile");
	}

	private static void pick(Spinner s, String title) {
		for (int i = 0; i < s.getCount(); i++) {
			// Spinner items are Info; the last one with that title is selected, and no match
			// leaves the selection unchanged.
			if (((Info) s.getItemAtPosition(i)).getTitle().equals(title)) {
				s.setSelection(i);
			}
		}
	}

	private static void date(Home h, Fragment form, int field, int year, int month, int day) throws Exception {
		// Clicking the field opens a dialog tagged DatePickerFragment; OK closes it, and the wait
		// ends once the tag is gone.
		view(form, field).performClick();
		Server.waitFor(() -> h.getSupportFragmentManager().findFragmentByTag("DatePickerFragment") != null);
		Fragment picker = h.getSupportFragmentManager().findFragmentByTag("DatePickerFragment");
		((DatePicker) view(picker, R.id.datePicker)).updateDate(year, month, day);
		view(picker, R.id.dialogOk).performClick();
		Server.waitFor(() -> h.getSupportFragmentManager().findFragmentByTag("DatePickerFragment") == null);
	}

	@Test
	public void editProfile() throws Exception {
		Home h = home("alice");
		Fragment info = ownInfo(h);
		// Keeps the adapter of the Info tab under the form, to check after saving that it updates
		// in place.
		BaseAdapter shownRows = adapter(info);
		FtEditProfile form = edit(h, info);
		((TextView) view(form, R.id.etFirstName)).setText("Alicia");
		((TextView) view(form, R.id.etLastName)).setText("Moss");
		((TextView) view(form, R.id.etCity)).setText("Cork");
		pick((Spinner) view(form, R.id.spCountry), "Ireland");
		pick((Spinner) view(form, R.id.spGender), "Male");
		pick((Spinner) view(form, R.id.spFellowships), "NA");
		pick((Spinner) view(form, R.id.spRecoveryType), "Food");
		// DatePicker months count from 0, so month 3 shows as April and, below, month 1 as
		// February.
		date(h, form, R.id.etBirthDay, 1981, 3, 2);
		date(h, form, R.id.etCleanDay, 2019, 1, 14);
		assertEquals("Apr 02, 1981", text(form, R.id.etBirthDay));
		view(form, R.id.btnSave).performClick();
		// Saving closes the form, which the wait sees as the tag disappearing.
		Server.waitFor(() -> h.getSupportFragmentManager().findFragmentByTag("FtEditProfile") == null);
		// The profile under the form reloads; its title is the saved name.
		Server.waitFor(() -> "Alicia Moss".equals(((TextView) h.findViewById(R.id.tvTitle)).getText().toString()));

		// The adapter held from before saving now shows the saved values.
		assertEquals("Alicia", info(shownRows).get("First Name"));
		assertEquals("Apr 02, 1981", info(shownRows).get("Birthday"));

		Map<String, String> rows = info(adapter(ownInfo(h)));
		assertEquals("Alicia", rows.get("First Name"));
		assertEquals("Moss", rows.get("Last Name"));
		assertEquals("Ireland", rows.get("Country"));
		assertEquals("Male", rows.get("Gender"));
		assertEquals("Apr 02, 1981", rows.get("Birthday"));
		assertEquals("NA", rows.get("Primary Fellowship"));
		assertEquals("Cork, OR", rows.get("Where I live Now"));
		JsonObject alice = backend.state.find("members", "user_id", 1);
		assertEquals("Food", State.str(alice, "recovery_type"));
		// The clean date is stored in the same text format the form shows.
		assertEquals("Feb 14, 2019", State.str(alice, "clean"));

		// Saved, and the user goes Back before the answer comes.
		FtEditProfile again = edit(h, ownInfo(h));
		((TextView) view(again, R.id.etCity)).setText("Galway");
		// This save makes the second update_profile call of the test; leave goes Back before its
		// answer arrives.
		view(again, R.id.btnSave).performClick();
		leave(h, "update_profile", 2);
		// The city is stored even though the user left before the answer.
		assertEquals("Galway", State.str(alice, "city"));
	}

	@Test
	public void editProfileFailureShowsPopupThatCloses() throws Exception {
		Home h = home("alice");
		FtEditProfile form = edit(h, ownInfo(h));
		// Replacing USERTOKEN in shared preferences makes the save go out with a token that gets
		// the invalid_status_feed popup back.
		MyApplication.sp.edit().putString("USERTOKEN", "stale").commit();
		view(form, R.id.btnSave).performClick();
		Server.waitFor(() -> Server.popup(h) != null);
		assertEquals(h.getString(R.string.invalid_status_feed), Server.popup(h));
		DialogFragment popup = (DialogFragment) h.getSupportFragmentManager().findFragmentByTag("FtPopup");
		// The popup's OK button closes it.
		popup.getDialog().findViewById(R.id.dialogOk).performClick();
		assertNull(Server.popup(h));
		// The rejected save left first_name unchanged.
		assertEquals("Alice", State.str(backend.state.find("members", "user_id", 1), "first_name"));

		// The same answer, then a failure, coming after the user has gone Back.
		view(form, R.id.btnSave).performClick();
		// Saving again with the stale token brings update_profile to two calls while the user goes
		// Back.
		leave(h, "update_profile", 2);
		// Signing in again restores a valid token; the queued failure makes the next
		// update_profile fail instead.
		Server.signIn("alice");
		backend.failNext.add("update_profile");
		view(edit(h, ownInfo(h)), R.id.btnSave).performClick();
		// The count is still two here, so this wait turns on the queued failure having been used.
		leave(h, "update_profile", 2);
	}

	/**
	 * Goes Back at once; the answer to the save (the backend's answer number `times` to the
	 * action, or its failure) then comes to the form that was left, and nothing shows.
	 */
	private void leave(Home h, String action, int times) throws Exception {
		// Going Back right after the save means its answer arrives at a form that is no longer
		// shown.
		h.onBackPressed();
		// Waits until every queued failure has been used and the action has been called `times`
		// times.
		Server.waitFor(() -> backend.failNext.isEmpty() && Collections.frequency(backend.calls, action) == times);
		Server.settle();
		// Neither the form nor a popup may reappear once the late answer is handled.
		assertNull(h.getSupportFragmentManager().findFragmentByTag("FtEditProfile"));
		assertNull(Server.popup(h));
	}

	/** Lets the replies to the calls made so far arrive: a list loads page 1 twice as it opens. */
	private void settle(String action) throws Exception {
		// Waits until the action has been called twice, then 300 ms more for the second reply to
		// arrive.
		Server.waitFor(() -> backend.calls.stream().filter(action::equals).count() == 2);
		long until = System.currentTimeMillis() + 300;
		Server.waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Fifteen more members named after that one (Alice's friends if asked), so a search for the name finds one more than a page. */
	private void namesakes(int of, boolean friends) {
		// Ids 10 to 24 make 15 copies; with the original that gives 16 matches, one more than a
		// page of 15.
		for (int id = 10; id < 25; id++) {
			// deepCopy keeps the original member row unchanged while the copy gets a new id and
			// name.
			JsonObject m = backend.state.find("members", "user_id", of).deepCopy();
			m.addProperty("user_id", id);
			// Each copy's name is the original followed by its id, such as a suffix of 10 for the
			// first.
			m.addProperty("display_name", State.str(m, "display_name") + " " + id);
			backend.state.table("members").add(m);
			if (friends) {
				JsonObject f = new JsonObject();
				f.addProperty("user_id", 1);
				f.addProperty("friend_id", id);
				backend.state.table("friends").add(f);
			}
		}
	}

	/**
	 * Leaves the app and comes back, then types the terms into the list's search: one search is
	 * sent, its first page starts with that name, and scrolling down brings the sixteenth match.
	 */
	private void searchPages(ActivityController<Home> app, Fragment list, String first, String... terms) throws Exception {
		// Pausing and resuming the activity before searching checks that the list's search still
		// works after coming back.
		app.pause().resume();
		Server.settle();
		// The call count before typing, so exactly one new call can be checked after.
		int calls = backend.calls.size();
		// Typing several terms in a row, as with the all-members test's two, still sends only the
		// one search asserted below.
		for (String term : terms) {
			((TextView) view(list, R.id.etSearch)).setText(term);
		}
		Server.waitFor(() -> names(list).size() == 15 && names(list).get(0).equals(first));
		Server.settle();
		assertEquals(calls + 1, backend.calls.size());
		((InfiniteScrollListAdapter) adapter(list)).onScroll(list(list), list(list).getCount() - 1, 1, list(list).getCount());
		// onScroll is called by hand with the last visible item at the end of the list, asking for
		// the next page, which holds the sixteenth match.
		Server.waitFor(() -> names(list).size() == 16);
	}

	@Test
	public void myFriends() throws Exception {
		Server.signIn("alice");
		ActivityController<Home> app = Robolectric.buildActivity(Home.class).setup();
		Home h = app.get();
		menu(h, 3);
		// Menu row 3 shows alice's friends, bob and carol.
		Server.waitFor(() -> shown(h) instanceof FtMyMembers && names(shown(h)).equals(Arrays.asList("Bob Stone", "Carol Finch")));
		Fragment friends = shown(h);
		// Waits out the two page-1 loads so their replies do not overwrite the search results.
		settle("get_friends");
		// The namesakes of member 3, carol, become alice's friends so they appear in this list.
		namesakes(3, true);
		searchPages(app, friends, "Carol Finch", "car");
		((TextView) view(friends, R.id.etSearch)).setText("");
		// Clearing the search restores the full list, starting with bob.
		Server.waitFor(() -> !names(friends).isEmpty() && names(friends).get(0).equals("Bob Stone"));
		// Row 1 of the full list is carol; tapping it opens her profile.
		row(friends, 1).findViewById(R.id.llListRow).performClick();
		loaded(h, "Carol Finch");
	}

	@Test
	public void allMembers() throws Exception {
		Server.signIn("alice");
		ActivityController<Home> app = Robolectric.buildActivity(Home.class).setup();
		Home h = app.get();
		menu(h, 3);
		Server.waitFor(() -> shown(h) instanceof FtMyMembers && shown(h).getView() != null);
		// btnFooterThird on FtMyMembers opens FtAllMembers.
		view(shown(h), R.id.btnFooterThird).performClick();
		Server.waitFor(() -> shown(h) instanceof FtAllMembers && names(shown(h)).equals(Arrays.asList("Bob Stone", "Carol Finch", "Dave New")));
		Fragment all = shown(h);
		// The all-members list loads through the search action, so that is what is settled.
		settle("search");
		namesakes(4, false);
		searchPages(app, all, "Dave New", "da", "dav");
		// After the search for dav, row 0 is dave himself, not a namesake.
		row(all, 0).findViewById(R.id.llListRow).performClick();
		loaded(h, "Dave New");
	}

	@Test
	public void answerRequests() throws Exception {
		Fragment requests = requests(home("bob"));
		// Bob has requests from carol and dave.
		Server.waitFor(() -> names(requests).equals(Arrays.asList("Carol Finch", "Dave New")));
		settle("get_requests");
		// btnLike accepts the first request, carol's, which creates friends rows in both
		// directions and removes it from the list.
		row(requests, 0).findViewById(R.id.btnLike).performClick();
		Server.waitFor(() -> names(requests).equals(Arrays.asList("Dave New")));
		assertTrue(linked("friends", "user_id", "friend_id", 2, 3) && linked("friends", "user_id", "friend_id", 3, 2));
		// btnComment declines dave's request, creating no friendship.
		row(requests, 0).findViewById(R.id.btnComment).performClick();
		Server.waitFor(() -> names(requests).isEmpty());
		assertFalse(linked("friends", "user_id", "friend_id", 2, 4));
		// No requests to bob remain in the backend once both are answered.
		assertTrue(backend.state.all("friend_requests", "to_id", 2).isEmpty());
	}
}
