/*
 * Robolectric tests of the status feed inside Home: the list, pull to refresh and paging, posting
 * text and pictures, likes, photo and video rows, and comments. Each test starts a fresh backend
 * and often edits its tables through state before Home opens. It then drives views found in the
 * fragment shown in fragment_container. Helpers find rows by feed_id rather than by position,
 * since new posts go to the top. They bind fresh or recycled row views through the adapter's
 * getView to check that a reused view drops what its previous row showed.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaviria.app.adapter.MediaPagerAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.pojo.Comment;
import com.quaviria.app.pojo.StatusFeed;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The status feed, posting, likes, photos, videos and comments. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
	}

	/**
	 * The fragment currently in Home's container, where Utils.addFragment and replaceFragment put
	 * each screen.
	 */
	private static Fragment shown(Home home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static View view(Home home, int id) {
		// Searches only the shown screen, so ids that several screens share, such as lvList or
		// btnFooterFirst, resolve to the current one.
		return shown(home).getView().findViewById(id);
	}

	private static InfiniteScrollListView list(Home home) {
		return (InfiniteScrollListView) view(home, R.id.lvList);
	}

	/** The rows of the list screen showing (FtStatusFeed or FtComments). */
	private static InfiniteScrollListAdapter rows(Home home) {
		// A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so it
		// is unwrapped to reach the InfiniteScrollListAdapter.
		ListAdapter a = list(home).getRefreshableView().getAdapter();
		return (InfiniteScrollListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/**
	 * Returns the index of the StatusFeed with that feed_id, skipping rows of other kinds such as
	 * comments, or -1 when no row matches.
	 */
	private static int position(InfiniteScrollListAdapter rows, int feedId) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof StatusFeed && ((StatusFeed) rows.getItem(i)).getFeed_id() == feedId) {
				return i;
			}
		}
		return -1;
	}

	private static StatusFeed item(InfiniteScrollListAdapter rows, int feedId) {
		return (StatusFeed) rows.getItem(position(rows, feedId));
	}

	/** A fresh view of the row at that position, as the list binds it. */
	private static View row(Home home, int position) {
		// A null convertView makes the adapter inflate a new view, so nothing from another row can
		// be left in it.
		return rows(home).getView(position, null, list(home).getRefreshableView());
	}

	private static View feedRow(Home home, int feedId) {
		return row(home, position(rows(home), feedId));
	}

	/** Home signed in as alice, its feed's first page loaded. */
	private static Home openFeed() throws Exception {
		Server.signIn("alice");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Server.waitFor(() -> shown(home) instanceof FtStatusFeed && rows(home).getCount() > 0);
		Server.settle();
		return home;
	}

	/** Opens the comments of a feed row with its Comment button. */
	private static InfiniteScrollListAdapter openComments(Home home, int feedId, int count) throws Exception {
		// count is the number of rows to wait for: the post itself as row 0 plus its comments, so
		// openComments(home, 18, 3) expects the post and two comments.
		feedRow(home, feedId).findViewById(R.id.btnComment).performClick();
		Server.waitFor(() -> shown(home) instanceof FtComments && rows(home).getCount() == count);
		return rows(home);
	}

	/**
	 * Both posting screens and the comment screen use etComment and btnPost, so one helper serves
	 * all of them.
	 */
	private static void type(Home home, String text) {
		((EditText) view(home, R.id.etComment)).setText(text);
		view(home, R.id.btnPost).performClick();
	}

	/**
	 * On the posting screen that the button opens: a rejected post, then a failed one, the user
	 * going Back before each answer comes. The answer (the backend's answer number `times` to the
	 * action, or its failure) then comes to the screen that was left, and nothing shows. Ends on
	 * that screen opened again.
	 */
	private void leaveBeforeAnswers(Home home, int button, Class<?> screen, String action, int times) throws Exception {
		// Pass one sends a blank text for the backend to reject; pass two queues a failure for the
		// action before sending.
		for (boolean fail : new boolean[] { false, true }) {
			if (fail) {
				backend.failNext.add(action);
			}
			type(home, fail ? "Sent" : " ");
			home.onBackPressed();
			// On the failing pass the same count is awaited again, so an emptied failNext is what
			// shows the failure has been served.
			Server.waitFor(() -> backend.failNext.isEmpty() && Collections.frequency(backend.calls, action) == times);
			Server.settle();
			assertNull(Server.popup(home));
			view(home, button).performClick();
			Server.waitFor(() -> screen.isInstance(shown(home)));
		}
	}

	/**
	 * Presses OK on the dialog under the FtPopup tag, which closes the popup.
	 */
	private static void answerPopup(Home home) {
		Server.popup(home);
		((android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FtPopup")).getView()
				.findViewById(R.id.dialogOk).performClick();
	}

	private static void scrollToEnd(Home home) {
		ListView lv = list(home).getRefreshableView();
		// Reports the last row as visible to the adapter's scroll listener, and that is what
		// requests the next page.
		rows(home).onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
	}

	@Test
	public void feed() throws Exception {
		Home home = openFeed();
		InfiniteScrollListAdapter rows = rows(home);
		// One page holds 15 rows, and feed 18 is the newest, so it comes first.
		assertEquals(15, rows.getCount());
		assertEquals(18, ((StatusFeed) rows.getItem(0)).getFeed_id());
		assertEquals("Alice Walker", ((TextView) row(home, 0).findViewById(R.id.tvListTitle)).getText().toString());
		assertEquals("is 5 years in recovery today", ((TextView) feedRow(home, 16).findViewById(R.id.tvListSubTitle)).getText().toString());

		// A copy of status 1 with id 19 and the current time becomes the newest post.
		JsonObject bobs = backend.state.find("statuses", "feed_id", 1).deepCopy();
		bobs.addProperty("feed_id", 19);
		bobs.addProperty("ctime", State.now());
		backend.state.table("statuses").add(bobs);
		Server.pullDown(list(home));
		Server.waitFor(() -> ((StatusFeed) rows.getItem(0)).getFeed_id() == 19);
		// Pulling down reloads the first page, so the list keeps 15 rows while 19 now leads.
		assertEquals(15, rows.getCount());

		backend.failNext.add("get_newsfeed"); // page 2 fails once, then loads on the next scroll
		scrollToEnd(home);
		Server.waitFor(() -> home.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		scrollToEnd(home);
		// The retried second page adds the remaining 4 statuses: 15 + 4 = 19.
		Server.waitFor(() -> rows.getCount() == 19);
		// With every status loaded, one more scroll to the end must send no request.
		int calls = backend.calls.size();
		scrollToEnd(home);
		Server.waitFor(() -> true);
		assertEquals(calls, backend.calls.size());
	}

	@Test
	public void welcome() throws Exception {
		// With the statuses table empty, Home shows FtWelcome instead of the feed.
		backend.state.table("statuses").clear();
		Server.signIn("dave");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Server.waitFor(() -> shown(home) instanceof FtWelcome);
		view(home, R.id.btnUpdateStatus).performClick();
		Server.waitFor(() -> shown(home) instanceof FtUpdateStatus);
	}

	@Test
	public void postStatus() throws Exception {
		Home home = openFeed();
		view(home, R.id.btnFooterFirst).performClick();
		Server.waitFor(() -> shown(home) instanceof FtUpdateStatus);

		// A blank status comes back as the invalid_status_feed popup, and after OK no popup is
		// left.
		type(home, " ");
		Server.waitFor(() -> Server.popup(home) != null);
		assertEquals(home.getString(R.string.invalid_status_feed), Server.popup(home));
		answerPopup(home);
		assertNull(Server.popup(home));

		// times is 2 because the blank post above was already update_status call 1.
		leaveBeforeAnswers(home, R.id.btnFooterFirst, FtUpdateStatus.class, "update_status", 2);
		type(home, "Day 100 today.");
		Server.waitFor(() -> shown(home) instanceof FtStatusFeed && "Day 100 today.".equals(((StatusFeed) rows(home).getItem(0)).getData()));
		// The stored status belongs to alice, user 1.
		assertEquals(1, State.num(backend.state.find("statuses", "data", "Day 100 today."), "user_id"));
	}

	@Test
	public void sharePicture() throws Exception {
		Home home = openFeed();
		// The third footer button starts a chooser for a result; the test answers it with a 40x30
		// PNG written to the cache folder.
		view(home, R.id.btnFooterThird).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File png = new File(home.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Server.waitFor(() -> shown(home) instanceof FtSharePicture);

		type(home, "View from the lake");
		Server.waitFor(() -> shown(home) instanceof FtStatusFeed && "View from the lake".equals(((StatusFeed) rows(home).getItem(0)).getData()));
		StatusFeed posted = (StatusFeed) rows(home).getItem(0);
		// The posted row's photo id leads to a media record whose full URL is the row's
		// status_photo. That URL's last segment names a stored upload file, and the media's album
		// has type status.
		JsonObject media = backend.state.find("media", "media_id", posted.getStatus_photo_media_id());
		assertEquals(posted.getStatus_photo(), State.str(media, "full_pic_url"));
		assertNotNull(backend.state.file(posted.getStatus_photo().replaceAll(".*/", "")));
		assertEquals("status", State.str(backend.state.find("albums", "album_id", State.num(media, "album_id")), "album_type"));
		assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.ivStatusImg).getVisibility());
	}

	@Test
	public void like() throws Exception {
		Home home = openFeed();
		feedRow(home, 17).findViewById(R.id.btnLike).performClick();
		// Feed 17 starts with one like. Liking raises it to 2 and turns the label to Unlike, and a
		// second tap undoes both.
		Server.waitFor(() -> item(rows(home), 17).getLikes_count() == 2);
		assertEquals(home.getString(R.string.unlike), ((TextView) feedRow(home, 17).findViewById(R.id.btnLike)).getText().toString());

		feedRow(home, 17).findViewById(R.id.btnLike).performClick();
		Server.waitFor(() -> item(rows(home), 17).getLikes_count() == 1);
		assertEquals(home.getString(R.string.like), ((TextView) feedRow(home, 17).findViewById(R.id.btnLike)).getText().toString());

		// Feed 12 bound into feed 17's used view must hide llCount, so no counts from feed 17
		// linger.
		View recycled = rows(home).getView(position(rows(home), 12), feedRow(home, 17), list(home).getRefreshableView());
		assertEquals(View.GONE, recycled.findViewById(R.id.llCount).getVisibility());
	}

	@Test
	public void viewPhoto() throws Exception {
		Home home = openFeed();
		// Tapping the status image opens FtPhotos, paging over the post's single photo, media 100.
		feedRow(home, 17).findViewById(R.id.ivStatusImg).performClick();
		Server.waitFor(() -> shown(home) instanceof FtPhotos);
		MediaPagerAdapter pager = (MediaPagerAdapter) ((ViewPager) view(home, R.id.vpMedia)).getAdapter();
		assertEquals(1, pager.getCount());
		assertEquals(100, pager.getItem(0).getMedia_id());
		assertEquals("photos/bob-sunrise.jpg", pager.getItem(0).getFull_pic_url());
	}

	@Test
	public void linkedVideo() throws Exception {
		// Feed 17 gets a link that is neither a YouTube nor a Vimeo video, while feed 15 already
		// carries one that plays as a YouTube embed.
		backend.state.find("statuses", "feed_id", 17).addProperty("status_video", "https://example.org/sunrise.mp4");
		Home home = openFeed();
		feedRow(home, 15).findViewById(R.id.ivStatusImg).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(LandscapeVideoActivy.class.getName(), play.getComponent().getClassName());
		LandscapeVideoActivy video = Robolectric.buildActivity(LandscapeVideoActivy.class, play).setup().get();
		// The player screen locks itself to landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		assertEquals("https://www.youtube.com/embed/Qx7bW3kLpZ0", shadowOf((WebView) video.findViewById(R.id.wvVideo)).getLastLoadedUrl());

		// In the video row's recycled view, a recovery row's coin neither shows nor plays that video,
		// nor does its name open that row's profile.
		View recovery = rows(home).getView(position(rows(home), 16), feedRow(home, 15), list(home).getRefreshableView());
		assertEquals(0, Server.image(recovery, R.id.ivStatusImg));
		recovery.findViewById(R.id.ivStatusImg).performClick();
		recovery.findViewById(R.id.tvListTitle).performClick();
		Server.waitFor(() -> true);
		// Neither tap starts an activity or changes the screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(shown(home) instanceof FtStatusFeed);

		// A link that is no YouTube or Vimeo video leaves the status photo shown, in the feed and over
		// its comments, and a tap on it plays no earlier row's video.
		View photo = rows(home).getView(position(rows(home), 17), feedRow(home, 15), list(home).getRefreshableView());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.ivStatusImg).getVisibility());
		photo.findViewById(R.id.ivStatusImg).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		// count 1: the post alone, as feed 17 has no comments yet.
		openComments(home, 17, 1);
		assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.ivStatusImg).getVisibility());
	}

	/** A blog row in a discussion row's recycled view: its photo shows, the discussion line and links do not. */
	@Test
	public void blogRow() throws Exception {
		// A copy of feed 17, typed BLOG and given id 19, so it heads the feed.
		JsonObject blog = backend.state.find("statuses", "feed_id", 17).deepCopy();
		blog.addProperty("feed_id", 19);
		blog.addProperty("type", "BLOG");
		backend.state.table("statuses").add(blog);
		Home home = openFeed();
		// Feed 13, a discussion row, supplies the view that is reused.
		View recycled = rows(home).getView(position(rows(home), 19), feedRow(home, 13), list(home).getRefreshableView());
		assertEquals(View.GONE, recycled.findViewById(R.id.tvDiscussion).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.ivStatusImg).getVisibility());
		// Tapping the title opens nothing, and the feed stays shown.
		recycled.findViewById(R.id.tvListTitle).performClick();
		Server.waitFor(() -> true);
		assertTrue(shown(home) instanceof FtStatusFeed);
	}

	@Test
	public void comments() throws Exception {
		for (int i = 0; i < 14; i++) { // 16 comments: one more than a page
			JsonObject older = backend.state.find("comments", "comment_id", 1).deepCopy();
			older.addProperty("comment_id", 10 + i);
			older.addProperty("ctime", 1717600000 + i);
			backend.state.table("comments").add(older);
		}
		Home home = openFeed();
		// 2 stored comments plus 14 copies make 16, of which the first page shows 15 under the
		// post: 16 rows.
		InfiniteScrollListAdapter comments = openComments(home, 18, 16);
		assertEquals(18, ((StatusFeed) comments.getItem(0)).getFeed_id());
		assertEquals("Thanks, Bob!", ((Comment) comments.getItem(1)).getComment());
		assertEquals("Bob Stone", ((TextView) row(home, 2).findViewById(R.id.tvListTitle)).getText().toString());

		Server.settle();
		scrollToEnd(home);
		Server.waitFor(() -> comments.getCount() == 17);
		// Comment 10 has the smallest ctime of the copies and is the one left for page two.
		assertEquals(10, ((Comment) comments.getItem(16)).getComment_id());

		home.onBackPressed();
		Server.waitFor(() -> shown(home) instanceof FtStatusFeed);
		openComments(home, 14, 1); // a post with pictures
		Bundle saved = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(home, saved); // as when the app goes to the background
		// writeBundle throws if any saved value cannot be parcelled, so the test passes by not
		// throwing.
		Parcel.obtain().writeBundle(saved);
	}

	@Test
	public void likeFromComments() throws Exception {
		Home home = openFeed();
		InfiniteScrollListAdapter feed = rows(home);
		openComments(home, 17, 1);
		// In FtComments the first footer button likes the post, and the feed adapter's item for 17
		// changes with it.
		view(home, R.id.btnFooterFirst).performClick();
		Server.waitFor(() -> item(feed, 17).getLikes_count() == 2);
		assertTrue(item(feed, 17).isLiked());
		assertEquals(home.getString(R.string.unlike), ((TextView) view(home, R.id.btnFooterFirst)).getText().toString());

		view(home, R.id.btnFooterThird).performClick();
		Server.waitFor(() -> shown(home) instanceof FtLeaveComment);
		home.onBackPressed();
		Server.waitFor(() -> shown(home) instanceof FtComments);
		// Back on FtComments after leaving FtLeaveComment, the label still reads Unlike.
		assertEquals(home.getString(R.string.unlike), ((TextView) view(home, R.id.btnFooterFirst)).getText().toString());
	}

	@Test
	public void leaveComment() throws Exception {
		Home home = openFeed();
		InfiniteScrollListAdapter feed = rows(home);
		openComments(home, 17, 1);
		view(home, R.id.btnFooterThird).performClick();
		Server.waitFor(() -> shown(home) instanceof FtLeaveComment);
		// times is 1 because no add_comment was sent before.
		leaveBeforeAnswers(home, R.id.btnFooterThird, FtLeaveComment.class, "add_comment", 1);
		type(home, "What a view.");
		Server.waitFor(() -> shown(home) instanceof FtComments && rows(home).getCount() == 2);
		assertEquals("What a view.", ((Comment) rows(home).getItem(1)).getComment());
		// The feed's item for 17 now counts the new comment.
		assertEquals(1, item(feed, 17).getComments_count());
	}

	/** A comment in the recycled view of a post with pictures shows none of them. */
	@Test
	public void commentOnPictures() throws Exception {
		// Moving comment 1 onto feed 14, a post with pictures, gives that post one comment: 2
		// rows.
		backend.state.find("comments", "comment_id", 1).addProperty("loc_id", 14);
		Home home = openFeed();
		openComments(home, 14, 2);
		// Row 1, a comment, bound into the post row's view must hide llPics.
		View recycled = rows(home).getView(1, row(home, 0), list(home).getRefreshableView());
		assertEquals(View.GONE, recycled.findViewById(R.id.llPics).getVisibility());
	}

	@Test
	public void deleteComment() throws Exception {
		Home home = openFeed();
		openComments(home, 18, 3);
		// Delete is hidden on row 2's comment and offered on row 1's.
		assertEquals(View.GONE, row(home, 2).findViewById(R.id.tvDelete).getVisibility());
		row(home, 1).findViewById(R.id.tvDelete).performClick();
		assertEquals(home.getString(R.string.are_you_sure), Server.popup(home));
		answerPopup(home);
		// After OK, comment 2 leaves the backend and its row leaves the list, which keeps the post
		// and one comment.
		Server.waitFor(() -> rows(home).getCount() == 2);
		assertEquals("Glad you are here.", ((Comment) rows(home).getItem(1)).getComment());
		assertNull(backend.state.find("comments", "comment_id", 2));

		home.onBackPressed();
		// Back in the feed, feed 18's comment count has dropped to 1.
		Server.waitFor(() -> shown(home) instanceof FtStatusFeed && item(rows(home), 18).getComments_count() == 1);
	}

	/** Photo comments: their own list, and Delete (sent as a "status" comment) still removes them. */
	@Test
	public void commentOnPhoto() throws Exception {
		Home home = openFeed();
		feedRow(home, 17).findViewById(R.id.ivStatusImg).performClick();
		Server.waitFor(() -> shown(home) instanceof FtPhotos);
		view(home, R.id.ivComment).performClick();
		Server.waitFor(() -> shown(home) instanceof FtComments);
		view(home, R.id.btnFooterThird).performClick();
		Server.waitFor(() -> shown(home) instanceof FtLeaveComment);
		type(home, "Lovely light.");
		Server.waitFor(() -> shown(home) instanceof FtComments && rows(home).getCount() == 1);
		// The comment is stored with comment_loc "photo", apart from the post's own comments.
		assertEquals("photo", State.str(backend.state.find("comments", "comment", "Lovely light."), "comment_loc"));

		// The photo's only comment is row 0, and deleting it empties both the list and the table.
		row(home, 0).findViewById(R.id.tvDelete).performClick();
		answerPopup(home);
		Server.waitFor(() -> rows(home).getCount() == 0);
		assertNull(backend.state.find("comments", "comment", "Lovely light."));
	}
}
