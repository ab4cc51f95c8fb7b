package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.utilities.ContextUtils;

/**
 * Fragment for editing the user's complete name.
 * <p/>
 * Used standalone or inside a UserParentFragment.
 */
public class UserNameFragment extends Fragment {
    /**
     * The argument key written by newInstance and read in onCreate.
     */
    public static final String EDIT_MODE = "edit_mode";

    OnFragmentInteractionListener mListener;

    Button nextButton;
    String name;
    EditText nameEdit;
    /**
     * Only affects the action bar title and the drawer toggle in onCreate.
     */
    private boolean editMode;

    /**
     * Use this factory method to create a new instance of
     * this fragment .
     *
     * @return A new instance of fragment UserNameFragment.
     */
    public static UserNameFragment newInstance(boolean editMode) {
        UserNameFragment fragment = new UserNameFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(EDIT_MODE, editMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    public UserNameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable the home/back button in actionBar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requires the arguments bundle from newInstance; without it getArguments() returns null
        // and this throws.
        editMode = getArguments().getBoolean(EDIT_MODE);

        if (editMode) {
            // Set the title in the actionBar
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE_NAME));
            // mListener is already set here because onAttach runs before onCreate.
            mListener.onDrawerToggleEnable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_name, container, false);

        nextButton = (Button) view.findViewById(R.id.nextButton);
        nameEdit = (EditText) view.findViewById(R.id.nameEdit);
        nextButton.setText(getResources().getString(R.string.GENERAL_ACKNOWLEDGE));

        String savedName;

        // Any parent must be a UserParentFragment.
        if (getParentFragment() != null) {
            savedName = ((UserParentFragment) getParentFragment()).getName();
        } else {
            savedName = ParseUser.getCurrentUser().getString("completeName");
        }

        // A null name leaves both the button and the field in their layout state.
        if (savedName != null) {
            nextButton.setEnabled(true);
            nameEdit.setText(savedName);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isEnabled()) {
                    name = nameEdit.getText().toString();
                    // toString() never returns null, so only empty text is rejected, and that only
                    // logs. Whitespace-only names pass. Inside a parent, the name goes to the
                    // parent, which moves on; standalone, it goes to the current Parse user.
                    if (name != null && !name.isEmpty()) {

                        // The keyboard is hidden before leaving the screen.
                        ContextUtils.hideSoftKeyboard((AppCompatActivity) getActivity());

                        if (getParentFragment() != null) {
                            ((UserParentFragment) getParentFragment()).setName(name);
                            ((UserParentFragment) getParentFragment()).onOKClick(13);
                        } else {
                            ParseUser.getCurrentUser().put("completeName", name);
                            ParseUser.getCurrentUser().saveInBackground();

                            getActivity().onBackPressed();
                        }
                    } else {
                        System.out.println("name can't be empty");
                    }
                }
            }
        });

        return view;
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
