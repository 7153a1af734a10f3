/*
 * Lets the user write and post a comment on a location, identified by a location name and an ID.
 * onAttach takes the host activity as the ICommentLeaveDataPass listener, and onStart reads the
 * location, its comment count and the liked flag from the arguments. The post button sends the
 * text to the add_comment endpoint. On a successful reply the screen clears the text, hides the
 * keyboard, updates the parent, goes back and reports the new comment count to the listener. A
 * rejected reply or a failed request shows an error popup instead.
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
import com.quaviria.app.pojo.Like;
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragment;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment representing Leave comments.
 */
public class FtLeaveComment extends ItrFragment implements PopupFragment.IDialogDataPass {
    public static final String TAG = "FtLCmmnt";
    public static final String TrackerName = "Leave Comment";

    /**
     * Listener which handle sending comment to Activity which use this {@link Fragment}
     */
    private ICommentLeaveDataPass listener;
    /**
     * Location name
     */
    private String aLocation = "";
    /**
     * Location ID
     */
    private int aLocationID = 0;
    /**
     * Number of previous comments for this Location
     */
    private int aCommentCount = 0;
    /**
     * Indicates if current user like this Location
     */
    private boolean aLiked;
    /**
     * {@link ItrEditText} representing comment text
     */
    private ItrEditText etComment;
    /**
     * {@link ItrButton} to post the comment
     */
    private ItrButton btnPost;
    /**
     * {@link InputMethodManager} for show keyboard for writing the comment
     */
    private InputMethodManager imm;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() { return TrackerName; }

    /**
     * Static method to create a new instance of this object.
     *
     * @param args args to be set to the fragment
     * @return created fragment
     */
    public static FtLeaveComment newInstance(Bundle args) {
        FtLeaveComment result = new FtLeaveComment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement ICommentLeaveDataPass, the error is logged and
            // listener stays null.
            listener = (ICommentLeaveDataPass) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Target Fragment does not implement ICommentLeaveDataPass interface!");
        } catch (Exception e){
            Log.e(TAG, "Unhandled exception!");
            e.printStackTrace();
        }
        Log.d(TAG, "FtLCmmnt onCreate");
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.leave_comment, container, false);
        // A new Volley queue is created for each created view, before any post can be sent.
        mQueue = Volley.newRequestQueue(getActivity());

        etComment = (ItrEditText) v.findViewById(R.id.etComment);
        btnPost = (ItrButton) v.findViewById(R.id.btnPost);
        setMainTitle(getResources().getString(R.string.leave_comment));

        // Posting sends whatever the field holds, with no local check, so empty text is sent as
        // well.
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        //Open keyboard
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so it opens the keyboard when it is hidden
            // as the screen appears.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return v;
    }

    @Override
    public void onStart() {
        // The arguments are reread on every start, before super.onStart. Missing keys give null
        // for Location, 0 for the two counts and false for Liked.
        if (getArguments() != null) {
            aLocation = getArguments().getString("Location");
            aLocationID = getArguments().getInt("LocationID");
            aCommentCount = getArguments().getInt("CommentCount");
            aLiked = getArguments().getBoolean("Liked");
        }
        super.onStart();
        Log.d(TAG, "FtLCmmnt onStart, time: " + System.currentTimeMillis() + " getArguments: " + getArguments().toString());
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.leave_comment);
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        // A second toggle here closes the keyboard that initView opened, whatever the reply is.
        if (imm != null) {
            Log.d(TAG, "imm not null");
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        JSONObject response = aRoot.optJSONObject("response");
        if (response != null && response.optInt("success") == 1) {
            // On success the field is reset to the R.string.etComment text instead of being
            // emptied.
            etComment.setText(R.string.etComment);
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard through the comment field's window token, without relying on
                // the toggle state.
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

                //Update the parent view
                Utils.updateParent(getActivity());

                getActivity().onBackPressed();
            }

            // Runs even after the fragment has been detached. No Like is passed, and the count is
            // the previous count plus one, so 4 earlier comments become 5.
            listener.onCommentPost(aLocationID, null, aCommentCount + 1);
            Log.d(TAG,"ICommentLeaveDataPass listener aLocationID: " + aLocationID + " count: " + (aCommentCount + 1));

        } else if (getActivity() != null) {
            // Rejected posts show an error popup with request code 24, unless the user has left the
            // screen. This fragment's answer callbacks do nothing, so the popup is informational
            // only.
            Bundle b = new Bundle();
            b.putString("title", getString(R.string.error));
            b.putString("text", getString(R.string.invalid_status_feed));
            b.putString("ok", "Ok");
            PopupFragment popup = new PopupFragment();
            popup.setArguments(b);
            FragmentManager fm = getActivity().getSupportFragmentManager();

            popup.setTargetFragment(FtLeaveComment.this, 24);
            popup.show(fm, "FtPopup");
        }
    }

    @Override
    public void apiFailed() {
        // A detached fragment shows nothing. Otherwise the popup is the same as for a rejected
        // post, with request code 24.
        if (getActivity() == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("title", getString(R.string.error));
        b.putString("text", getString(R.string.invalid_status_feed));
        b.putString("ok", "Ok");
        PopupFragment popup = new PopupFragment();
        popup.setArguments(b);
        FragmentManager fm = getActivity().getSupportFragmentManager();

        popup.setTargetFragment(FtLeaveComment.this, 24);
        popup.show(fm, "FtPopup");
    }

    /**
     * Send posted comment to API
     */
    public void sendComment() {
        // The request carries the user parameters plus comment_loc, loc_id and the raw text of the
        // field.
        Map<String, String> params = UserParams();
        params.put("comment_loc", aLocation);
        params.put("loc_id", String.valueOf(aLocationID));
        params.put("comment_text", etComment.getText().toString());
        apiLoad(Utils.API_URL + "add_comment", params, true, TAG);
    }

    @Override
    public void onPostiveAnswer() {
    }

    @Override
    public void onNegativeAnswer() {
    }

    /**
     * The bundle is ignored, so this screen's values come only from its arguments.
     */
    @Override
    public void setParameters(Bundle bundle) {
    }

    /**
     * The host activity implements this to learn that a comment was posted on a location, along
     * with the new comment count. This fragment always passes null as the Like.
     */
    public interface ICommentLeaveDataPass {
        public void onCommentPost(int aLocationID, Like aLike, int aCount);
    }
}
