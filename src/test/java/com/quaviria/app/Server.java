package com.quaviria.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.quaviria.backend.Backend;
import com.quaviria.backend.State;

import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in on the port that api.url names, a signed-in member, waiting. */
public final class Server {
	private static Backend backend;

	/** The running backend, back at its seed state. */
	public static synchronized Backend fresh() throws Exception {
		if (backend == null) {
			String url = System.getProperty("api.url");
			backend = new Backend(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
		}
		backend.state.reset();
		backend.calls.clear();
		backend.failNext.clear();
		return backend;
	}

	/** Stores the session that a login by this seeded member would store. */
	public static void signIn(String username) {
		JsonObject m = backend.state.find("members", "username", username);
		SharedPreferences.Editor et = MyApplication.sp.edit();
		et.putInt("USERID", State.num(m, "user_id"));
		et.putString("EMAIL", State.str(m, "email"));
		et.putString("USERNAME", username);
		et.putString("USERTOKEN", State.str(m, "user_token"));
		et.putString("FELLOWSHIP", State.str(m, "primary_fellowship"));
		et.commit();
	}

	/** The text of the popup that the activity shows, or null. */
	public static String popup(FragmentActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("FtPopup");
		return f == null ? null : f.getArguments().getString("text");
	}

	/**
	 * Lets the replies to all that the app has sent so far arrive: a list screen asks for its first
	 * page twice on opening, and a late answer would overwrite what a test did in between.
	 */
	public static void settle() throws InterruptedException {
		int sent;
		do {
			sent = backend.calls.size();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		} while (sent != backend.calls.size());
	}

	/** Pulls the list down and lets go, as a finger does to refresh it. */
	public static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } };
		for (int[] m : moves) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		}
	}

	/** The drawable resource that the image view of that id in the row shows; 0 for none. */
	public static int image(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Runs the main looper until the condition holds (replies from the backend arrive on it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting");
	}
}
