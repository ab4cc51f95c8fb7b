/*
 * Lets the user view and pick a birthday, either as a standalone settings screen or as one step of
 * a setup flow run by UserParentFragment; whether getParentFragment() is null chooses the mode
 * each time. onCreateView loads the starting date from the current Parse user's "birthday" field
 * or from the parent. Tapping the birthday row opens a DatePickerDialog that reports back through
 * onBirthdayset. The next button writes a picked date into the parent and calls onOKClick(20), or
 * saves it on the Parse user and goes back.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.dialogs.DatePickerDialog;
import com.fendebex.pulse.interfaces.OnDialogClosedListener;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;

import java.util.Date;

public class UserBirthdayFragment extends Fragment implements OnDialogClosedListener {

    /**
     * Set in onAttach and cleared in onDetach; onCreateView calls it, so the view must be built
     * while attached.
     */
    OnFragmentInteractionListener mListener;
    TextView birthdayTextView;
    RelativeLayout birthdayButton;
    Button nextButton;

    /**
     * Becomes true only in onBirthdayset, so a date that was merely loaded is never written back
     * by the next button.
     */
    private boolean birthDayChanged = false;

    /**
     * Null when the user or parent has no birthday yet; the text view then keeps its layout text
     * and the picker opens with null.
     */
    Date birthday;
    public static final int DIALOG_FRAGMENT = 1;

    public static UserBirthdayFragment newInstance() {
        UserBirthdayFragment fragment = new UserBirthdayFragment();
        return fragment;
    }

    public UserBirthdayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_birthday, container, false);

        // nextButton
        nextButton = (Button)rootView.findViewById(R.id.nextButton);

        // The drawer toggle is disabled on this screen; UserEditFragment enables it in its own
        // onCreateView.
        mListener.onDrawerToggleEnable(false);

        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getParentFragment() == null) {
            ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE_BIRTHDAY));
            nextButton.setText(this.getResources().getString(R.string.GENERAL_ACKNOWLEDGE));
            birthday = (Date)ParseUser.getCurrentUser().getDate("birthday");
        } else {
            ((AppCompatActivity)this.getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETUP_NAVTITLE_BIRTHDAY));
            // The cast requires the parent to be a UserParentFragment; any other parent throws
            // ClassCastException.
            birthday = ((UserParentFragment)getParentFragment()).getBirthday();
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.isEnabled()) {

                    if (getParentFragment() != null) {

                        // The parent receives the date only if one was picked, but onOKClick(20)
                        // runs either way so the flow advances.
                        if (birthday != null && birthDayChanged) {
                            ((UserParentFragment)getParentFragment()).setBirthday(birthday);
                        }
                        ((UserParentFragment)getParentFragment()).onOKClick(20);
                    } else {
                        if (birthday != null && birthDayChanged) {
                            // saveInBackground has no callback, and the back press below runs at
                            // once without waiting for the save.
                            ParseUser.getCurrentUser().put("birthday", birthday);
                            ParseUser.getCurrentUser().saveInBackground();
                        }

                        getActivity().onBackPressed();
                    }
                }
            }
        });


        birthdayButton = (RelativeLayout) rootView.findViewById(R.id.birthdayButton);
        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayDialog();
            }
        });

        birthdayTextView = (TextView) rootView.findViewById(R.id.birthdayTextView);

        if (birthday != null)
            birthdayTextView.setText(getBirthdayText(birthday));

        return rootView;
    }

    private void showBirthdayDialog() {
        android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A fragment already under the "dialog" tag is removed in the same transaction, so
        // repeated taps leave one picker.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The back stack entry lets the back button dismiss the picker; show() commits the
        // transaction under the "dialog" tag.
        ft.addToBackStack(null);

        DialogFragment newDialogFragment = DatePickerDialog.newInstance(birthday);
        ((DatePickerDialog)newDialogFragment).setOnDialogClosedListener(this);
        newDialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
        newDialogFragment.show(ft, "dialog");
    }

    @Override
    public void onLevelSet(String level) {

    }

    @Override
    public void onInstrumentSet(String instrument) {

    }

    @Override
    public void onInstrumentTypeSet(int instrumentType) {

    }

    @Override
    public void onBirthdayset(Date birthday) {
        birthDayChanged = true;
        this.birthday = birthday;

        if (getParentFragment() != null) {
            // Only setup mode relabels the button after a pick; settings mode keeps the
            // acknowledge label from onCreateView.
            nextButton.setText(getResources().getString(R.string.USER_SETUP_NEXT));
        }

        birthdayTextView.setText(getBirthdayText(birthday));
    }

    private CharSequence getBirthdayText(Date birthday) {
        // Day, month and four-digit year joined by dots, e.g. 5 March 1990 gives "05.03.1990".
        CharSequence retValue = DateFormat.format("dd.MM.yyyy", birthday).toString();

        return retValue;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
