/*
 * Sends a URL-encoded form POST on a background thread. On HTTP 200 with a body, it broadcasts the
 * response text through LocalBroadcastManager under the given action, in the "find" extra. The
 * caller passes the URL as the first execute argument. The optional progress dialog appears in
 * onPreExecute and is dismissed in onPostExecute. Failures are not broadcast; the error text
 * becomes the task's return value instead.
 */
package com.quaviria.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quaviria.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncTaskHttp  extends AsyncTask<String, Void, String>{

	private List<NameValuePair> postParams;
	private Context context = null;
	boolean showProgressDialog = false;
	private String intentfilter = "";
	/**
	 * When page is true, Utils.loadingMore is set before the request; nothing in this class resets
	 * it.
	 */
	private boolean page = false;
	
	ProgressDialog dialog;


	public AsyncTaskHttp(Context aActivity, List<NameValuePair> aPostParams, boolean aShowProgressDialog, String aIntentfilter) {
		context = aActivity;
		postParams = aPostParams;
		showProgressDialog = aShowProgressDialog;
		intentfilter = aIntentfilter;
	}
	
	public AsyncTaskHttp(Context aActivity, List<NameValuePair> aPostParams, boolean aShowProgressDialog, String aIntentfilter, Boolean aPage) {
		context = aActivity;
		postParams = aPostParams;
		showProgressDialog = aShowProgressDialog;
		intentfilter = aIntentfilter;
		page = aPage;
	}

	@Override
	protected void onPreExecute() {
		// The dialog exists only when this flag is set, which is why onPostExecute checks the same
		// flag before using it.
		if(showProgressDialog){
			dialog = ProgressDialog.show(context, null, null);
			dialog.setContentView(R.layout.progress_dialog);
		}
	}

	@Override
	protected String doInBackground(String... params) {

		String error = null;
		String result = "";

		HttpClient httpclient = new DefaultHttpClient();
		InputStream is = null;

		HttpPost httppost = new HttpPost(params[0]);
		
		Log.d("Api Call", params[0].toString() + " Postparams: " + postParams.toString());
		if(page){
			Utils.loadingMore = true;
		}
		try {
			 httppost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				if (entity != null) {

					is = entity.getContent();
					InputStreamReader reader = new InputStreamReader(is, "UTF-8");

					StringBuilder sb = new StringBuilder();

					// The body is read one char at a time until read() returns -1 at end of
					// stream.
					while (true) {
						int ch = reader.read();
						if (ch != -1) {
							sb.append((char) ch);
						} else {
							break;
						}
					}
					result = sb.toString();
					
					Log.d("Api Call", "Result:" + result);

					Intent intent;
					// An empty filter falls back to a fixed default action name.
					if(intentfilter.equals("")){
						intent = new Intent("speedExceeded");
					}else{
						intent = new Intent(intentfilter);
					}
					intent.putExtra("find", result);
					// The broadcast goes out from the background thread, before doInBackground
					// returns.
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					error = "HttpEntity is empty";
				}
			} else {
				error = "Statuscode is not OK";
			}

		} catch (Exception e) {
			if (e.getMessage() == null) {
				error = "No error message";
			} else {
				error = e.getMessage();
			}
		} finally {
			try {

				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
			}
		}

		// An error message replaces the result, so the return value is either the body or a
		// message. For example, a 404 response returns "Statuscode is not OK".
		if (error != null) {
			result = error;
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if(showProgressDialog){
			if(dialog.isShowing()){
				try {
					dialog.dismiss();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
