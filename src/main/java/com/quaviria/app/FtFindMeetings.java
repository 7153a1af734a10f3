/*
 * Collects meeting search filters (fellowship, day, city, and a from and to time) and opens either
 * the meetings list or the meetings map with the same set of arguments. The two time fields open a
 * time picker whose result comes back through onTimeSelected, where the position sent with each
 * picker decides which field is filled. No request is made here; the chosen filters are only
 * packed into a Bundle for the next fragment.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.quaviria.app.adapter.ItrSpinnerAdapter;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.util.TimePickerFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragment;

public class FtFindMeetings extends ItrFragment implements TimePickerFragment.ITimeDialogDataPass{

    public static final String TAG = "FtFMtngs";
    public static final String TrackerName = "Find Meetings";

    private ItrButton btnListMeetings, btnMeetingsMap;
    private Spinner spFellowships, spDays;
    /**
     * Reassigned in initView, so afterwards it refers to the days adapter; the fellowship adapter
     * is held only by its spinner.
     */
    private ItrSpinnerAdapter spinnerAdapter;
    private ItrEditText etFromTime, etToTime, etCity;


    /**
     * Returns a new instance of this fragment
     **/
    public static FtFindMeetings newInstance(Bundle args)
    {
        FtFindMeetings result = new FtFindMeetings();
        result.setArguments(args);

        return result;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getTrackerName() {
        return TrackerName;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    /**
     * The filters come from the form, not from arguments, so nothing is read here.
     */
    @Override
    public void setParameters(Bundle bundle)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container)
    {
        View v = inflater.inflate(R.layout.find_meetings, container, false);

        btnListMeetings = (ItrButton)v.findViewById(R.id.btnListMeetings);
        btnMeetingsMap = (ItrButton)v.findViewById(R.id.btnMeetingsMap);
        spFellowships = (Spinner)v.findViewById(R.id.spFellowships);
        spDays = (Spinner)v.findViewById(R.id.spDays);
        etFromTime = (ItrEditText)v.findViewById(R.id.etFromTime);
        etToTime = (ItrEditText)v.findViewById(R.id.etToTime);
        etCity = (ItrEditText)v.findViewById(R.id.etCity);

        setMainTitle(getResources().getString(R.string.find_meetingsTitle));

        // Both spinners use the same item layout; their selected Info values become the
        // "fellowship" and "day" search arguments.
        spinnerAdapter = new ItrSpinnerAdapter(getActivity(), R.layout.spinner_item_text, Utils.PRIMARY_FELLOWSHIP);
        spFellowships.setAdapter(spinnerAdapter);

        spinnerAdapter = new ItrSpinnerAdapter(getActivity(), R.layout.spinner_item_text, Utils.DAYS);
        spDays.setAdapter(spinnerAdapter);

        etFromTime.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The picker starts from the field's current text and carries position 1,
                        // which onTimeSelected uses to fill etFromTime.
                        TimePickerFragment timepicker = new TimePickerFragment();
                        Bundle b = new Bundle();
                        b.putString("title", getString(R.string.from_time));
                        b.putString("initTime", etFromTime.getText().toString());
                        b.putInt("position", 1);
                        timepicker.setArguments(b);
                        timepicker.setTargetFragment(FtFindMeetings.this, 72);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        timepicker.show(fm, "FtTmPckr");
                    }
                }
        );
        etToTime.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses request code 73 rather than 72, but position 2 is what routes the
                        // result into etToTime.
                        TimePickerFragment timepicker = new TimePickerFragment();
                        Bundle b = new Bundle();
                        b.putString("title", getString(R.string.to_time));
                        b.putString("initTime", etToTime.getText().toString());
                        b.putInt("position", 2);
                        timepicker.setArguments(b);
                        timepicker.setTargetFragment(FtFindMeetings.this, 73);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        timepicker.show(fm, "FtTmPckr");
                    }
                }
        );


        btnListMeetings.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Spinners contribute their Info value, while times and city are passed as
                    // typed or picked text; "location_id" is always empty from this screen.
                    Bundle b = new Bundle();
                    b.putString("fellowship", ((Info)spFellowships.getSelectedItem()).getValue());
                    b.putString("location", etCity.getText().toString());
                    b.putString("start", etFromTime.getText().toString());
                    b.putString("end", etToTime.getText().toString());
                    b.putString("day", ((Info)spDays.getSelectedItem()).getValue());
                    b.putString("location_id", "");

                    Utils.addFragment("FtMeetingsList", getActivity(), b);
                }
            }
        );

        btnMeetingsMap.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds the same arguments as the list button, so both views receive
                    // identical filters.
                    Bundle b = new Bundle();
                    b.putString("fellowship", ((Info)spFellowships.getSelectedItem()).getValue());
                    b.putString("location", etCity.getText().toString());
                    b.putString("start", etFromTime.getText().toString());
                    b.putString("end", etToTime.getText().toString());
                    b.putString("day", ((Info)spDays.getSelectedItem()).getValue());
                    b.putString("location_id", "");

                    Utils.addFragment("FtMeetingsMap", getActivity(), b);
                }
            }
        );

        return v;
    }

    /**
     * Positions other than 1 and 2 leave both time fields unchanged.
     */
    @Override
    public void onTimeSelected(String time, int position) {

        if(position == 1)
        {
            etFromTime.setText(time);
        }
        else if (position == 2)
        {
            etToTime.setText(time);
        }
    }
}
