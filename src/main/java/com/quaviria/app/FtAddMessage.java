/*
 * Runs a fragment screen for sending a private message to one user, whose name comes from the
 * "UserName" argument in onCreate or later from setParameters. initView reuses the comment layout,
 * relabels it as a message form and wires the button to sendMessage. sendMessage merges the
 * inherited UserParams with recipient and text and passes them to the inherited apiLoad.
 * apiSuccess hides the keyboard, updates the parent and goes back when success is 1; otherwise it
 * shows an error popup. apiFailed shows the same popup.
 */
package com.quaviria.app;

import android.app.Service;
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

public class FtAddMessage extends ItrFragment implements PopupFragment.IDialogDataPass
{

	/**
	 * Returned by getLogTag and also passed to apiLoad along with each request.
	 */
	public static final String	TAG			= "FtAddMessage";
	public static final String	TrackerName	= "Add Message";

	private ItrEditText			etComment;
	private ItrButton			btnPost;
	private InputMethodManager imm;

	/**
	 * Stays empty only when no arguments bundle arrives; a bundle without "UserName" sets it to
	 * null.
	 */
	private String				aUserName	= "";

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected String getTrackerName() {
		return TrackerName;
	}

	public static FtAddMessage newInstance(Bundle args)
	{
		FtAddMessage result = new FtAddMessage();
		result.setArguments(args);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			aUserName = getArguments().getString("UserName");
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.leave_comment, container, false);

		// Fills the inherited queue field each time the view is built.
		mQueue = Volley.newRequestQueue(getActivity());

		etComment = (ItrEditText) v.findViewById(R.id.etComment);
		btnPost = (ItrButton) v.findViewById(R.id.btnPost);

		etComment.setHint(R.string.message);
		btnPost.setText(R.string.send);

		setMainTitle(getResources().getString(R.string.private_message));

		btnPost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendMessage();
			}
		});
		
		// The manager is kept in a field so apiSuccess can toggle the keyboard again.
		imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		if(imm != null)
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

		return v;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.private_message);
	}

	@Override
	public void apiSuccess(JSONObject aRoot, boolean aRefresh) {
		if(imm != null){
			Log.d(TAG, "imm not null");
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

		}
		// Only success equal to 1 counts; for example, 0 or a missing key shows the error popup.
		if (aRoot.optJSONObject("response").optInt("success") == 1)
		{
			try
			{
				if(getActivity() != null)
				{
					// This local manager shadows the field and hides the keyboard attached to the
					// message field's window.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
					Utils.updateParent(getActivity());
					// Updates the parent before leaving, so the parent screen is refreshed when it
					// shows again.
					getActivity().onBackPressed();
				}
			}
			catch (Exception e)
			{
				// Any failure while hiding the keyboard or navigating is only logged.
				Log.e("Keyboard util", e.toString(), e);
			}
		}
		else
		{
			Bundle b = new Bundle();
			b.putString("title", getString(R.string.error));
			b.putString("text", getString(R.string.invalid_status_feed));
			b.putString("ok", "Ok");

			PopupFragment popup = new PopupFragment();
			popup.setArguments(b);

			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Targets this fragment with request code 24; its answer callbacks are empty.
			popup.setTargetFragment(FtAddMessage.this, 24);
			popup.show(fm, "FtPopup");
		}

	}

	@Override
	public void apiFailed() {
		Bundle b = new Bundle();
		b.putString("title", getString(R.string.error));
		b.putString("text", getString(R.string.invalid_status_feed));
		b.putString("ok", "Ok");

		PopupFragment popup = new PopupFragment();
		popup.setArguments(b);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		popup.setTargetFragment(FtAddMessage.this, 24);
		popup.show(fm, "FtPopup");
		
	}


	/**
	 * For example, a recipient "ann" and the text "hi" add to_username=ann and pm_text=hi to the
	 * user parameters.
	 */
	public void sendMessage()
	{
		Map<String, String> params = UserParams();
		params.put("to_username", aUserName);
		params.put("pm_text", etComment.getText().toString());

		apiLoad(Utils.API_URL + "add_message", params, true,TAG);
	}

	@Override
	public void onPostiveAnswer() {}

	@Override
	public void onNegativeAnswer() {}

	/**
	 * Callback contract that passes a position, a Like and a result code.
	 */
	public interface ICommentLeaveDataPass
	{
		void onCommentPost(int position, Like aData, final int resultCode);
	}

	@Override
	public void setParameters(Bundle bundle) {
		// A null bundle keeps the previous recipient.
		if( bundle != null ){
			aUserName = bundle.getString("UserName");
		}
	}
}
