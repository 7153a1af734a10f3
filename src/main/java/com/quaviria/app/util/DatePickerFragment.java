/*
 * Shows a dialog with a date picker and OK/Cancel buttons, started from an optional "initDate"
 * argument in "MMM dd, yyyy" US format. On OK it passes the chosen date, formatted the same way,
 * plus the "position" argument to a listener. The listener is the target fragment if one is set,
 * otherwise the host activity, and is resolved in onAttach. onCreate reads the arguments and works
 * out the starting year, month and day before onCreateView seeds the picker with them. onStart
 * fills the title and text from the arguments, or hides them.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.simonvt.datepicker.DatePicker;

public class DatePickerFragment extends DialogFragment {
	
    public static final String TAG = "DatePickerFragment";

	private ItrTextView dialogOk;
	private ItrTextView dialogCancel;
	private ItrTextView dialogTitle;
	private ItrTextView dialogText;

	private String initDate = "";
    private int initYear;
    private int initMonth;
    private int initDay;
    
    private int mMonth;
	private int mDay;
	private int mYear;

	/**
	 * If the cast in onAttach fails, the failure is only logged and listener stays null.
	 */
	private IDateDialogDataPass listener;

	private String dateOut;
	private int mPosition = 0;

	public interface IDateDialogDataPass {
        void onDateSelected(String date, int position);
    }
	
	private DatePicker mDatePicker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target fragment takes precedence over the activity, so a fragment can receive the
        // result without its activity implementing the interface.
        if (getTargetFragment() != null) {
            try {
                listener = (IDateDialogDataPass) getTargetFragment();
            } catch (ClassCastException e) {
                Log.e(TAG, "Target Fragment does not implement IDateDialogDataPass interface!");
            } catch (Exception e) {
                Log.e(TAG, "Unhandled exception!");
                e.printStackTrace();
            }
        } else {
            try {
                listener = (IDateDialogDataPass) activity;
            } catch (ClassCastException e) {
                Log.e(TAG, "Parent Activity does not implement IDateDialogDataPass interface!");
            } catch (Exception e) {
                Log.e(TAG, "Unhandled exception!");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// setInit runs only when arguments exist. Without arguments, initYear, initMonth and
		// initDay stay 0 when onCreateView passes them to the picker.
		if(getArguments() != null){
			if(getArguments().getString("initDate") != null){
				initDate = getArguments().getString("initDate");
			}
			setInit();
			// getInt returns 0 for a missing key, which matches the default, so leaving the
			// position out or passing 0 gives the same result.
			if(getArguments().getInt("position") != 0){
				mPosition = getArguments().getInt("position");
			}
		}
       
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.alert_dialog, container,
				false);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent dialog background
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // no title bar on top of the dialog

		dialogTitle = (ItrTextView) root.findViewById(R.id.dialogTitle);
		dialogText = (ItrTextView) root.findViewById(R.id.dialogText);

		dialogOk = (ItrTextView) root.findViewById(R.id.dialogOk);
		dialogCancel = (ItrTextView) root.findViewById(R.id.dialogCancel);

		dialogOk.setVisibility(View.VISIBLE);
		dialogOk.setText(getResources().getString(R.string.dialogOk));

		dialogCancel.setVisibility(View.VISIBLE);
		dialogCancel.setText(getResources().getString(R.string.dialogCancel));

		mDatePicker = (DatePicker) root.findViewById(R.id.datePicker);
	    mDatePicker.setVisibility(View.VISIBLE);
	    // The calendar view is hidden, so only the spinner fields are shown.
	    mDatePicker.setCalendarViewShown(false);
	    // The working values start as a copy of the initial ones, so pressing OK without touching
	    // the picker returns the starting date.
	    mMonth = initMonth;
	    mDay = initDay;
	    mYear = initYear;
	    // Months are zero-based, as in Calendar, so the value 2 is formatted as "Mar".
	    mDatePicker.init(initYear, initMonth, initDay, new DatePicker.OnDateChangedListener(){
      
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
		
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				
			}
			
		});
	    
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		dialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// updateDisplay must run first, because dateOut is only set there from the latest
				// picker values.
				updateDisplay();

				listener.onDateSelected(dateOut, mPosition);
				
				dismiss();
			}
		});

		return root;
	}

	@Override
	public void onStart() {

		if (getArguments() != null) {
			if (getArguments().getString("title") != null) {
				dialogTitle.setText(getArguments().getString("title"));
			} else {
				dialogTitle.setVisibility(View.GONE);
			}
			if (getArguments().getString("text") != null) {
				dialogText.setText(getArguments().getString("text"));
			} else {
				dialogText.setVisibility(View.GONE);
			}
		}
		super.onStart();
		
	}
	
	private void updateDisplay() {
        
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy",
				Locale.US);

		Calendar cal = Calendar.getInstance();

		// cal.set changes only the date and keeps the current time of day, which the date-only
		// format ignores.
		cal.set(mYear, mMonth, mDay);
		
		dateOut = sdf.format(cal.getTime());
		
    }
	
	private void setInit(){
		Calendar c = Calendar.getInstance();
		// An empty initDate starts the picker on today.
		if (!initDate.equals("")) {

			Date date = null;
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

			try {
				date = sdf.parse(initDate);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// an unparsable date falls back to today
			if (date != null) {
				c.setTime(date);
			}

			// c holds either the parsed date or, if parsing failed, today.
			initYear = c.get(Calendar.YEAR);
			initMonth = c.get(Calendar.MONTH);
			initDay = c.get(Calendar.DAY_OF_MONTH);
			
		} else {

			initYear = c.get(Calendar.YEAR);
			initMonth = c.get(Calendar.MONTH);
			initDay = c.get(Calendar.DAY_OF_MONTH);
		}
		
	}
	
	

}
