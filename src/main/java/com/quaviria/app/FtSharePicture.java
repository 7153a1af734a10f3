/*
 * Shares a picture with a caption as a status update. initView reads the photo saved in the
 * FileCache under FtStatusFeed.STATUS_PHOTO, decodes it to a bitmap and shows it. The share button
 * calls sendStatus, which uploads the bitmap and caption to update_status through
 * AsyncTaskHttpMultipart. The result comes as a local broadcast with the action "sharePhoto",
 * which mMessageReceiver listens for only between onResume and onPause; a successful reply hides
 * the keyboard, runs Utils.updateParent and goes back.
 */
package com.quaviria.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.toolbox.Volley;
import com.quaviria.app.util.AsyncTaskHttpMultipart;
import com.quaviria.app.util.FileCache;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragment;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FtSharePicture extends ItrFragment {
	public static final String TAG = "FtSharePicture";
	public static final String TrackerName = "Share Picture";
	private ItrEditText etComment;
	private ItrButton btnPost;
	private ImageView ivPicture;
	private Bitmap bitmap;
	private InputMethodManager imm;
	
	public FtSharePicture() {
		super();
	}
	
	protected String getTrackerName() {
		return TrackerName;
	}
	
	protected String getLogTag() {
		return TAG;
	}
	
	public static FtSharePicture newInstance (Bundle args) {
		FtSharePicture fragment = new FtSharePicture();
		fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		Log.d(TAG, "FtSharePicture onAttach");
	}
	
	FileCache fileCache;
   
	@Override
    public View initView (LayoutInflater inflater, ViewGroup container) {
    	View v = inflater.inflate(R.layout.share_picture, container, false);
    	mQueue = Volley.newRequestQueue(getActivity());
    	etComment = (ItrEditText) v.findViewById(R.id.etComment);
    	btnPost = (ItrButton) v.findViewById(R.id.btnPost);
    	ivPicture = (ImageView) v.findViewById(R.id.ivPicture);
    	etComment.setHint(R.string.what_are_you_doing_now);
    	btnPost.setText(R.string.share);
    	fileCache = new FileCache(getActivity());
    	File filename = fileCache.getFile(FtStatusFeed.STATUS_PHOTO);
        // When no saved file exists, bitmap stays null and ivPicture is left as the layout set it;
        // sendStatus then passes that null bitmap.
        if (filename.exists()) {
        	bitmap = BitmapFactory.decodeFile(filename.getAbsolutePath());
        	ivPicture.setImageBitmap(bitmap);
        }
    	setMainTitle(getActivity().getString(R.string.btnSharePic));
    	btnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendStatus();
			}
		});
    	imm = (InputMethodManager)getActivity().getSystemService(
  	          Context.INPUT_METHOD_SERVICE);
    	if (imm!=null) {
  		// Toggles the soft keyboard as the screen opens, with HIDE_IMPLICIT_ONLY as the hide flag.
  		imm.toggleSoftInput(0,
  			          InputMethodManager.HIDE_IMPLICIT_ONLY);
    	}
		return v;
    }
    
    public String getTitle() {
    	return getActivity().getString(R.string.btnSharePic);
	}
    
    public void sendStatus() {
    	ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// username and user_token are read through MyApplication.sp, with empty strings as the
		// defaults.
		postParams.add(new BasicNameValuePair("username", MyApplication.sp.getString("USERNAME", "")));
		postParams.add(new BasicNameValuePair("user_token", MyApplication.sp.getString("USERTOKEN", "")));
		postParams.add(new BasicNameValuePair("status_text", etComment.getText().toString()));
		// The photo goes in the multipart part named "status_photo", and the last argument,
		// "sharePhoto", is the same action that mMessageReceiver is registered for.
		AsyncTaskHttpMultipart async = new AsyncTaskHttpMultipart(getActivity(), postParams, bitmap, "status_photo", true, "sharePhoto");
		async.execute(Utils.API_URL + "update_status");
    }

	@Override
	public void setParameters(Bundle bundle) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because the receiver is registered here and removed in onPause, an upload result that
		// arrives while the screen is paused is not handled.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver), new IntentFilter("sharePhoto"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, TAG+" onPause, time: "+System.currentTimeMillis());
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// The server reply is read as a JSON string from the "find" extra of the broadcast.
	    	String rawJSON = intent.getStringExtra("find");
			// Any exception while parsing the reply or reading its fields is caught at the end of
			// this block and dropped without logging, which leaves the screen as it is.
			try {
				JSONObject root = new JSONObject(rawJSON);
				// Only a "success" of 1 inside "response" closes the screen; any other reply is
				// just logged, and the screen stays open.
				if(root.optJSONObject("response").optInt("success") == 1) {
		    		try{
		                if(getActivity()!=null){
		                    //Hide keyboard here
		                	InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
		                    Utils.updateParent(getActivity());
		                    getActivity().onBackPressed();
		                }
		            }catch (Exception e) {
		                Log.e("Keyboard util", e.toString(), e);
		            }
		    	}
				Log.d(TAG, root.toString());
			} catch (Exception e) {
			}
	    }
	};
	
}
