/*
 * Shows a form with a subject box and a description box, and when the button is tapped it sends
 * both texts with the current location ID to the add_discussion endpoint through the inherited
 * apiLoad. The location ID comes either from the fragment arguments in onStart or from
 * setParameters, and both read the same "LocationID" key. apiSuccess and apiFailed handle the
 * outcome. A successful post closes the keyboard, refreshes the parent and goes back; any other
 * outcome opens an error PopupFragment that targets this fragment.
 */
package com.quaviria.app;

import android.app.Activity;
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

public class FtPostDiscussion extends ItrFragment implements PopupFragment.IDialogDataPass {
    public final static String TAG = "FtPostDiscussion";
    /**
     * Callback contract for handing a posted comment's list position, Like and new like count to a
     * caller; this fragment itself implements only PopupFragment.IDialogDataPass.
     */
    public interface ICommentLeaveDataPass {
        void onCommentPost(int position, Like like, int likeCount);
    }

    private ItrEditText etSubject, etComment;
    private ItrButton btnPost;
    private InputMethodManager imm;
    private String aLocation = "";
    /**
     * Stays 0 when neither the arguments nor setParameters supply "LocationID", and is then sent
     * as loc_id "0".
     */
    private int aLocationID = 0;
    public final static String TrackerName = "Post Discussion";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    public static FtPostDiscussion newInstance(Bundle args) {
        FtPostDiscussion result = new FtPostDiscussion();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "FtPostDiscussion onCreate");
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.post_discussion, container, false);
        // A new Volley queue is made each time the view is built and is stored in the inherited
        // mQueue field.
        mQueue = Volley.newRequestQueue(getActivity());
        etSubject = (ItrEditText) v.findViewById(R.id.etSubject);
        etComment = (ItrEditText) v.findViewById(R.id.etComment);
        btnPost = (ItrButton) v.findViewById(R.id.btnPost);
        etComment.setHint(getResources().getString(R.string.description));
        btnPost.setText(getResources().getString(R.string.post_discussions));
        setMainTitle(getResources().getString(R.string.post_discussions));
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility as the form opens; HIDE_IMPLICIT_ONLY is
        // the flag used if the toggle hides it.
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return v;
    }

    @Override
    public void onStart() {
        // This runs on every start, so whenever arguments exist their values overwrite whatever
        // setParameters stored earlier; a missing "LocationID" key reads as 0.
        if (getArguments() != null) {
            aLocation = getArguments().getString("Location");
            aLocationID = getArguments().getInt("LocationID");
        }
        super.onStart();
        Log.d(TAG, "FtPostDiscussion onStart, time: " + System.currentTimeMillis() + " getArguments: " + getArguments());
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.post_discussions);
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        // The keyboard is toggled again on every reply, before the success check.
        if (imm != null) {
            Log.d(TAG, "imm not null");
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Only a response.success of 1 counts as posted. Any other reply shows the error popup
        // instead, unless the user has left the screen.
        JSONObject response = aRoot.optJSONObject("response");
        if (response != null && response.optInt("success") == 1) {
            try {
                // The reply can arrive after the fragment has left its activity; with no activity
                // nothing is hidden and no navigation happens.
                if (getActivity() != null) {
                    // This local manager shadows the field. The keyboard is hidden from both edit
                    // fields' windows before Utils.updateParent runs and onBackPressed leaves the
                    // screen.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etSubject.getWindowToken(), 0);
                    Utils.updateParent(getActivity());
                    getActivity().onBackPressed();
                }
            } catch (Exception e) {
                // Any exception in the block above is only logged, and the form stays open.
                Log.e("Keyboard util", e.toString(), e);
            }
        } else if (getActivity() != null) {
            Bundle b = new Bundle();
            b.putString("title", getString(R.string.error));
            b.putString("text", getString(R.string.invalid_status_feed));
            b.putString("ok", "Ok");
            PopupFragment popup = new PopupFragment();
            popup.setArguments(b);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The target fragment is set with request code 24; the IDialogDataPass answer methods
            // below are empty, so tapping Ok has no further effect here.
            popup.setTargetFragment(this, 24);
            popup.show(fm, "FtPopup");
        }
    }

    @Override
    public void apiFailed() {
        // A failure that arrives after the user has left shows nothing.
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
        popup.setTargetFragment(this, 24);
        popup.show(fm, "FtPopup");
    }

    /**
     * The texts are sent exactly as typed, including empty strings, on top of whatever UserParams
     * supplies; apiSuccess or apiFailed then handles the result.
     */
    public void sendComment() {
        Map<String, String> params = UserParams();
        params.put("loc_id", String.valueOf(aLocationID));
        params.put("subject", etSubject.getText().toString());
        params.put("discussion_text", etComment.getText().toString());
        apiLoad(Utils.API_URL + "add_discussion", params, true, TAG);
    }

    /**
     * Both dialog answers are ignored; the popup is only informational.
     */
    @Override
    public void onPostiveAnswer() {

    }

    @Override
    public void onNegativeAnswer() {

    }

    @Override
    public void setParameters(Bundle bundle) {
        // A null bundle leaves the current location untouched; a bundle without "LocationID"
        // resets the ID to 0.
        if (bundle != null) {
            aLocation = bundle.getString("Location");
            aLocationID = bundle.getInt("LocationID");
        }
    }
}
