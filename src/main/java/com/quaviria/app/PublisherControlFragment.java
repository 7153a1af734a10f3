package com.quaviria.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.opentok.android.Publisher;

/**
 * Control bar of the member's own stream: raise hand, mute, camera on and off, swap camera and
 * end call.
 */
public class PublisherControlFragment extends Fragment {
	private PublisherCallbacks mCallbacks;
	private Button btnRaiseHand, btnMutePublisher, btnCamera, btnSwapCamera, btnEndCall;

	public interface PublisherCallbacks {
		void onMutePublisher();

		void onSwapCamera();

		void onEndCall();

		void onRaiseHand();

		void onSwitchCamera();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (PublisherCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.publisher_control, container, false);
		btnRaiseHand = (Button) v.findViewById(R.id.btnRaiseHand);
		btnMutePublisher = (Button) v.findViewById(R.id.btnMutePublisher);
		btnCamera = (Button) v.findViewById(R.id.btnCamera);
		btnSwapCamera = (Button) v.findViewById(R.id.btnSwapCamera);
		btnEndCall = (Button) v.findViewById(R.id.btnEndCall);

		btnRaiseHand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onRaiseHand();
			}
		});
		btnMutePublisher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onMutePublisher();
				initPublisherUI();
			}
		});
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onSwitchCamera();
			}
		});
		btnSwapCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onSwapCamera();
			}
		});
		btnEndCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onEndCall();
			}
		});
		return v;
	}

	/**
	 * The mute button tells what a tap does to the member's microphone. The activity calls this
	 * from a posted runnable, which may come before the view exists.
	 */
	public void initPublisherUI() {
		if (getView() == null)
			return;
		Publisher publisher = ((LiveVideoMeeting) getActivity()).getmPublisher();
		boolean muted = publisher != null && !publisher.getPublishAudio();
		btnMutePublisher.setText(muted ? "Unmute" : "Mute");
	}

	/**
	 * True while the member is in the speakers' queue.
	 */
	public void setRaiseHandButton(boolean raised) {
		btnRaiseHand.setText(raised ? "Lower hand" : "Raise hand");
	}

	public void setCameraButton(boolean cameraOn) {
		btnCamera.setText(cameraOn ? "Camera off" : "Camera on");
	}
}
