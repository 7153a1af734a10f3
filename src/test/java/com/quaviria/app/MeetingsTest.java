/*
 * Robolectric tests of finding meetings: the search form with fellowship, day, time range and
 * city; result lists with paging and "No results"; the map whose markers reload after the camera
 * moves; meeting details; directions; and check-in. setUp fixes the last known GPS location at
 * 39.80, -89.64, so nearby searches and the start of the directions repeat exactly. It also signs
 * in alice and starts one Home. Helpers wait until the expected fragment is in fragment_container,
 * because screens load asynchronously.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListAdapter;
import com.quaviria.app.infiniteScrollView.InfiniteScrollListView;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.pojo.Meeting;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Search meetings, list, map, details, directions, check in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
	private Backend backend;
	/**
	 * Kept so mapMeetings can recreate the activity; home is reassigned afterwards.
	 */
	private ActivityController<Home> app;
	private Home home;

	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.80);
		fix.setLongitude(-89.64);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Server.signIn("alice");
		app = Robolectric.buildActivity(Home.class).setup();
		home = app.get();
	}

	/**
	 * The cast holds because the wait has already checked the type with isInstance.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T shown(Class<T> type) throws Exception {
		Server.waitFor(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
		return (T) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Menu row 9, the search form. */
	private View form() throws Exception {
		ListView menu = (ListView) home.findViewById(R.id.lvMenu);
		menu.performItemClick(menu.getAdapter().getView(9, null, menu), 9, 9);
		return shown(FtFindMeetings.class).getView();
	}

	private static void select(Spinner spinner, String value) throws Exception {
		// The spinner may fill after the form shows, so the match is retried; returning false
		// keeps waiting.
		Server.waitFor(() -> {
			for (int i = 0; i < spinner.getCount(); i++) {
				if (((Info) spinner.getItemAtPosition(i)).getValue().equals(value)) {
					spinner.setSelection(i);
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Takes a 24-hour time; for example 19 and 0 appear as 07:00 PM in the result line.
	 */
	private void pickTime(View form, int field, int hour, int minute) {
		form.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = home.getSupportFragmentManager().findFragmentByTag("FtTmPckr").getView();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.findViewById(R.id.dialogOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Fragment f) {
		return ((InfiniteScrollListView) f.getView().findViewById(R.id.lvList)).getRefreshableView();
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Counts only Meeting items, skipping headers and footers.
			if (lv.getAdapter().getItem(i) instanceof Meeting) {
				names.add(((Meeting) lv.getAdapter().getItem(i)).getMeeting_name());
			}
		}
		return names;
	}

	/** The list shows "No results" once. */
	private static boolean showsNoResult(ListView lv) {
		// Counting rather than stopping at the first match makes a duplicate message fail.
		ListAdapter a = lv.getAdapter();
		int shown = 0;
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals("No results")) {
				shown++;
			}
		}
		return shown == 1;
	}

	/** The list of meetings near the device, from the form's List button. */
	private ListView nearMe() throws Exception {
		form().findViewById(R.id.btnListMeetings).performClick();
		ListView lv = list(shown(FtMeetingsList.class));
		Server.waitFor(() -> !names(lv).isEmpty());
		return lv;
	}

	private FtMeetingDetails details() throws Exception {
		ListView lv = nearMe();
		// The first data row follows the header views; its llListRow carries the click.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.llListRow).performClick();
		return shown(FtMeetingDetails.class);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * With "12:15 AM" in the field, opening the picker and pressing OK unchanged writes "00:15
	 * AM". AA on Monday from 19:00 to 20:30 in Springfield then finds one meeting.
	 */
	@Test
	public void searchMeetings() throws Exception {
		View form = form();
		((EditText) form.findViewById(R.id.etFromTime)).setText("12:15 AM");
		form.findViewById(R.id.etFromTime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.getSupportFragmentManager().findFragmentByTag("FtTmPckr").getView().findViewById(R.id.dialogOk).performClick();
		assertEquals("00:15 AM", ((EditText) form.findViewById(R.id.etFromTime)).getText().toString());
		select((Spinner) form.findViewById(R.id.spFellowships), "AA");
		select((Spinner) form.findViewById(R.id.spDays), "Monday");
		pickTime(form, R.id.etFromTime, 19, 0);
		pickTime(form, R.id.etToTime, 20, 30);
		((EditText) form.findViewById(R.id.etCity)).setText("Springfield");
		form.findViewById(R.id.btnListMeetings).performClick();

		FtMeetingsList results = shown(FtMeetingsList.class);
		assertEquals("Now showing results: AA on Monday 07:00 PM between 08:30 PM in Springfield", text(results, R.id.etResult));
		Server.waitFor(() -> !names(list(results)).isEmpty());
		assertEquals(Arrays.asList("Monday Night Step"), names(list(results)));
	}

	/**
	 * Near the fixed location, four meetings come back in order. After a search for a city with no
	 * meetings, exactly one "No results" row shows and no meeting names.
	 */
	@Test
	public void listMeetings() throws Exception {
		backend.state.find("meetings", "meeting_name", "Monday Night Step").addProperty("thumbnail", "photos/hall.jpg");
		ListView lv = nearMe();
		assertEquals(Arrays.asList("Monday Night Step", "Wednesday Step", "Early Birds", "Monday Evening GA"), names(lv));
		int first = lv.getHeaderViewsCount();
		// Reuses the first row's view, which has the photo, for the next meeting, which has none,
		// so that row must fall back to the placeholder.
		View recycled = lv.getAdapter().getView(first + 1, lv.getAdapter().getView(first, null, lv), lv);
		assertEquals(R.drawable.icon_place_holder, Server.image(recycled, R.id.ivListImg));
		assertTrue(backend.calls.contains("get_meetings"));

		home.onBackPressed();
		View form = shown(FtFindMeetings.class).getView();
		((EditText) form.findViewById(R.id.etCity)).setText("Atlantis");
		form.findViewById(R.id.btnListMeetings).performClick();
		ListView none = list(shown(FtMeetingsList.class));
		Server.waitFor(() -> showsNoResult(none));
		Server.settle();
		assertTrue(showsNoResult(none));
		assertEquals(0, names(none).size());
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	/**
	 * After the activity is recreated, the map screen keeps its result text and shows two markers.
	 * Moving the camera and then holding a touch for 600 ms replaces them with a single marker.
	 * Tapping that marker's info window lists that location's meetings.
	 */
	@Test
	public void mapMeetings() throws Exception {
		form().findViewById(R.id.btnMeetingsMap).performClick();
		String shows = text(shown(FtMeetingsMap.class), R.id.etResult);
		home = app.recreate().get(); // the screen restored from saved state
		FtMeetingsMap screen = shown(FtMeetingsMap.class);
		assertEquals(shows, text(screen, R.id.etResult));
		Server.waitFor(() -> screen.mapFragment != null && screen.mapFragment.getMap().getMarkers().size() == 2);
		GoogleMap map = screen.mapFragment.getMap();
		assertEquals(Arrays.asList("First Church Hall", "Community Center"), titles(map));

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.88, -87.62), 9));
		long down = SystemClock.uptimeMillis();
		screen.mapFragment.mTouchView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		screen.mapFragment.mTouchView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		Server.waitFor(() -> titles(map).equals(Arrays.asList("Lakeside Hall")));

		map.clickInfoWindow(map.getMarkers().get(0));
		ListView lv = list(shown(FtMeetingsList.class));
		Server.waitFor(() -> !names(lv).isEmpty());
		assertEquals(Arrays.asList("Lakeside Monday"), names(lv));
		assertTrue(backend.calls.contains("get_meetings_for_location"));
	}

	@Test
	public void meetingDetails() throws Exception {
		for (int i = 0; i < 15; i++) { // 19 meetings near: more than a page
			// Copies the fourth row 15 times: 4 + 15 = 19 meetings nearby.
			JsonObject m = backend.state.table("meetings").get(3).deepCopy();
			m.addProperty("meeting_name", "Evening " + i);
			backend.state.table("meetings").add(m);
		}
		FtMeetingDetails d = details();
		assertEquals("Monday Night Step", text(d, R.id.tvMeetingTitle));
		assertEquals("Monday 07:30 PM", text(d, R.id.tvMeetingTime));
		assertEquals("AA", text(d, R.id.tvFellowship));
		assertEquals("Springfield, IL 62701\n12 Main St", text(d, R.id.tvMeetingAddress));
		Marker marker = d.mapFragment.getMap().getMarkers().get(0);
		assertEquals("First Church Hall", marker.getTitle());
		assertEquals(39.8017, marker.getPosition().latitude, 1e-4);
		assertEquals(-89.6436, marker.getPosition().longitude, 1e-4);

		home.onBackPressed();
		FtMeetingsList back = shown(FtMeetingsList.class);
		Server.waitFor(() -> back.getView() != null);
		Server.settle();
		ListView lv = list(back);
		((InfiniteScrollListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		Server.waitFor(() -> names(lv).size() == 19);
	}

	/**
	 * saddr is the device fix, where 39.80 prints as 39.8, and daddr is the meeting's own
	 * coordinates.
	 */
	@Test
	public void getDirections() throws Exception {
		details().getView().findViewById(R.id.tvGetDirection).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://maps.google.com/maps?saddr=39.8,-89.64&daddr=39.8017,-89.6436&hl=en", intent.getDataString());
	}

	/**
	 * The first check-in shows the success popup and stores one row for location 1. Once the
	 * meetings at that location are removed, a second try shows the error popup and adds no row.
	 */
	@Test
	public void checkIn() throws Exception {
		View checkIn = details().getView().findViewById(R.id.btnCheckIn);
		checkIn.performClick();
		Server.waitFor(() -> Server.popup(home) != null);
		assertEquals(home.getString(R.string.checkin_success), Server.popup(home));
		List<JsonObject> rows = backend.state.all("checkins", "user_id", 1);
		assertEquals(1, rows.size());
		assertEquals("1", State.str(rows.get(0), "location_id"));

		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FtPopup")).dismiss();
		backend.state.table("meetings").removeIf(m -> State.str(m, "location_id").equals("1"));
		checkIn.performClick();
		Server.waitFor(() -> Server.popup(home) != null);
		assertEquals(home.getString(R.string.checkin_error), Server.popup(home));
		assertEquals(1, backend.state.table("checkins").size());
	}
}
