/*
 * Robolectric tests of the account screens, run against the backend that Server.fresh() creates
 * anew for each test. Each test drives an activity through its fields; type sets the text and,
 * when asked, sends Enter on the last field, which is what submits each form here. Results are
 * read from the activity started next, the preferences in MyApplication.sp, the popup text and
 * backend.calls. The size of backend.calls tells input refused on the device from input refused by
 * the backend.
 */
package com.quaviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quaviria.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log in, resume a session, reset a password, register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Replaced in setUp, so its calls hold only the current test's requests.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Server.fresh();
	}

	private static void type(Activity a, int id, String text, boolean enter) {
		EditText field = (EditText) a.findViewById(id);
		field.setText(text);
		if (enter) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		}
	}

	private static MainActivity logIn(String email, String password) {
		// setup() drives the activity through create, start and resume, so its views exist before
		// anything is typed.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(a, R.id.etEmail, email, false);
		type(a, R.id.etPassword, password, true);
		return a;
	}

	@Test
	public void logIn() throws Exception {
		MainActivity a = logIn("alice@example.com", "alice123");
		// Login answers asynchronously, so the test waits until Home has been started before it
		// reads the stored session.
		Server.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// alice is user 1 in the fresh backend, and her id, email, name, token and fellowship land
		// in preferences.
		assertEquals(1, MyApplication.sp.getInt("USERID", 0));
		assertEquals("alice@example.com", MyApplication.sp.getString("EMAIL", ""));
		assertEquals("alice", MyApplication.sp.getString("USERNAME", ""));
		assertEquals("token-alice", MyApplication.sp.getString("USERTOKEN", ""));
		assertEquals("AA", MyApplication.sp.getString("FELLOWSHIP", ""));
	}

	@Test
	public void logInRejectsWrongPasswordAndShortInput() throws Exception {
		MainActivity a = logIn("alice@example.com", "wrong-password");
		Server.waitFor(() -> Server.popup(a) != null);
		assertEquals(a.getString(R.string.error_account), Server.popup(a));
		assertEquals("", MyApplication.sp.getString("USERTOKEN", ""));

		// An empty email and a three-character password are refused locally: both messages are
		// joined in one popup and no request goes out, so calls still holds only the first login.
		MainActivity b = logIn("", "abc");
		assertEquals(b.getString(R.string.error_email) + b.getString(R.string.error_password), Server.popup(b));
		assertEquals(1, backend.calls.size());
	}

	@Test
	public void resumeSession() throws Exception {
		// With a stored session, MainActivity opens Home and finishes without waiting for input.
		Server.signIn("alice");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private static String forgot(String name) throws Exception {
		Forgot a = Robolectric.buildActivity(Forgot.class).setup().get();
		type(a, R.id.etEmail, name, true);
		Server.waitFor(() -> Server.popup(a) != null);
		return Server.popup(a);
	}

	@Test
	public void resetPassword() throws Exception {
		// Built without setup only to read string resources.
		Activity a = Robolectric.buildActivity(Forgot.class).get();
		assertEquals(a.getString(R.string.success_forgot), forgot("bob"));
		assertEquals(a.getString(R.string.error_wrong_member_name), forgot("nobody"));
		// A one-letter name is refused before sending, so only "bob" and "nobody" reach the
		// backend, which gives 2 calls.
		assertEquals(a.getString(R.string.error_member_name), forgot("b"));
		assertEquals(2, backend.calls.size());
	}

	private static String register(String name, String email) throws Exception {
		Register a = Robolectric.buildActivity(Register.class).setup().get();
		type(a, R.id.etUsername, name, false);
		type(a, R.id.etEmail, email, false);
		type(a, R.id.etPassword, "secret1", true);
		Server.waitFor(() -> Server.popup(a) != null);
		return Server.popup(a);
	}

	@Test
	public void register() throws Exception {
		Activity a = Robolectric.buildActivity(Register.class).get();
		assertEquals(a.getString(R.string.success_register), register("erin", "erin@example.com"));
		// The new account works at once: erin logs in with the password just registered.
		MainActivity login = logIn("erin@example.com", "secret1");
		Server.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("erin", MyApplication.sp.getString("USERNAME", ""));

		// bob already exists, so registering that name fails even with an unused email.
		assertEquals(a.getString(R.string.error_register), register("bob", "other@example.com"));

		Register r = Robolectric.buildActivity(Register.class).setup().get();
		type(r, R.id.etEmail, "x@example.com", false);
		type(r, R.id.etPassword, "abc", true);
		// The text is compared literally, one line for the empty member name and one for the
		// three-character password.
		assertEquals("Please enter your member name or email.\nYour password must have at least 4 characters.", Server.popup(r));
	}
}
