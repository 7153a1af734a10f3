/*
 * Robolectric tests of the Home activity. They cover the side menu opened by button and by swipe,
 * screen changes and the back stack, pressing back twice to exit, log out, push registration
 * against the backend's devices table, push messages that raise notifications and keep a missed
 * count, the fellowship list, and the ad banners. Each test starts from a new backend from
 * Server.fresh with alice signed in. Helpers run the main looper so posted fragment transactions
 * finish before the checks. MyApplication.sp, Utils.PRIMARY_FELLOWSHIP and
 * MessageReceivingService's static fields are shared state that the tests both read and change.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonObject;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.MenuLayout;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Home shell, push registration and messages, log out, Need Help. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Backend from Server.fresh; tests read its state tables and its calls list, which records
	 * endpoint names in the order they were called.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// A new backend for each test keeps rows and calls from an earlier test out; alice is user
		// id 1 in the checks below.
		backend = Server.fresh();
		Server.signIn("alice");
	}

	/**
	 * Runs the main looper first, because fragment transactions are posted; without it the
	 * previous fragment could still be found.
	 */
	private static Fragment shown(Home home) {
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static void menuRow(Home home, int position) {
		ListView menu = (ListView) home.findViewById(R.id.lvMenu);
		// Builds the row's real view from the adapter so the click has a child view; the position
		// doubles as the id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(Home home) {
		return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** A quick horizontal fling across the screen, fed to Home as touches. */
	private static void swipe(Home home, float fromX, float toX) {
		// Three touches 10 ms apart at y 400, with the move halfway; for example 600 to 50 passes
		// through x 325.
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	/**
	 * The button toggles the menu. A right-to-left swipe opens it and a second one leaves it open,
	 * while a left-to-right swipe closes it. Tapping row 0 while the feed is already shown keeps
	 * the menu open. Tapping row 2 closes it and shows alice's profile as one back-stack entry.
	 */
	@Test
	public void sideMenu() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		MenuLayout layout = (MenuLayout) home.findViewById(R.id.lvMenu).getParent();
		home.findViewById(R.id.btnMenu).performClick();
		assertTrue(layout.isMenuShown());
		home.findViewById(R.id.btnMenu).performClick();
		assertFalse(layout.isMenuShown());

		swipe(home, 600, 50);
		assertTrue(layout.isMenuShown());
		swipe(home, 600, 50);
		assertTrue(layout.isMenuShown());
		swipe(home, 50, 600);
		assertFalse(layout.isMenuShown());

		home.findViewById(R.id.btnMenu).performClick();
		menuRow(home, 0);
		assertTrue(layout.isMenuShown());
		assertTrue(shown(home) instanceof FtStatusFeed);
		menuRow(home, 2);
		assertFalse(layout.isMenuShown());
		Fragment profile = shown(home);
		assertTrue(profile instanceof FtProfile);
		assertEquals(1, profile.getArguments().getInt("ProfileID"));
		assertEquals("alice", profile.getArguments().getString("UserName"));
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * From the update-status screen, back returns to the feed with its title, leaving one entry on
	 * the stack. On the root, the first back press only shows a toast. After 2 seconds have passed
	 * the next press counts as a first press again, and only the press after that starts the
	 * launcher home intent.
	 */
	@Test
	public void back() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btnFooterFirst).performClick();
		assertTrue(shown(home) instanceof FtUpdateStatus);
		assertEquals(home.getString(R.string.update_status), title(home));

		home.onBackPressed();
		assertTrue(shown(home) instanceof FtStatusFeed);
		assertEquals(home.getString(R.string.status_feed), title(home));
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

		home.onBackPressed();
		assertEquals(home.getString(R.string.please_click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		// Waiting 2 s lets the earlier press expire, so the next button click starts no activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		home.findViewById(R.id.btnBack).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.btnBack).performClick();
		Intent launcher = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(shown(home) instanceof FtStatusFeed);
	}

	/**
	 * Waits for the registration id first, so that its clearing by log out (row 13) can be seen.
	 * With the token empty, MainActivity stays open and shows the password field.
	 */
	@Test
	public void logOut() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		String regId = home.getString(R.string.registration_id);
		Server.waitFor(() -> !MyApplication.sp.getString(regId, "").isEmpty());
		menuRow(home, 13);
		assertEquals("", MyApplication.sp.getString("USERTOKEN", ""));
		assertEquals("", MyApplication.sp.getString(regId, ""));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.etPassword).isShown());
	}

	/**
	 * An empty default makes an unset key read as "".
	 */
	private static String pref(Context c, int key) {
		return MyApplication.sp.getString(c.getString(key), "");
	}

	/**
	 * The first Home registers and the backend stores a device row with its token and ARN through
	 * one add_amazon_apns call. The second Home makes no apns call. After the GCM id is dropped,
	 * the third Home gets a new id and updates the same row rather than adding one.
	 */
	@Test
	public void pushRegistration() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Server.waitFor(() -> !pref(home, R.string.registration_id).isEmpty());
		String first = pref(home, R.string.registration_id);
		JsonObject device = backend.state.find("devices", "user_id", 1);
		assertEquals(first, State.str(device, "device_token"));
		assertEquals(State.str(device, "deviceARN"), MyApplication.sp.getString("deviceARN", ""));
		assertEquals(Arrays.asList("add_amazon_apns"), apnsCalls());

		Robolectric.buildActivity(Home.class).setup();
		CountDownLatch registered = new CountDownLatch(1);
		// The serial executor runs tasks in order, so once this task has run, any task the second
		// Home queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(registered::countDown);
		assertTrue(registered.await(5, TimeUnit.SECONDS));
		MessageReceivingService.gcm.unregister();
		Home third = Robolectric.buildActivity(Home.class).setup().get();
		Server.waitFor(() -> !pref(third, R.string.registration_id).equals(first));
		assertEquals(Arrays.asList("add_amazon_apns", "update_amazon_apns"), apnsCalls());
		assertEquals(1, backend.state.table("devices").size());
		// The device object was read before the update, and it now holds the new token, so the
		// stored row was changed in place.
		assertEquals(pref(home, R.string.registration_id), State.str(device, "device_token"));
		assertNotEquals(first, State.str(device, "device_token"));
	}

	/**
	 * Keeps only the push-endpoint calls, in call order.
	 */
	private List<String> apnsCalls() {
		List<String> found = new ArrayList<String>();
		for (String call : backend.calls) {
			if (call.contains("amazon_apns")) {
				found.add(call);
			}
		}
		return found;
	}

	/**
	 * With Home paused, each push adds one to the missed count. Each notification is posted with
	 * the count as its id, so the messages get ids 1 and 2, and tapping one opens MainActivity.
	 * Once Home is resumed, a push resets the count to 0 and is posted with id 0.
	 */
	@Test
	public void pushMessage() throws Exception {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Context app = controller.get().getApplicationContext();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String missed = app.getString(R.string.num_of_missed_messages);
		controller.pause();
		MessageReceivingService.baseContext = null; // as when a push starts the process
		for (String alert : new String[] { "Bob sent you a message", "Carol commented" }) {
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
			push.addCategory(app.getPackageName());
			push.putExtra("alert", alert);
			app.sendBroadcast(push);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, MyApplication.sp.getInt(missed, 0));
		// The second message arrives when the count becomes 2, so it carries id 2.
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("Carol commented", shadowOf(n).getContentText());
		assertEquals("Bob sent you a message", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		controller.resume();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Seen"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MyApplication.sp.getInt(missed, 0));
		assertEquals("Seen", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
	}

	/**
	 * A leftover entry is added first; the test expects Home to rebuild the list rather than
	 * append to it, leaving four entries that start with "Any fellowship".
	 */
	@Test
	public void fellowshipList() throws Exception {
		Utils.PRIMARY_FELLOWSHIP.add(new Info("left from an earlier Home", ""));
		Robolectric.buildActivity(Home.class).setup();
		// The leftover entry's value is empty, so the wait can't pass while it is still the last
		// element.
		Server.waitFor(() -> Utils.PRIMARY_FELLOWSHIP.get(Utils.PRIMARY_FELLOWSHIP.size() - 1).getValue().length() > 0);
		List<String> titles = new ArrayList<String>();
		for (Info i : Utils.PRIMARY_FELLOWSHIP) {
			titles.add(i.getTitle());
		}
		assertEquals(Arrays.asList("Any fellowship", "AA", "NA", "GA"), titles);
	}

	/**
	 * The banner's first child is an ad view with a laid-out height. Row 12 shows FtNeedHelp with
	 * its own ad view.
	 */
	@Test
	public void bannerAndNeedHelp() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		LinearLayout banner = (LinearLayout) home.findViewById(R.id.llAdView);
		assertTrue(banner.getChildAt(0) instanceof PublisherAdView);
		assertTrue(banner.getChildAt(0).getHeight() > 0);

		menuRow(home, 12);
		Fragment help = shown(home);
		assertTrue(help instanceof FtNeedHelp);
		assertEquals(home.getString(R.string.need_helpTitle), title(home));
		LinearLayout ad = (LinearLayout) help.getView().findViewById(R.id.llAd);
		assertTrue(ad.getChildAt(0) instanceof PublisherAdView);
	}
}
