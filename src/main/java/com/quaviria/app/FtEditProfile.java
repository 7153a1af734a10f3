/*
 * Lets the user edit a Profile handed in through the fragment arguments under "Profile", which
 * onCreate reads and so must be present before initView builds the screen. initView fills the text
 * fields, preselects four spinners by matching Profile titles, and wires the two date fields to a
 * date picker that answers through onDateSelected. saveProfile sends spinner values and split date
 * parts to the "update_profile" endpoint, and the reply is handled by apiSuccess or apiFailed. On
 * success the same Profile object is overwritten with what is on screen, passed to the listener,
 * and the screen is left.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import com.android.volley.toolbox.Volley;
import com.quaviria.app.adapter.ItrSpinnerAdapter;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.pojo.Profile;
import com.quaviria.app.util.DatePickerFragment;
import com.quaviria.app.util.PopupFragment;
import com.quaviria.app.util.Utils;
import com.quaviria.app.view.ItrButton;
import com.quaviria.app.view.ItrEditText;
import com.quaviria.app.view.ItrFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FtEditProfile extends ItrFragment  implements DatePickerFragment.IDateDialogDataPass, PopupFragment.IDialogDataPass{

    public static final String TAG = "FtEditProfile";
    public static final String TrackerName = "Discussion";

    /**
     * Obtained in initView; apiSuccess only forces the window's keyboard hidden when this is
     * non-null, which is true only after initView has run.
     */
    private InputMethodManager imm;

    private ItrEditText etFirstName, etLastName, etZip, etCity, etBirthDay, etCleanDay;
    private Spinner spCountry, spGender, spFellowships, spRecoveryType;
    private ItrButton btnSave;

    private ItrSpinnerAdapter countrySpinnerAdapter;
    private ItrSpinnerAdapter genderSpinnerAdapter;
    private ItrSpinnerAdapter fellowshipSpinnerAdapter;
    private ItrSpinnerAdapter recoverySpinnerAdapter;


    /**
     * Stays null when no arguments were supplied; initView dereferences it for every spinner and
     * text field, and apiSuccess mutates this same instance before handing it to the listener.
     */
    private Profile profile = null;

    /**
     * Must be set through setListener before a save can finish: apiSuccess calls it directly
     * inside its try block, so an exception there is logged and skips the parent update and back
     * navigation.
     */
    private IProfileMofication listener;
    /**
     * Receives the edited Profile only after the server reply reports success.
     */
    public interface IProfileMofication{
        public void onProfileMofication(Profile aProfile);
    }

    public void setListener(IProfileMofication aListener)
    {
        listener = aListener;
    }

    /**
     * Returns a new instance of this fragment
     **/
    public static FtEditProfile newInstance(Bundle args)
    {
        FtEditProfile result = new FtEditProfile();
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
     * Nothing is read here; the Profile comes only from getArguments() in onCreate.
     */
    @Override
    public void setParameters(Bundle bundle)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast assumes the "Profile" entry is a Profile; without arguments the field keeps its
        // null default.
        if(getArguments()!=null)
            profile = (Profile)getArguments().getSerializable("Profile");
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container)
    {
        View v = inflater.inflate(R.layout.edit_profile, container, false);

        // A new Volley queue is created each time the view is built, stored in the base-class
        // field mQueue.
        mQueue = Volley.newRequestQueue(getActivity());

        etFirstName = (ItrEditText)v.findViewById(R.id.etFirstName);
        etLastName = (ItrEditText)v.findViewById(R.id.etLastName);
        spCountry = (Spinner)v.findViewById(R.id.spCountry);
        etZip = (ItrEditText)v.findViewById(R.id.etZip);
        etCity = (ItrEditText)v.findViewById(R.id.etCity);
        spGender = (Spinner)v.findViewById(R.id.spGender);
        etBirthDay = (ItrEditText)v.findViewById(R.id.etBirthDay);
        etCleanDay= (ItrEditText)v.findViewById(R.id.etCleanDay);
        spFellowships = (Spinner)v.findViewById(R.id.spFellowships);
        spRecoveryType = (Spinner)v.findViewById(R.id.spRecoveryType);
        btnSave = (ItrButton)v.findViewById(R.id.btnSave);



        countrySpinnerAdapter = new ItrSpinnerAdapter(getActivity(), R.layout.spinner_item_text, Utils.COUNTRIES);
        spCountry.setAdapter(countrySpinnerAdapter);

        // Each spinner below is preselected the same way: every entry's title is compared with the
        // Profile string, the last match wins, and its adapter position is selected; with no match
        // the spinner keeps its default first item.
        Info countrySearch = null;
        for(Info country : Utils.COUNTRIES)
        {
            if(profile.getCountry().equals(country.getTitle())) countrySearch = country;
        }
        if(countrySearch != null)
        {
            // For example, if the third entry of COUNTRIES has a title equal to
            // profile.getCountry(), getPosition returns 2 and that row is shown.
            int spinnerPosition = countrySpinnerAdapter.getPosition(countrySearch);
            spCountry.setSelection(spinnerPosition);
        }

        genderSpinnerAdapter = new ItrSpinnerAdapter(getActivity(), R.layout.spinner_item_text, Utils.GENDER);
        spGender.setAdapter(genderSpinnerAdapter);

        Info genderSearch = null;
        for(Info gender : Utils.GENDER)
        {
            if(profile.getGender().equals(gender.getTitle()))
                genderSearch = gender;
        }
        if(genderSearch != null)
        {
            int spinnerPosition = genderSpinnerAdapter.getPosition(genderSearch);
            spGender.setSelection(spinnerPosition);
        }

        fellowshipSpinnerAdapter = new ItrSpinnerAdapter(getActivity(), R.layout.spinner_item_text, Utils.PRIMARY_FELLOWSHIP);
        spFellowships.setAdapter(fellowshipSpinnerAdapter);

        Info fellowshipSearch = null;
        for(Info fellowship : Utils.PRIMARY_FELLOWSHIP)
        {
            if(profile.getPrimary_fellowship().equals(fellowship.getTitle()))
                fellowshipSearch = fellowship;
        }
        if(fellowshipSearch != null)
        {
            int spinnerPosition = fellowshipSpinnerAdapter.getPosition(fellowshipSearch);
            spFellowships.setSelection(spinnerPosition);
        }

        recoverySpinnerAdapter = new ItrSpinnerAdapter(getActivity(), R.layout.spinner_item_text, Utils.RECOVERY_TYPE);
        spRecoveryType.setAdapter(recoverySpinnerAdapter);


        Info recoverySearch = null;
        for(Info recovery : Utils.RECOVERY_TYPE)
        {
            if(profile.getRecovery_type().equals(recovery.getTitle()))
                recoverySearch = recovery;

            // Logs every comparison, including the current match so far, once per recovery entry.
            Log.d(TAG, "recovery title: "+recovery.getTitle()+" getRecovery_type: "+profile.getRecovery_type() + " recoverySearch "+recoverySearch);
        }
        if(recoverySearch != null)
        {
            int spinnerPosition = recoverySpinnerAdapter.getPosition(recoverySearch);
            spRecoveryType.setSelection(spinnerPosition);
        }

        // The date fields receive the Profile strings unchanged; saveProfile later parses them as
        // "MMM dd, yyyy", so other formats are sent without date parts.
        etFirstName.setText(profile.getFirst_name());
        etLastName.setText(profile.getLast_name());
        etZip.setText(profile.getZip());
        etCity.setText(profile.getCity());
        etBirthDay.setText(profile.getBirthday());
        etCleanDay.setText(profile.getClean());

        setMainTitle(getResources().getString(R.string.edit_profile));


        // The picker gets the current text as its starting date and position 1, which
        // onDateSelected uses to route the chosen date back into etBirthDay; the target fragment
        // is what lets the picker call this fragment.
        etBirthDay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerFragment datepicker = new DatePickerFragment();
                        Bundle b = new Bundle();
                        b.putString("title", getString(R.string.date_of_birth));
                        b.putString("initDate", etBirthDay.getText().toString());
                        b.putInt("position", 1);
                        datepicker.setArguments(b);
                        datepicker.setTargetFragment(FtEditProfile.this, 74);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        datepicker.show(fm, "DatePickerFragment");
                    }
                }
        );

        // Same request code 74 as the birthday picker; only position 2 tells onDateSelected to
        // fill etCleanDay instead.
        etCleanDay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerFragment datepicker = new DatePickerFragment();
                        Bundle b = new Bundle();
                        b.putString("title", getString(R.string.recovery_date));
                        b.putString("initDate", etCleanDay.getText().toString());
                        b.putInt("position", 2);
                        datepicker.setArguments(b);
                        datepicker.setTargetFragment(FtEditProfile.this, 74);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        datepicker.show(fm, "DatePickerFragment");
                    }
                }
        );

        btnSave.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        saveProfile();

                    }
                }
        );



        // The manager is kept in the field so apiSuccess can later check it before hiding the
        // keyboard.
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null) imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);


        return v;
    }

    @Override
    public String getTitle()
    {
        return getResources().getString(R.string.edit_profile);
    }


    /**
     * Only "success" == 1 inside the "response" object counts as saved. Any other reply shows the
     * error popup, unless the user has left the screen, and leaves the Profile unchanged.
     */
    @Override
    public void apiSuccess(JSONObject aRoot, boolean aRefresh)
    {

        // Runs before the reply is inspected, so the keyboard is kept hidden on both success and
        // error.
        if(imm!=null && getActivity()!=null)
        {
            Log.d(TAG, "imm not null");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        JSONObject response = aRoot.optJSONObject("response");
        if(response != null && response.optInt("success") == 1)
        {
            try {
                if (getActivity() != null) {
                    // This local manager shadows the field and hides the keyboard for the window
                    // of every input, spinners included.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etLastName.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etZip.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(spCountry.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etCity.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(spGender.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(spFellowships.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(spRecoveryType.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etBirthDay.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(etCleanDay.getWindowToken(), 0);

                    // The Profile stores spinner titles, not the values sent in the request, which
                    // matches how initView looks entries up by title next time.
                    profile.setFirst_name(etFirstName.getText().toString());
                    profile.setLast_name(etLastName.getText().toString());
                    profile.setZip(etZip.getText().toString());
                    profile.setCity(etCity.getText().toString());
                    profile.setCountry(((Info) spCountry.getSelectedItem()).getTitle());
                    profile.setGender(((Info) spGender.getSelectedItem()).getTitle());
                    profile.setPrimary_fellowship(((Info) spFellowships.getSelectedItem()).getTitle());
                    profile.setRecovery_type(((Info) spRecoveryType.getSelectedItem()).getTitle());
                    profile.setBirthday(etBirthDay.getText().toString());
                    profile.setClean(etCleanDay.getText().toString());
                    // The listener sees the Profile only after all fields are copied; updateParent
                    // and the back press follow, so leaving the screen is the last step.
                    listener.onProfileMofication(profile);
                    Utils.updateParent(getActivity());

                    getActivity().onBackPressed();
                }
            }catch(Exception e)
            {
                Log.e("Keyboard util", e.toString(), e);
            }
        }
        else if (getActivity() != null) {
            Bundle b = new Bundle();
            b.putString("title", getString(R.string.error));
            b.putString("text", getString(R.string.invalid_status_feed));
            b.putString("ok", "Ok");
            PopupFragment popup = new PopupFragment();
            popup.setArguments(b);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            popup.setTargetFragment(FtEditProfile.this, 24);
            popup.show(fm, "FtPopup");
        }
    }

    @Override
    public void apiFailed()
    {
        // A failure that arrives after the user has left shows nothing.
        if (getActivity() == null)
            return;
        Bundle b = new Bundle();
        b.putString("title", getString(R.string.error));
        b.putString("text", getString(R.string.invalid_status_feed));
        b.putString("ok", "Ok");
        PopupFragment popup = new PopupFragment();
        popup.setArguments(b);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        popup.setTargetFragment(FtEditProfile.this, 24);
        popup.show(fm, "FtPopup");
    }

    /**
     * Starts from the map returned by UserParams and adds the form fields; spinners contribute
     * their Info value, while the Profile later stores their title.
     */
    public void saveProfile() {

        Map<String, String> params = UserParams();

        params.put("first_name", etFirstName.getText().toString());
        params.put("last_name", etLastName.getText().toString());
        params.put("zip", etZip.getText().toString());
        params.put("country", ((Info) spCountry.getSelectedItem()).getValue());
        params.put("city", etCity.getText().toString());
        params.put("gender", ((Info) spGender.getSelectedItem()).getValue());
        params.put("primary_fellowship", ((Info) spFellowships.getSelectedItem()).getValue());
        params.put("recovery_type", ((Info) spRecoveryType.getSelectedItem()).getValue());


        // Empty text sends no birth fields. For example, "Jan 05, 1990" parses to YEAR 1990, MONTH
        // 0 and day 5, which become birth_year=1990, birth_month=1, birth_day=5. Text that fails
        // to parse throws before any put, so no birth fields are added and the request is still
        // sent.
        if (!etBirthDay.getText().toString().equals("")){
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

            try {
                Date date = sdf.parse(etBirthDay.getText().toString());
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                month += 1; //Calendar months are zero-based

                params.put("birth_year", String.valueOf(year));
                params.put("birth_month", String.valueOf(month));
                params.put("birth_day", String.valueOf(day));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // Same parsing as the birthday, producing clean_year, clean_month and clean_day; empty or
        // unparsable text leaves all three out.
        if (!etCleanDay.getText().toString().equals("")){
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

            try {
                Date date = sdf.parse(etCleanDay.getText().toString());
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                month += 1; //Calendar months are zero-based

                params.put("clean_year", String.valueOf(year));
                params.put("clean_month", String.valueOf(month));
                params.put("clean_day", String.valueOf(day));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }



        Log.d(TAG, "Post params:"+params);

        // The request is sent whether or not the date parts were added, since parse failures are
        // only printed.
        apiLoad(Utils.API_URL + "update_profile", params, true, TAG);
    }

    @Override
    public void onDateSelected(String time, int position) {

        if(position==1)
        {
            etBirthDay.setText(time);
        }
        else if (position==2)
        {
            etCleanDay.setText(time);
        }
    }

    /**
     * Both answers from the error popup close it without further action.
     */
    @Override
    public void onPostiveAnswer() {
    }

    @Override
    public void onNegativeAnswer() {
    }

}
