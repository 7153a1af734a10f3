/*
 * Runs the login screen: when a session token is already stored it forwards straight to Home,
 * otherwise it waits for the user to press Enter in the password field. checkLogin validates the
 * two fields, posts them to the login endpoint through a Volley queue, and on success writes the
 * member's id, email, username, token and fellowship into the shared preferences held by
 * MyApplication before opening Home. The stored token is what lets a later launch skip this
 * screen, and the stored username is what lets MessageReceivingService register for push.
 * Lifecycle callbacks keep the static inBackground flag and the application's visibility flag
 * current for the push code.
 */
package com.quaviria.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.quaviria.app.pojo.Member;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrTextView;
import com.quaviria.app.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements PopupFragment.IDialogDataPass {
	private ProgressDialog progressDialog;

	private ItrTextView tvRegister, tvResetPassword;
	private ItrEditText etEmail, etPassword;
	private RequestQueue queue = null;
	private Member member;
	/**
	 * Static so other classes can read it; false from onResume until onStop, true otherwise,
	 * including before the first resume.
	 */
	public static Boolean inBackground = true;
	/**
	 * Push action taken from the launching intent's PushAction extra, 0 when absent; it is
	 * forwarded to Home only on the stored-token path.
	 */
	private int aAction = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (getIntent().getExtras() != null) {
			aAction = getIntent().getIntExtra("PushAction", 0);
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		queue = Volley.newRequestQueue(this);
		etEmail = (ItrEditText) findViewById(R.id.etEmail);
		etPassword = (ItrEditText) findViewById(R.id.etPassword);
		tvResetPassword = (ItrTextView) findViewById(R.id.tvResetPassword);
		tvRegister = (ItrTextView) findViewById(R.id.tvRegister);
		// An existing session token skips the login screen
		if (!MyApplication.sp.getString("USERTOKEN", "").equals("")) {
			Intent i = new Intent();
			i.putExtra("PushAction", aAction);
			i.setClass(this, Home.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			// finish removes the login screen so that Back from Home does not return to it.
			finish();
		}
		tvResetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, Forgot.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, Register.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		etPassword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the key-down half of Enter, so one press triggers one login;
				// returning false leaves the key unconsumed for the field.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					checkLogin();
				}
				return false;
			}
		});
	}

	/**
	 * Both checks run before deciding, so their messages are joined into one popup; for example an
	 * empty email with the password "abc" shows both the email and the password error. The POST is
	 * sent only when neither check fails, with a progress dialog that both listeners dismiss.
	 */
	public void checkLogin() {
		String crashText = "";
		if (etEmail.length() == 0) {
			crashText += getString(R.string.error_email);
		}
		// Passwords shorter than 4 characters are rejected locally, so 4 is the shortest length
		// that reaches the server.
		if (etPassword.getText().length() < 4) {
			crashText += getString(R.string.error_password);
		}
		if (crashText.length() > 0) {
			PopupFragment popup = new PopupFragment();
			Bundle b = new Bundle();
			b.putString("title", getString(R.string.error));
			b.putString("text", crashText);
			b.putString("ok", "Ok");
			popup.setArguments(b);
			FragmentManager fm = getSupportFragmentManager();
			popup.show(fm, "FtPopup");
		} else {
			// Shown with no title or message and then given the custom progress layout.
			progressDialog = ProgressDialog.show(MainActivity.this, null, null);
			progressDialog.setContentView(R.layout.progress_dialog);
			StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "login", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The null and isShowing checks plus the catch keep a late reply from crashing
					// the callback when the dialog cannot be dismissed.
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						JSONObject root = new JSONObject(response);
						GsonBuilder builder = new GsonBuilder();
						// The same IntegerTypeAdapter is registered for both int and boolean, so
						// Member's primitive fields of both kinds go through it.
						builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
						builder.registerTypeAdapter(boolean.class, new IntegerTypeAdapter());
						Gson gson = builder.create();
						member = null;
						// The member object is read from the "response" key of the outer JSON. A reply
						// without that object, or with values of the wrong kind, goes to the catch
						// below.
						member = gson.fromJson(root.getJSONObject("response").toString(), Member.class);
						Log.d("MainActivity", member.toString());
						// A success value of 1 is the only one treated as a valid login; any other
						// value shows the account error popup and stores nothing.
						if (member.getSuccess() == 1) {
							SharedPreferences.Editor et = MyApplication.sp.edit();
							et.putInt("USERID", member.getUser_id());
							et.putString("EMAIL", member.getEmail());
							et.putString("USERNAME", member.getUsername());
							// USERTOKEN is the key onCreate checks, so once it is committed the
							// next launch goes straight to Home; USERNAME is the key
							// MessageReceivingService checks before registering for push.
							et.putString("USERTOKEN", member.getUser_token());
							et.putString("FELLOWSHIP", member.getPrimary_fellowship());
							// commit writes synchronously, so the values are saved before Home
							// starts.
							et.commit();
							Intent i = new Intent();
							i.setClass(MainActivity.this, Home.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} else {
							PopupFragment popup = new PopupFragment();
							Bundle b = new Bundle();
							b.putString("title", getString(R.string.error));
							b.putString("text", getString(R.string.error_account));
							b.putString("ok", "Ok");
							popup.setArguments(b);
							FragmentManager fm = getSupportFragmentManager();
							popup.show(fm, "FtPopup");
						}
					} catch (JSONException | JsonSyntaxException e) {
						e.printStackTrace();
						Toast.makeText(MainActivity.this, getString(R.string.json_error) + " code: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Any Volley failure, whether no connection, a timeout or an HTTP error
					// status, gets the same connection toast.
					Toast.makeText(MainActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", etEmail.getText().toString());
					params.put("password", etPassword.getText().toString());
					return params;
				}
			};
			queue.add(postRequest);
		}
	}

	/**
	 * The popups here have only an Ok button, so neither answer needs handling.
	 */
	@Override
	public void onPostiveAnswer() {
	}

	@Override
	public void onNegativeAnswer() {
	}

	@Override
	public void onStop() {
		super.onStop();
		inBackground = true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		inBackground = false;
		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("Login");
		t.send(new HitBuilders.AppViewBuilder().build());
		MyApplication.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the shared visibility flag, so pushes arriving from now on are counted as missed.
		MyApplication.activityPaused();
	}
}
