/*
 * Base fragment that wraps a view built by the subclass in a FrameLayout, reports a screen view to
 * the analytics tracker on each resume, and sends POST requests through a Volley queue. A request
 * flows from apiLoad, which may show a progress dialog and then calls beforeApiCall, to apiSuccess
 * with the parsed JSON or to apiFailed, and the dialog is dismissed afterwards. initView supplies
 * the content and is called again on configuration changes. mQueue is never set here, so it must
 * be assigned before apiLoad runs. The toast and progress helpers post their work through a
 * Handler, so the UI change runs on the thread that called them.
 */
package com.quaviria.app.view;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaviria.app.Home;
import com.quaviria.app.MyApplication;
import com.quaviria.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItrFragment extends Fragment{
	/**
	 * Shared by showProgress and dismissProgress; while it is null or not showing, showProgress
	 * may create a new dialog.
	 */
	protected ProgressDialog mProgressDialog;
	/**
	 * Kept from onCreateView or setContainerView so initView can be called again with the same
	 * parent after a configuration change.
	 */
	protected ViewGroup containerView;
	protected String mNavTitle;
	/**
	 * Stable outer view; only its single child is swapped when the configuration changes.
	 */
	protected FrameLayout mainView;
	protected RequestQueue mQueue;
	/**
	 * True until the first onPause, and true again after needUpdate.
	 */
	protected boolean showedFirst = true;
	
	protected abstract String getTrackerName();
	protected abstract String getLogTag();
	public abstract View initView(LayoutInflater inflater, ViewGroup container);
	public abstract void setParameters(Bundle args);
	
	public void needUpdate(){
		showedFirst = true;
	}

	public void update() {}

	@Override
	public void onStart() {
		if (getArguments() != null) {
		}

		super.onStart();
		Log.d(
			getLogTag(),
			getLogTag() + " onStart, time: " + System.currentTimeMillis()
		);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(
			getLogTag(),
			getLogTag() + " onResume, time: " + System.currentTimeMillis()
		);
		// Get tracker.
		Tracker t = ((MyApplication) getActivity().getApplication()).
			getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);

		// 1.a. Send screen name when the Fragment is visible to the user.
		t.setScreenName(getTrackerName());
		// 1.b. Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(
			getLogTag(),
			getLogTag() + " onPause, time: " + System.currentTimeMillis()
		);
		// Cleared on each pause, so it stays false through later resumes until needUpdate sets it
		// back.
		showedFirst = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(
			getLogTag(),
			getLogTag() + " onStop, time: " + System.currentTimeMillis()
		);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(
			getLogTag(),
			getLogTag() + " onDestroyView, time: " + System.currentTimeMillis()
		);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(
			getLogTag(),
			getLogTag() + " onDestroy, time: " + System.currentTimeMillis()
		);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(
			getLogTag(),
			getLogTag() + " onDetach, time: " + System.currentTimeMillis()
		);
	}
	
	public String getTitle() {
		return "";
	}
	
	public void setMainTitle(String aTitle) {
		// Returns early when the fragment is detached, because the cast to Home needs a live host
		// activity.
		if (getActivity() == null || !isAdded())
			return;
		
		mNavTitle = aTitle;
		((Home)getActivity()).setTitle(aTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		containerView = container;
		
		// A new wrapper is created each time the view is created; onConfigurationChanged calls
		// removeAllViews on it, so it must exist before that runs.
		mainView = new FrameLayout(getActivity());
		mainView.addView(initView(inflater, containerView));
		return mainView;
	}
	
	public void setContainerView(ViewGroup aContainer){
		containerView = aContainer;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// Rebuilds the content with an inflater taken from the activity, so resources for the new
		// configuration are used, then replaces the old child.
		View v = initView(inflater, containerView);
		mainView.removeAllViews();
		mainView.addView(v);		
	}
	
	public void apiSuccess(JSONObject aRoot, boolean aRefresh){}
	public void apiFailed(){}
	public void beforeApiCall(){}
	
	public void showToast(final String message){
		// The Handler binds to the calling thread's Looper, so the toast is shown on that thread;
		// the extra thread only posts the runnable back to it.
		final Handler handler = new Handler();
		final Runnable showToastMessage = new Runnable(){
			@Override
			public void run(){
				// Checked when the runnable runs, not when it is posted, because the fragment may
				// have detached in between.
				if (getActivity() == null || !isAdded())
					return;
				
				Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_LONG).show();				
			}				
		};
		new Thread() {
			public void run() {
				handler.post(showToastMessage);
			}
		}.start();
	}
	public void showToast(int id){
		// Same posting pattern as the String version; the resource is resolved with getString only
		// after the attached check passes.
		final int resId = id;
		final Handler handler = new Handler();
		final Runnable showToastMessage = new Runnable(){
			@Override
			public void run(){
				if (getActivity() == null || !isAdded())
					return;
				
				Toast.makeText(getActivity().getBaseContext(), getString(resId), Toast.LENGTH_LONG).show();				
			}				
		};
		new Thread() {
			public void run() {
				handler.post(showToastMessage);
			}
		}.start();
	}

	public void showProgress(){
		final Handler handler = new Handler();
		final Runnable showProgressRunnable = new Runnable(){
			@Override
			public void run(){
				if (getActivity() == null || !isAdded())
					return;
				
				// Creates a dialog only when none is showing, so repeated calls do not stack
				// dialogs.
				if ( mProgressDialog == null || !mProgressDialog.isShowing() ) 
				{
					// Title and message are null because the dialog's content is replaced with the
					// custom progress layout right after.
					mProgressDialog = ProgressDialog.show(getActivity(), null, null);
					mProgressDialog.setContentView(R.layout.progress_dialog);
				}
				
			}				
		};
		new Thread() {
			public void run() {
				handler.post(showProgressRunnable);
			}
		}.start();
	}
	
	public void dismissProgress(){
		final Handler handler = new Handler();
		final Runnable dismissProgressRunnable = new Runnable(){
			@Override
			public void run(){
				// The check makes extra dismiss calls harmless; clearing the reference lets the
				// next showProgress build a fresh dialog, while an exception from dismiss leaves
				// it set.
				if (mProgressDialog!=null && mProgressDialog.isShowing()) {
					try {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}				
		};
		new Thread() {
			public void run() {
				handler.post(dismissProgressRunnable);
			}
		}.start();
	}
	
	/**
	 * Credentials come from the shared preferences; a missing key yields an empty string, not an
	 * omitted parameter.
	 */
	public Map<String, String> UserParams() {
		Map<String,String> params = new HashMap<>();
		
		params.put("username", MyApplication.sp.getString("USERNAME", ""));
		params.put("user_token", MyApplication.sp.getString("USERTOKEN", ""));
		
		return params;
	}
	
	/**
	 * showProgressBar must be non-null because it is unboxed; the same value is passed to
	 * apiSuccess as its aRefresh argument.
	 */
	public void apiLoad(String url, final Map<String, String> aParams, final Boolean showProgressBar, final String aTag){
		if (showProgressBar)
			showProgress();
		
		beforeApiCall();

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
					// response
						try {
							JSONObject root = new JSONObject(response);
							Log.d(aTag, "response: " + response);

							apiSuccess(root, showProgressBar);

						} catch (JSONException e) {
							e.printStackTrace();
							
							// The error toast is built only while the fragment is attached,
							// because getString needs the host; apiFailed is called either way.
							if (getActivity() != null && isAdded()) {
								String error = getString(R.string.json_error) + " code: " + e.getMessage();
								Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
							}
							apiFailed();
						}
						
						// Runs after both a successful parse and a parse failure, so either
						// outcome closes the dialog.
						dismissProgress();
					}
				},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Network and HTTP errors come here; the toast goes through showToast, which
					// does its own attached check.
					showToast(R.string.connection_error);
					apiFailed();
					dismissProgress();					
				}
			}
		)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				// Volley form-encodes this map as the POST body.
				return aParams;
			}
		}; 

		mQueue.add(postRequest);
	}

}
