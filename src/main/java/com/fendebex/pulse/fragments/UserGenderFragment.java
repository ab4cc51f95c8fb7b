/*
 * Lets the user pick one of two genders, in a mode chosen by whether a parent fragment exists.
 * Inside the setup flow, the preset and the choice go through the UserParentFragment, which is
 * then told to advance. Standalone, the screen reads the current ParseUser's "gender" field and
 * saves the choice in the background before going back. The genders labels and genderCodes arrays
 * are read as parallel: index 0 for the male row, 1 for the female row. The host activity must
 * implement OnFragmentInteractionListener, which onAttach checks before onCreateView uses it.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;

public class UserGenderFragment extends Fragment {

    String[] genders;
    String[] genderCodes;
    /**
     * Code of the current choice. It stays null until a row is tapped or a saved value matches one
     * of the codes.
     */
    String gender;

    Button nextButton;

    OnFragmentInteractionListener mListener;

    public static UserGenderFragment newInstance() {
        UserGenderFragment fragment = new UserGenderFragment();
        return fragment;
    }

    public UserGenderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_gender, container, false);

        genders = getResources().getStringArray(R.array.genders);
        genderCodes = getResources().getStringArray(R.array.gender_codes);

        final CheckBox maleBox = (CheckBox) v.findViewById(R.id.maleOptionCheckBox);
        final CheckBox femaleBox = (CheckBox) v.findViewById(R.id.femaleOptionCheckBox);

        nextButton = (Button) v.findViewById(R.id.nextButton);

        // add back button in action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses mListener, which onAttach sets before onCreateView runs.
        mListener.onDrawerToggleEnable(false);

        String presetGender = null;
        // Without a parent this is the settings version: the title differs, the button is
        // relabelled as an acknowledgement, and the preset comes from the stored user.
        if (getParentFragment() == null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE_GENDER));
            nextButton.setText(getResources().getString(R.string.GENERAL_ACKNOWLEDGE));
            presetGender = ParseUser.getCurrentUser().getString("gender");
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETUP_NAVTITLE_GENDER));
            presetGender = ((UserParentFragment)getParentFragment()).getGender();
        }

        TextView maleText = (TextView) v.findViewById(R.id.maleOptionTextView);
        maleText.setText(genders[0]);

        TextView femaleText = (TextView) v.findViewById(R.id.femaleOptionTextView);
        femaleText.setText(genders[1]);

        RelativeLayout maleButton = (RelativeLayout) v.findViewById(R.id.maleButton);
        RelativeLayout femaleButton = (RelativeLayout) v.findViewById(R.id.femaleButton);


        // preselect the previously saved gender
        if (presetGender != null) {
            // A saved value matching neither code still enables the button while gender stays
            // null. In setup the click then does nothing; standalone it just goes back without
            // saving.
            if (presetGender.equals(genderCodes[0])) {
                maleBox.setChecked(true);
                gender = genderCodes[0];
            } else if (presetGender.equals(genderCodes[1])) {
                femaleBox.setChecked(true);
                gender = genderCodes[1];
            }

            nextButton.setEnabled(true);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!v.isEnabled()) { return; }

                if (getParentFragment() != null) {
                    if (gender != null) {
                        ((UserParentFragment) getParentFragment()).setGender(gender);
                        ((UserParentFragment) getParentFragment()).onOKClick(21);
                    }
                } else {
                    if (gender != null) {
                        ParseUser.getCurrentUser().put("gender", gender);
                        // saveInBackground returns at once, so going back does not wait for the
                        // save to finish.
                        ParseUser.getCurrentUser().saveInBackground();
                    }

                    getActivity().onBackPressed();
                }
            }
        });

        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already checked row does nothing. Tapping the other row clears this
                // one, keeping the two boxes exclusive.
                if (!maleBox.isChecked()) {
                    maleBox.setChecked(true);
                    femaleBox.setChecked(false);
                    gender = genderCodes[0];
                    nextButton.setEnabled(true);
                }
            }
        });

        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!femaleBox.isChecked()) {
                    femaleBox.setChecked(true);
                    maleBox.setChecked(false);
                    gender = genderCodes[1];
                    nextButton.setEnabled(true);
                }
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity, so a host without the interface fails
            // at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to the activity afterwards.
        mListener = null;
    }

}
