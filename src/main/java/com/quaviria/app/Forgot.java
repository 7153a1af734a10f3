/*
 * Shows a password-reset screen where the user enters a member name and presses Enter. checkForgot
 * then either shows a validation popup or POSTs the name to the forgot_password endpoint through a
 * Volley queue created in onCreate. A progress dialog is shared between checkForgot and both
 * response callbacks: it is shown before sending and dismissed when a reply or error arrives. The
 * reply's response.success value chooses between a thank-you popup and an error popup. Unparseable
 * JSON and network errors each end in a toast.
 */
package com.quaviria.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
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
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot extends FragmentActivity implements PopupFragment.IDialogDataPass
{
	/**
	 * Holds the member name that is sent as "username"; its length decides whether a request goes
	 * out at all.
	 */
	private ItrEditText etEmail;
	private RequestQueue queue;
	private FrameLayout btnBack;
	/**
	 * Created in checkForgot and read by both Volley callbacks, which may run after the screen has
	 * changed state.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);

		etEmail = (ItrEditText) findViewById(R.id.etEmail);

		queue = Volley.newRequestQueue(this);


		// Only ACTION_DOWN of Enter triggers a check, so the matching key-up does not send a
		// second request; returning false lets the key event continue to other handlers.
		etEmail.setOnKeyListener(new View.OnKeyListener()
		{
	         @Override
	         public boolean onKey(View v, int keyCode, KeyEvent event)
	         {
	        	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
	         	{
	        		checkForgot();
	         	}
	             return false;
	         }
		});


		// Add Header to Activity
		FragmentManager fm = getSupportFragmentManager();
		// Places the shared header fragment into flHeader with the reset-password string as its
		// title.
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("Title", getString(R.string.reset_password));
		FragmentHeader FtHeader = FragmentHeader.newInstance(bundle);
		ft.add(R.id.flHeader, FtHeader, "FtHeader");
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		// Applies the slide animation to the exit started by finish.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}


	public void checkForgot()
	{
		// Collects validation messages; any non-empty text means the input is rejected and nothing
		// is sent.
		String crashText = "";

		// For example, "a" has length 1 and is rejected, while "ab" has length 2 and passes.
		if (etEmail.length()<2)
		{
			crashText += getString(R.string.error_member_name);
		}


		if (crashText.length()>0)
		{
			PopupFragment popup = new PopupFragment();
			Bundle b = new Bundle();
			b.putString("title", getString(R.string.error));
			b.putString("text", crashText);
			b.putString("ok", "Ok");
			popup.setArguments(b);

			FragmentManager fm = getSupportFragmentManager();
			popup.show(fm, "FtPopup");
		}
		else
		{
			progressDialog = ProgressDialog.show(this, null, null);
			// Replaces the default dialog content with the app's own progress layout.
			progressDialog.setContentView(R.layout.progress_dialog);

			StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.API_URL + "forgot_password",
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
					    // A failed dismiss is only printed, so the reply is still turned into a
					    // popup.
					    try
					    {
							progressDialog.dismiss();
						}
					    catch (Exception e)
					    {
							e.printStackTrace();
						}
					}
									
					try
					{
						// A body that is not valid JSON throws and reaches the catch below; a
						// missing "response" key gives null instead of throwing.
						JSONObject resp = new JSONObject(response).optJSONObject("response");

						PopupFragment popup = new PopupFragment();
						Bundle b = new Bundle();

						// Only success equal to 1 counts. A missing or different value, or no
						// "response" object, shows the wrong-member-name error.
						if (resp != null && resp.optInt("success") == 1)
						{
							b.putString("title", getString(R.string.thank_you));
							b.putString("text", getString(R.string.success_forgot));
							b.putString("ok", "Ok");
							popup.setArguments(b);

							FragmentManager fm = getSupportFragmentManager();
							popup.show(fm, "FtPopup");
						}
						else
						{
							b.putString("title", getString(R.string.error));
							b.putString("text", getString(R.string.error_wrong_member_name));
							b.putString("ok", "Ok");
							popup.setArguments(b);

							FragmentManager fm = getSupportFragmentManager();
							popup.show(fm, "FtPopup");
						}
					}
					catch (JSONException e)
					{
							e.printStackTrace();
							// The toast appends the parser message after " code: ".
							Toast.makeText(Forgot.this, getString(R.string.connection_error)+" code: "+e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}

			}, new Response.ErrorListener()
			{
						
				@Override
				public void onErrorResponse(VolleyError error)
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
					    try 
					    {
							progressDialog.dismiss();
						}
					    catch (Exception e)
					    {
							e.printStackTrace();
						}

					}

					Toast.makeText(Forgot.this, R.string.connection_error, Toast.LENGTH_LONG).show();
				}
			})
			{
					
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
		  		    // Volley calls getParams when it builds the form body, so the field's text is
		  		    // read then, not when Enter was pressed.
		  		    Map<String, String>  params = new HashMap<String, String>();  
		  		    params.put("username", etEmail.getText().toString());
		  		    return params;
				}

			};   	 
			// Sending is asynchronous; the result arrives only through the two listeners above.
			queue.add(postRequest);

		}
	}

	/**
	 * Both popup answers are ignored, because the popups here only inform.
	 */
	@Override
	public void onPostiveAnswer() {
							
	}

	@Override
	public void onNegativeAnswer() {
							
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view on every resume, including returns from other screens.
		Tracker t = ((MyApplication) getApplication()).getTracker(
				MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("Forgot Password");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue's threads end with the screen.
		queue.stop();
	}
}
