/*
 * Shows a time picker inside the shared alert dialog layout and hands the chosen time back to a
 * listener as 12-hour text with an AM or PM suffix, together with a caller-supplied position.
 * onCreate reads the "initTime" and "position" arguments and sets the starting hour and minute in
 * 24-hour form. onCreateView loads those values into the picker, and the picker's change listener
 * keeps mHour and mMinute current. Pressing OK turns the fields into text in updateDisplay and
 * calls onTimeSelected; Cancel only dismisses.
 */
package com.quaviria.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quaviria.app.R;
import com.quaviria.app.view.ItrTextView;

import java.util.Calendar;

import net.simonvt.timepicker.TimePicker;

public class TimePickerFragment extends DialogFragment {
	public static final String TAG = "FtTmPckr";
    
    private ItrTextView dialogTitle, dialogText, dialogOk, dialogCancel;
    private TimePicker mTimePicker;
    /**
     * mHour holds 0–23 until updateDisplay rewrites it into 12-hour form. mPosition is passed back
     * unchanged so the caller can match the result to its request.
     */
    private int mHour, mMinute, mPosition;
    private String mPeriod, time, initTime = "";
    
    public interface ITimeDialogDataPass{
        void onTimeSelected(String time, int position);
    }
    
    private ITimeDialogDataPass listener;
    
    /**
     * The position stays 0 unless a non-zero "position" argument is given.
     */
    public TimePickerFragment() {
        mPosition = 0;
    }
    
    /**
     * A target fragment takes priority over the host activity. If the chosen one does not
     * implement the interface, the error is logged and listener stays null.
     */
    @Override
    public void onAttach(Activity activity)  {
        super.onAttach(activity);
        if (getTargetFragment() != null) {
        	try{
	            listener = (ITimeDialogDataPass) getTargetFragment();
        	}catch(ClassCastException e){
        	  Log.e(TAG, "Target Fragment does not implement ITimeDialogDataPass interface!");
        	} catch (Exception e) {
	            Log.e(TAG, "Unhandled exception!");
			    e.printStackTrace();
            }
        } else {
        	try{
	            listener = (ITimeDialogDataPass) activity;
    		}catch(ClassCastException e){
        	  Log.e(TAG, "Parent Activity does not implement ITimeDialogDataPass interface!");
	        } catch (Exception e) {
	            Log.e(TAG, "Unhandled exception!");
			    e.printStackTrace();
		    }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if (getArguments()!= null) {
    		if(getArguments().getString("initTime") != null) {
	    		initTime = getArguments().getString("initTime");
	    	}
    		// setInit runs after initTime is read, so a missing "initTime" falls back to the
    		// current time. Without any arguments, setInit is skipped and the picker starts at
    		// hour 0, minute 0.
    		setInit();
	    	if(getArguments().getInt("position") != 0) {
	    		mPosition = getArguments().getInt("position");
	    	}
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View root = inflater.inflate(R.layout.alert_dialog, container, false);
    	
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	
    	dialogTitle = (ItrTextView) root.findViewById(R.id.dialogTitle);
    	dialogText = (ItrTextView) root.findViewById(R.id.dialogText);
    	dialogOk = (ItrTextView) root.findViewById(R.id.dialogOk);
    	dialogCancel = (ItrTextView) root.findViewById(R.id.dialogCancel);
    	
    	dialogOk.setVisibility(View.VISIBLE);
    	dialogOk.setText(getResources().getString(R.string.dialogOk));
    	dialogCancel.setVisibility(View.VISIBLE);
    	dialogCancel.setText(getResources().getString(R.string.dialogCancel));
    	
    	mTimePicker = (TimePicker) root.findViewById(R.id.timePicker);
    	mTimePicker.setVisibility(View.VISIBLE);
    	// Seeds the picker with the parsed or current time. The change listener then overwrites
    	// these fields each time the user changes the time.
    	mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        mTimePicker.setOnTimeChangedListener(new TimeChangedListener());
    	
    	dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	dialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDisplay();
				listener.onTimeSelected(time, mPosition);
				dismiss();
			}
		});
    	return root;
    }

    @Override
    public void onStart() {
        // The title and message rows are hidden when their arguments are absent, leaving only the
        // picker and the buttons.
        if (getArguments() != null) {
        	if(getArguments().getString("title") != null) {
        		dialogTitle.setText(getArguments().getString("title"));
	    	} else dialogTitle.setVisibility(View.GONE);
        	if(getArguments().getString("text") != null) {
        		dialogText.setText(getArguments().getString("text"));
	    	} else dialogText.setVisibility(View.GONE);
        }
        super.onStart();
   }
    
    /**
     * Hours 13–23 drop by 12 and get PM, 12 stays 12 with PM, and lower hours keep their value
     * with AM; for 19:05 the hour becomes 7 and the period PM. Because mHour itself is changed,
     * the field no longer holds the 24-hour value afterwards.
     */
    private void updateDisplay() {
    	//We need to convert the time to 12H format and make PM/AM
    	if(mHour >= 12) {
    		mPeriod = "PM";
    		if (mHour > 12) mHour = mHour - 12;
    	} else mPeriod = "AM";
    	time = Utils.pad(mHour) + ":" + Utils.pad(mMinute) + " " + mPeriod;
    }
    
    class TimeChangedListener implements TimePicker.OnTimeChangedListener{
    	
    	@Override
    	public void onTimeChanged(TimePicker view, int hourOfDay, int minute){
    		mHour = hourOfDay;
    		mMinute = minute;
    	}
    }
    
    /**
     * initTime must follow the fixed layout "hh:mm AM" of at least 8 characters. For example
     * "07:30 PM" gives hour 19 and minute 30, and "12:15 AM" gives hour 0.
     */
    private void setInit() {
    	if(!initTime.equals("")) {
    		mHour = Integer.parseInt(initTime.substring(0, 2));
    		mMinute = Integer.parseInt(initTime.substring(3, 5));
    		// "12:xx PM" is already noon in 24H format, and "12:xx AM" is midnight
    		if(initTime.substring(6, 8).equals("PM") && mHour < 12) {
    			mHour += 12;
    		} else if(initTime.substring(6, 8).equals("AM") && mHour == 12) {
    			mHour = 0;
    		}
    	} else {    		
    		final Calendar c = Calendar.getInstance();
    			
    		mHour = c.get(Calendar.HOUR_OF_DAY);
    		mMinute = c.get(Calendar.MINUTE);
    	}
    }
    
}
