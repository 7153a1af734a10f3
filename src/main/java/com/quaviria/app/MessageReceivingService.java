/*
 * Registers the device with Google Cloud Messaging, reports its token to the backend, and turns
 * received push bundles into notifications. register asks GCM for a token on a background task,
 * compares it with the one last stored in shared preferences, and through registerToken posts it
 * to either the add or the update endpoint; the token is saved only when the server's reply
 * parses. The static queue, gcm and baseContext are set by onCreate or registerFromActivity and
 * must be in place before register or unRegister runs. saveToLog keeps a missed-message count, and
 * postNotification also uses that count as the notification id.
 */
package com.quaviria.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaviria.app.pojo.AmazonSNS;
import com.quaviria.app.util.IntegerTypeAdapter;
import com.quaviria.app.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceivingService extends Service {
	/**
	 * Static so the static register path can reach it; replaced each time onCreate or
	 * registerFromActivity runs.
	 */
	private static RequestQueue queue;
	public static GoogleCloudMessaging gcm;
	public static Context baseContext;

	@Override
	public void onCreate() {
		super.onCreate();
        queue = Volley.newRequestQueue(this);
		baseContext = getBaseContext();
		gcm = GoogleCloudMessaging.getInstance(getBaseContext());
		// Registration sends the stored username and token, so it starts only once a username has
		// been stored by a login.
		if (MyApplication.sp.getString("USERNAME","").compareTo("") != 0) {
			register();
		}
		Log.i("Create Message receiver Service!", "post");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	/**
	 * Counts the missed message and posts a notification for the push.
	 */
	protected static void saveToLog(Bundle extras, Context context) {
		if (MyApplication.sp != null) {
		    SharedPreferences.Editor editor = MyApplication.sp.edit();
		    String numOfMissedMessages = context.getString(R.string.num_of_missed_messages);

            // While an activity reports itself visible, the count is reset to 0; otherwise it
            // grows by one, so two earlier missed pushes make it 3.
            if (!MyApplication.isActivityVisible()) {
                editor.putInt(numOfMissedMessages, MyApplication.sp.getInt(numOfMissedMessages, 0)+1);
            }else {
                editor.putInt(numOfMissedMessages, 0);
            }
            editor.commit();

            // The notification opens MainActivity, which forwards to Home when a token is stored;
            // it is posted after the commit, so postNotification reads the new count.
            postNotification(new Intent(context, MainActivity.class), context, extras);
            Log.i("Message Received!", "save");
		}
	}

	protected static void postNotification(Intent intentAction, Context context, Bundle extras) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		String alert = "";
		// Only the value under the key alert becomes the text; without that key, or with no
		// extras, the notification text is empty.
		if (extras != null) {
			Set<String> keys = extras.keySet();
			for (String key : keys) {
				if (key.compareTo("alert") == 0) {
					alert = extras.get(key).toString();
				}
			}
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentAction, 20);
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Recovery App")
				.setContentText(alert).setContentIntent(pendingIntent).setAutoCancel(true).setLargeIcon(bm).getNotification();

        String numOfMissedMessages = context.getString(R.string.num_of_missed_messages);
        int numMissed = MyApplication.sp.getInt(numOfMissedMessages, 0);

        // The missed count is the notification id. While the app is in the background each push
        // gets a new id and stays listed, for example id 3 after two earlier misses. While the app
        // is visible every push uses id 0 and replaces the previous one.
        mNotificationManager.notify(numMissed, notification);
        Log.i("Message Received!", "post");
    }


	public static void unRegister() {
		try {
		    // Clearing the stored registration id first means the next register call finds no old
		    // token and posts to the add endpoint rather than update.
		    SharedPreferences.Editor editor = MyApplication.sp.edit();
		    editor.putString(baseContext.getString(R.string.registration_id), "");
		    editor.commit();
			gcm.unregister();
		} catch (IOException e) {
			Log.i("UnRegistration Error", e.getMessage());
		}
	}

	public static void registerFromActivity(Context aContext) {
		// register reads baseContext, gcm and queue, so all three are set from the given context
		// before it runs.
		baseContext = aContext;
		gcm = GoogleCloudMessaging.getInstance(aContext);
		queue = Volley.newRequestQueue(aContext);

		register();
	}

	protected static void register() {
		// Read on the calling thread before the task starts, so the comparison uses the token
		// stored at that moment.
		final String old_token = MyApplication.sp.getString(baseContext.getString(R.string.registration_id),"");
		@SuppressWarnings("rawtypes")
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					String token = gcm.register(baseContext.getString(R.string.project_number));
					Log.i("registrationId", token);
					// No stored token means a first registration and the add endpoint, and a
					// different token means the update endpoint; an identical token sends nothing.
					if (old_token.compareTo("") == 0) {
						registerToken(token, true);
					} else if (old_token.compareTo(token) != 0) {
                        registerToken(token, false);
                    }

				} catch (IOException e) {
					// A failed GCM call is only logged and nothing is stored, so the next register
					// call starts from the same old token.
					Log.i("Registration Error", e.getMessage());
				}
				return true;
			}
		};
		task.execute(null, null, null);
	}

	protected static void registerToken(final String aNewDeviceToken, boolean aNew) {
		String url = Utils.API_URL + "add_amazon_apns";
		// aNew chooses between add_amazon_apns and update_amazon_apns; both are sent the same
		// parameters.
		if (! aNew) {
			url = Utils.API_URL + "update_amazon_apns";
		}
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject root = new JSONObject(response);
					// A reply without a "response" object goes to the catch below.
					JSONObject resp = root.getJSONObject("response");
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
					builder.registerTypeAdapter(Boolean.TYPE, new IntegerTypeAdapter());
					Gson gson = builder.create();
					AmazonSNS sns = gson.fromJson(root.optString("response"), AmazonSNS.class);
					String deviceARN = resp.optString("deviceARN");
					    // deviceARN is stored only when the reply carries a non-empty value, so a
					    // previously stored one survives replies without it.
					    if (deviceARN != null && !deviceARN.isEmpty()) {
						SharedPreferences.Editor editor = MyApplication.sp.edit();
						editor.putString("deviceARN",deviceARN);
						editor.commit();
					}
                    { // regid registered in this point.
                        // The token is stored only after a parseable reply, so a failed request
                        // leaves the old value for the next register call to compare against.
                        SharedPreferences.Editor editor = MyApplication.sp.edit();
                        editor.putString(baseContext.getString(R.string.registration_id), aNewDeviceToken);
                        editor.commit();
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Failures are dropped; because the token was not stored, the next register call sends
			// it again.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", MyApplication.sp.getString("USERNAME",""));
				params.put("user_token", MyApplication.sp.getString("USERTOKEN",""));
				params.put("platform", "android");
				params.put("newDeviceToken", aNewDeviceToken);
				// A previously stored deviceARN is sent back, and the key is left out entirely
				// while none is stored.
				String deviceARN = MyApplication.sp.getString("deviceARN","");
				if (deviceARN.compareTo("") != 0) {
				  params.put("deviceARN", deviceARN);
				}
				Log.d("MessageReceivingService", "registrationID: " + aNewDeviceToken);

				return params;
			}
		};
		queue.add(postRequest);
	}
}
