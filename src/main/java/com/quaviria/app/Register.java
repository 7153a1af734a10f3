/*
 * Registration activity. onCreate wires the fields, a Volley queue and the title header fragment.
 * ENTER in the password field calls checkRegister, which validates locally and then POSTs the form
 * to the API's register endpoint. The reply is reported through a PopupFragment, and registered is
 * set on success. OK on the popup comes back through onPostiveAnswer, which closes the screen only
 * when registered is true, so error popups leave the form open for another try.
 */
package com.quaviria.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen, reached from the login screen. It posts a member name, email and password;
 * after the thank-you popup it goes back to login.
 */
public class Register extends FragmentActivity implements PopupFragment.IDialogDataPass
{
	private ItrEditText etUsername, etEmail, etPassword;
	private RequestQueue queue;
	private ProgressDialog progressDialog;
	/**
	 * Set only by a success reply. onPostiveAnswer reads it to tell the thank-you popup from an
	 * error popup, since both come back through the same callback.
	 */
	private boolean registered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		etUsername = (ItrEditText) findViewById(R.id.etUsername);
		etEmail = (ItrEditText) findViewById(R.id.etEmail);
		etPassword = (ItrEditText) findViewById(R.id.etPassword);

		// One queue per activity; each register POST goes through it.
		queue = Volley.newRequestQueue(this);

		etPassword.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only ENTER on key-down submits, so the matching key-up does not send twice.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					checkRegister();
				}
				// Returning false leaves the key event unconsumed, so the field's default ENTER
				// handling still runs after checkRegister.
				return false;
			}
		});

		// Add Header to Activity
		FragmentManager fm = getSupportFragmentManager();
		// Adds the back-button header into flHeader under the tag FtHeader, titled with the
		// register string; its back button ends in onBackPressed below.
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("Title", getString(R.string.register));
		FragmentHeader FtHeader = FragmentHeader.newInstance(bundle);
		ft.add(R.id.flHeader, FtHeader, "FtHeader");
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the superclass handles Back, finish closes the screen and the slide animation
		// replaces the default exit transition.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The login screen's checks plus a member name; every failed check is shown in one popup and
	 * nothing is sent.
	 */
	public void checkRegister()
	{
		// Collects the message of each failed check by concatenation, so one popup lists them all;
		// an empty result means every check passed.
		String crashText = "";

		if (etUsername.length() == 0)
		{
			crashText += getString(R.string.error_member_name);
		}
		if (etEmail.length() == 0)
		{
			crashText += getString(R.string.error_email);
		}
		// The password needs at least 4 characters: 3 fails and 4 passes. Member name and email
		// are only checked for being non-empty.
		if (etPassword.getText().length() < 4)
		{
			crashText += getString(R.string.error_password);
		}

		if (crashText.length() > 0)
		{
			showPopup(getString(R.string.error), crashText);
		}
		else
		{
			// A blank modal progress dialog with a custom layout covers the form until either
			// Volley listener dismisses it.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(R.layout.progress_dialog);

			StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "register",
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					dismissProgress();
					try
					{
						// Expects the result inside a "response" object; a body that is not JSON
						// lands in the catch below.
						JSONObject resp = new JSONObject(response).optJSONObject("response");

						// optInt gives 0 for a missing or non-numeric success, so only an explicit
						// 1 counts as registered.
						if (resp.optInt("success") == 1)
						{
							registered = true;
							showPopup(getString(R.string.thank_you), getString(R.string.success_register));
						}
						else
						{
							showPopup(getString(R.string.error), getString(R.string.error_register));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// A reply that is not valid JSON ends in a toast with the parser's message
						// appended, and no popup.
						Toast.makeText(Register.this, getString(R.string.connection_error)+" code: "+e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}

			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Network failures and HTTP error statuses come here. The form stays filled,
					// so the member can send it again.
					dismissProgress();
					Toast.makeText(Register.this, R.string.connection_error, Toast.LENGTH_LONG).show();
				}
			})
			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					// Volley form-encodes these as the POST body, reading the field text when it
					// builds the body.
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", etUsername.getText().toString());
					params.put("email", etEmail.getText().toString());
					params.put("password", etPassword.getText().toString());
					return params;
				}

			};
			queue.add(postRequest);
		}
	}

	private void dismissProgress()
	{
		// Guards against dismissing a dialog that was never shown or is already closed.
		if (progressDialog != null && progressDialog.isShowing())
		{
			// dismiss can throw if the activity's window is gone by the time the reply arrives;
			// the exception is only printed.
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void showPopup(String title, String text)
	{
		PopupFragment popup = new PopupFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("text", text);
		b.putString("ok", "Ok");
		popup.setArguments(b);

		FragmentManager fm = getSupportFragmentManager();
		// Each call shows a new popup under the same tag FtPopup; earlier ones are not removed
		// first.
		popup.show(fm, "FtPopup");
	}

	/**
	 * OK on the thank-you popup goes back to the login screen.
	 */
	@Override
	public void onPostiveAnswer() {
		// Error popups also end here, but registered stays false for them, so the form stays open.
		if (registered) {
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onNegativeAnswer() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends a screen view named Register to the global analytics tracker each time the screen
		// comes to the front.
		Tracker t = ((MyApplication) getApplication()).getTracker(
				MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("Register");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
