package com.quaviria.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.opentok.android.Subscriber;

/**
 * Control bar over the speaker's video, hidden until a speaker is shown: mutes the speaker.
 */
public class SubscriberControlFragment extends Fragment {
	private SubscriberCallbacks mCallbacks;
	private Button btnMuteSubscriber;

	public interface SubscriberCallbacks {
		void onMuteSubscriber();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (SubscriberCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.subscriber_control, container, false);
		v.setVisibility(View.GONE);
		btnMuteSubscriber = (Button) v.findViewById(R.id.btnMuteSubscriber);
		btnMuteSubscriber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onMuteSubscriber();
				initSubscriberUI();
			}
		});
		return v;
	}

	// The activity calls these from posted runnables, which may come before the view exists.

	public void showSubscriberWidget(boolean show) {
		if (getView() != null)
			getView().setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The mute button tells what a tap does to the speaker's sound.
	 */
	public void initSubscriberUI() {
		if (getView() == null)
			return;
		Subscriber subscriber = ((LiveVideoMeeting) getActivity()).getmSubscriber();
		boolean muted = subscriber != null && !subscriber.getSubscribeToAudio();
		btnMuteSubscriber.setText(muted ? "Unmute speaker" : "Mute speaker");
	}

	/**
	 * A tap on the speaker's view shows or hides the bar.
	 */
	public void subscriberClick() {
		if (getView() != null)
			showSubscriberWidget(getView().getVisibility() != View.VISIBLE);
	}
}
