/*
 * Lets the user write a reply to a discussion and post it. The discussion and location IDs come
 * from the arguments in onStart or from setParameters. The post button calls sendComment, which
 * sends the IDs and the typed text to the reply_discussion endpoint through the superclass
 * apiLoad. The outcome comes back in apiSuccess or apiFailed: success hides the keyboard, runs
 * Utils.updateParent and goes back, while any other result shows an error popup.
 */
package com.quaviria.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.toolbox.Volley;
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragment;

import java.util.Map;

import org.json.JSONObject;

public class FtReplyDiscussion extends ItrFragment implements PopupFragment.IDialogDataPass {
	public static final String TAG = "FtReplyDiscussion";
	public static final String TrackerName = "Reply Discussion";
	private ItrEditText etComment;
	private ItrButton btnPost;
	private int aLocationID=0;
	private int aDiscussionID=0;
	private InputMethodManager imm;
	
	public FtReplyDiscussion() {
		super();
	}
	
	protected String getTrackerName() {
		return TrackerName;
	}
	
	protected String getLogTag() {
		return TAG;
	}
	
	public static FtReplyDiscussion newInstance (Bundle args) {
		FtReplyDiscussion fragment = new FtReplyDiscussion();
		fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		Log.d(TAG, "FtReplyDiscussion onCreate");
	}
   
	@Override
    public View initView (LayoutInflater inflater, ViewGroup container) {
    	View v = inflater.inflate(R.layout.leave_comment, container, false);
    	// Creates a Volley request queue for this fragment and stores it in the inherited mQueue
    	// field.
    	mQueue = Volley.newRequestQueue(getActivity());
    	etComment = (ItrEditText) v.findViewById(R.id.etComment);
    	btnPost = (ItrButton) v.findViewById(R.id.btnPost);
    	etComment.setHint(getResources().getString(R.string.reply_discussion));
    	setMainTitle(getResources().getString(R.string.reply_discussion));
    	btnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
    	imm = (InputMethodManager)getActivity().getSystemService(
    	          Context.INPUT_METHOD_SERVICE);
    	if (imm!=null) {
    		// Toggles the soft keyboard as the screen opens, with HIDE_IMPLICIT_ONLY as the hide
    		// flag.
    		imm.toggleSoftInput(0,
    			          InputMethodManager.HIDE_IMPLICIT_ONLY);
    	}
		return v;
    }
    
	public void onStart() {
		if (getArguments()!=null) {
			// Bundle.getInt returns 0 for a missing key, so arguments that lack either ID reset it
			// to 0; because this runs on every start, the argument values replace whatever
			// setParameters stored.
			aLocationID = getArguments().getInt("LocationID");
			aDiscussionID = getArguments().getInt("DiscussionID");
        } 
		super.onStart();
	}
	
    public String getTitle() {
    	return getResources().getString(R.string.reply_discussion);
	}
    
    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
    	
    	if (imm!=null) { 
    		Log.d(TAG, "imm not null");
    		imm.toggleSoftInput(0,
    			          InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
    	// Only a "success" of 1 inside the "response" object counts as posted; any other value,
    	// including a missing one read as 0, leads to the error popup.
    	if(aRoot.optJSONObject("response").optInt("success") == 1) {
    		try{
                if(getActivity()!=null){
                    //Hide keyboard here
                	InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    Utils.updateParent(getActivity());
                    // Going back closes this reply screen once Utils.updateParent has run for the
                    // activity.
                    getActivity().onBackPressed();
                }
            }catch (Exception e) {
                Log.e("Keyboard util", e.toString(), e);
            }
    	}else{
			Bundle b = new Bundle();
			b.putString("title",getString(R.string.error));
			b.putString("text",getString(R.string.invalid_status_feed));
			b.putString("ok","Ok");
			PopupFragment popup = new PopupFragment();
			popup.setArguments(b);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Request code 24 ties the popup back to this fragment; onPostiveAnswer and
			// onNegativeAnswer are empty, so dismissing the popup leaves the typed reply in place.
			popup.setTargetFragment(FtReplyDiscussion.this,24);
			popup.show(fm, "FtPopup");
		}
    }
    
    @Override
	public void apiFailed() {
		// A failed request shows the same error popup as a reply the server rejected.
		Bundle b = new Bundle();
		b.putString("title",getString(R.string.error));
		b.putString("text",getString(R.string.invalid_status_feed));
		b.putString("ok","Ok");
		PopupFragment popup = new PopupFragment();
		popup.setArguments(b);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		popup.setTargetFragment(FtReplyDiscussion.this,24);
		popup.show(fm, "FtPopup");
	}
    
    public void sendComment() {
    	// Starts from the user parameters the superclass supplies and adds did, loc_id and
    	// discussion_text; an ID still at 0 is sent as "0".
    	Map<String, String> params = super.UserParams();
    	params.put("did", String.valueOf(aDiscussionID));
    	params.put("loc_id", String.valueOf(aLocationID));
		params.put("discussion_text",etComment.getText().toString());
		// The refresh flag is passed as true, and the response arrives in apiSuccess or apiFailed.
		super.apiLoad(Utils.API_URL + "reply_discussion", params, true, TAG);
    }

	@Override
	public void onPostiveAnswer() {
		
	}

	@Override
	public void onNegativeAnswer() {
		
	}

	@Override
	public void setParameters(Bundle bundle) {
		if (bundle!=null) {
			aLocationID = bundle.getInt("LocationID");
			aDiscussionID = bundle.getInt("DiscussionID");
		}
	}
    
}
