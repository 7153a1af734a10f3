/*
 * Exercises the photo screens of Home under Robolectric: the album lists from the menu and from a
 * profile's Gallery tab, an album's paged photo grid including a page that fails once, a group's
 * photos, the full-screen pager, and commenting on and liking a photo. setUp signs alice in and
 * builds a single Home that each test drives step by step. The shown helper waits until the
 * container holds a fragment of the given simple class name with a view, and the list, grid and
 * rows helpers reach through the InfiniteScroll views to their inner ListView or GridView and
 * wrapped adapters. openAlbum and openPhoto chain these to reach the grid and the pager that later
 * tests start from.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaviria.app.adapter.MediaPagerAdapter;
import com.quaviria.app.adapter.ProfilePagerAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollCollectionView;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.pojo.Album;
import com.quaviria.app.pojo.Comment;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.util.Utils;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Albums, an album's photo grid, full-screen photos, a photo's comments and likes. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	private Backend backend;
	/**
	 * Built in setUp for the signed-in alice; every helper that reads the fragment container uses
	 * it.
	 */
	private Home home;

	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
		Server.signIn("alice");
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	private Fragment shown(String name) throws Exception {
		Server.waitFor(() -> {
			Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// Matching the simple class name and requiring a view means the fragment was added and
			// has built its layout, not merely been created.
			return f != null && f.getClass().getSimpleName().equals(name) && f.getView() != null;
		});
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static ListView list(Fragment f) {
		return ((InfiniteScrollListView) f.getView().findViewById(R.id.lvList)).getRefreshableView();
	}

	private static ListAdapter rows(ListView list) {
		// Casts without a check, so a list whose adapter is not a HeaderViewListAdapter throws
		// ClassCastException here.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The album list of an FtAlbums screen, once it shows n rows. */
	private static ListView albums(Fragment f, int n) throws Exception {
		Server.waitFor(() -> rows(list(f)).getCount() == n);
		return list(f);
	}

	private static View row(ListView list, int i) {
		// Builds the row with no convertView, so it shows only that item's data.
		return rows(list).getView(i, null, list);
	}

	private static String title(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.tvListTitle)).getText().toString();
	}

	private static GridView grid(Fragment f) {
		return ((InfiniteScrollCollectionView) f.getView().findViewById(R.id.gvGrid)).getRefreshableView();
	}

	/** The photos that the grid's cells show, in order. */
	private static List<Integer> cells(GridView grid) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Slots whose item is null are skipped, so the list holds only loaded photos and its
			// size counts them.
			Object item = grid.getAdapter().getItem(i);
			if (item != null) {
				ids.add(((Media) item).getMedia_id());
			}
		}
		return ids;
	}

	/** Menu row 11, the first album, the grid with its first page. */
	private GridView openAlbum() throws Exception {
		ListView menu = (ListView) home.findViewById(R.id.lvMenu);
		// Item click on menu row 11 with a null view, so the menu acts on the position alone.
		menu.performItemClick(null, 11, 11);
		row(albums(shown("FtAlbums"), 3), 0).performClick();
		GridView grid = grid(shown("FtMedias"));
		// Thirty cells make the first page of the 35-photo album.
		Server.waitFor(() -> cells(grid).size() == 30);
		Server.settle();
		return grid;
	}

	private ViewPager openPhoto(GridView grid, int position) throws Exception {
		// Clicks a freshly built cell for that position, which opens FtPhotos on that photo.
		grid.getAdapter().getView(position, null, grid).performClick();
		return (ViewPager) shown("FtPhotos").getView().findViewById(R.id.vpMedia);
	}

	private int current(ViewPager pager) {
		// Media id of the page the pager currently shows.
		return ((MediaPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getMedia_id();
	}

	@Test
	public void albums() throws Exception {
		ListView menu = (ListView) home.findViewById(R.id.lvMenu);
		menu.performItemClick(null, 11, 11);
		ListView albums = albums(shown("FtAlbums"), 3);
		// Each title is the album name followed by its photo count in parentheses.
		assertEquals("Retreat Weekend (35)", title(albums, 0));
		assertEquals("Profile Pictures (1)", title(albums, 1));
		assertEquals("Anniversaries (0)", title(albums, 2));
		assertEquals("photos/retreat-35.jpg", ((Album) rows(albums).getItem(0)).getAlbum_cover());
		// An empty album cannot be opened.
		assertTrue(!row(albums, 2).hasOnClickListeners());
		// Nor from a recycled row of an album with photos, whose cover and size it does not keep.
		View recycled = rows(albums).getView(2, row(albums, 0), albums);
		assertTrue(!recycled.hasOnClickListeners());
		assertEquals(R.drawable.icon_place_holder, Server.image(recycled, R.id.ivListImg));
		// The image width returns to 60 dp converted by Utils.dpi2pixel.
		assertEquals(Utils.dpi2pixel(60), recycled.findViewById(R.id.ivListImg).getLayoutParams().width);

		// Bob's profile, Gallery tab: his albums.
		Bundle b = new Bundle();
		b.putInt("ProfileID", 2);
		b.putString("UserName", "bob");
		Utils.addFragment("FtProfile", home, b);
		View profile = shown("FtProfile").getView();
		Server.waitFor(() -> ((TextView) profile.findViewById(R.id.tvName)).length() > 0);
		ViewPager tabs = (ViewPager) profile.findViewById(R.id.vpTabs);
		Server.waitFor(() -> {
			// setCurrentItem is repeated on every poll until the gallery page has a view and its
			// list shows two albums.
			tabs.setCurrentItem(3);
			Fragment gallery = ((ProfilePagerAdapter) tabs.getAdapter()).getItem(3);
			return gallery.getView() != null && rows(list(gallery)).getCount() == 2;
		});
		ListView gallery = list(((ProfilePagerAdapter) tabs.getAdapter()).getItem(3));
		assertEquals("Trail Runs (3)", title(gallery, 0));
		assertEquals("Status Photos (1)", title(gallery, 1));
	}

	@Test
	public void albumGrid() throws Exception {
		GridView grid = openAlbum();
		// Cells run newest first: cell 0 holds media 35, and after the second page cell 34 holds
		// media 1.
		assertEquals(35, (int) cells(grid).get(0));
		backend.failNext.add("get_media"); // page 2 fails once, then loads on the next scroll
		// Selecting the last cell reaches the end of the grid, which asks for the next page; with
		// the failure queued, that shows the connection_error toast.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		Server.waitFor(() -> home.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		// Scrolling back to the top and down again reaches the end anew, so the grid asks for the
		// page again.
		grid.setSelection(0);
		Server.waitFor(() -> true);
		grid.setSelection(grid.getAdapter().getCount() - 1);
		Server.waitFor(() -> cells(grid).size() == 35);
		assertEquals(1, (int) cells(grid).get(34));
		// All shown: the end of the grid asks for no more (page 1 is asked twice on opening).
		grid.setSelection(0);
		Server.waitFor(() -> true);
		grid.setSelection(grid.getAdapter().getCount() - 1);
		// The sleep gives any request the last scroll might start time to reach the backend before
		// the calls are counted.
		Thread.sleep(300);
		Server.waitFor(() -> true);
		// Counts get_media entries in backend.calls; the final scroll past all 35 photos must add
		// none.
		assertEquals(3, backend.calls.stream().filter(c -> c.equals("get_media")).count());
	}

	@Test
	public void groupPhotos() throws Exception {
		Bundle b = new Bundle();
		b.putString("Location", "group");
		// Opens FtMedias directly for group 5 instead of through an album.
		b.putInt("LocationID", 5);
		Utils.addFragment("FtMedias", home, b);
		GridView grid = grid(shown("FtMedias"));
		Server.waitFor(() -> cells(grid).size() == 3);
		// Comparing the whole list checks both the count and the order the grid shows.
		assertEquals(Arrays.asList(4, 3, 39), cells(grid));
	}

	@Test
	public void photoViewer() throws Exception {
		// Grid position 2 is media 33, since the grid counts down from 35.
		ViewPager pager = openPhoto(openAlbum(), 2);
		View photos = pager.getRootView();
		assertEquals(33, current(pager));
		// ivNext moves to the next grid item, the lower id 32; the two ivPrev taps then go back
		// past 33 to 34.
		photos.findViewById(R.id.ivNext).performClick();
		assertEquals(32, current(pager));
		photos.findViewById(R.id.ivPrev).performClick();
		photos.findViewById(R.id.ivPrev).performClick();
		assertEquals(34, current(pager));
		// A tap on the photo hides the controls, another shows them.
		pager.getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, photos.findViewById(R.id.ivNext).getVisibility());
		pager.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, photos.findViewById(R.id.ivComment).getVisibility());
		photos.findViewById(R.id.ivBack).performClick();
		// ivBack closes the viewer; shown waits until FtMedias is back with a view.
		shown("FtMedias");
	}

	@Test
	public void photoCommentsAndLike() throws Exception {
		ViewPager pager = openPhoto(openAlbum(), 2);
		pager.getRootView().findViewById(R.id.ivComment).performClick();
		View comments = shown("FtComments").getView();
		// btnFooterThird on FtComments opens FtLeaveComment.
		comments.findViewById(R.id.btnFooterThird).performClick();
		View leave = shown("FtLeaveComment").getView();
		((TextView) leave.findViewById(R.id.etComment)).setText("What a view");
		leave.findViewById(R.id.btnPost).performClick();
		// After posting, FtComments is shown again and its list is read afresh.
		ListView list = list(shown("FtComments"));
		Server.waitFor(() -> rows(list).getCount() == 1);
		assertEquals("What a view", ((Comment) rows(list).getItem(0)).getComment());
		JsonObject c = backend.state.find("comments", "comment", "What a view");
		assertEquals("photo", State.str(c, "comment_loc"));
		// The comment is stored against photo 33, the one the pager showed when ivComment was
		// tapped.
		assertEquals(33, State.num(c, "loc_id"));

		// The next photo has no comments; Like likes it.
		home.onBackPressed();
		// The pager is looked up again from the shown FtPhotos instead of reusing the earlier
		// reference.
		pager = (ViewPager) shown("FtPhotos").getView().findViewById(R.id.vpMedia);
		pager.getRootView().findViewById(R.id.ivNext).performClick();
		// Clearing calls first means the wait below passes only once this FtComments has asked for
		// comments, so the empty list is a loaded result rather than the starting state.
		backend.calls.clear();
		pager.getRootView().findViewById(R.id.ivComment).performClick();
		Fragment other = shown("FtComments");
		Server.waitFor(() -> backend.calls.contains("get_comments"));
		TextView like = (TextView) other.getView().findViewById(R.id.btnFooterFirst);
		like.performClick();
		// The Like button reads unlike once the like has been stored.
		Server.waitFor(() -> like.getText().toString().equals(home.getString(R.string.unlike)));
		assertEquals(0, rows(list(other)).getCount());
		JsonObject l = backend.state.find("likes", "like_loc", "photo");
		// The like belongs to photo 32 and user 1, alice.
		assertEquals(32, State.num(l, "loc_id"));
		assertEquals(1, State.num(l, "user_id"));
	}
}
