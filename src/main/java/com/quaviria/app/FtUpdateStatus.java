/*
 * Lets the user type a status and post it to the update_status endpoint. The post button calls
 * sendStatus, which adds the text to the inherited user parameters. On success, apiSuccess hides
 * the keyboard, asks the parent screen to update and goes back. A failed request, or a response
 * without success 1, shows an error popup aimed back at this fragment with request code 24, and
 * both popup answer callbacks do nothing.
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
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragment;

import java.util.Map;

import org.json.JSONObject;

public class FtUpdateStatus extends ItrFragment implements PopupFragment.IDialogDataPass {
    public static final String TAG = "FtpdtStts";
    public static final String TrackerName = "Update Status";
    private ItrButton btnPost;
    private ItrEditText etComment;
    private InputMethodManager imm;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    public static FtUpdateStatus newInstance(Bundle args){
        FtUpdateStatus result = new FtUpdateStatus();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "FtpdtStts onAttach");
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.leave_comment, container, false);
        mQueue = Volley.newRequestQueue(getActivity());
        etComment = (ItrEditText) v.findViewById(R.id.etComment);
        btnPost = (ItrButton) v.findViewById(R.id.btnPost);
        etComment.setHint(R.string.what_are_you_doing_now);
        btnPost.setText(R.string.share);
        setMainTitle(getActivity().getString(R.string.update_status));
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatus();
            }
        });
        // The soft keyboard is toggled here when the view is built and toggled again when a
        // response arrives.
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm!=null ){
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return v;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.update_status);
    }

    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
        // This toggle runs for every response, before success is checked; on success the keyboard
        // is also hidden explicitly through the text field's window token.
        if (imm!=null ){
            Log.d(TAG,"imm not null");
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        JSONObject response = aRoot.optJSONObject("response");
        if (response != null && response.optInt("success") == 1) {
            // Any exception here, including one from the keyboard calls, is logged under the
            // Keyboard util tag, and the screen stays open.
            try {
                if(getActivity() != null){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    Utils.updateParent(getActivity());
                    getActivity().onBackPressed();
                }
            } catch(Exception e) {
                Log.e("Keyboard util", e.toString(),e);
            }
        } else if (getActivity() != null) {
            // A response without success 1 gets the same popup as a network failure, targeted back
            // at this fragment. Neither shows once the user has left the screen.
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
    }

    @Override
    public void apiFailed() {
        // No popup is shown once the fragment is detached, because getString and the fragment
        // manager both need the activity.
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
     * Both popup answers are ignored, and nothing in this class clears the typed text after an
     * error.
     */
    @Override
    public void onPostiveAnswer() {
    }

    @Override
    public void onNegativeAnswer() {
    }

    /**
     * Arguments are ignored.
     */
    @Override
    public void setParameters(Bundle bundle) {}

    public void sendStatus(){
        Map<String, String> params = UserParams();
        // The text is sent exactly as typed, with no trimming or empty check, and with the refresh
        // flag set.
        params.put("status_text", etComment.getText().toString());
        apiLoad(Utils.API_URL + "update_status", params,true, TAG);
    }
}
