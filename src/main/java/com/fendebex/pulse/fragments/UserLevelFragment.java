/*
 * Lets the user pick a skill level from a list and toggle two flags, educator and music group
 * member, then saves the choices. The level list is built from two parallel string arrays and
 * shown through a StringSelectionAdapter, which calls onSelectionChanged back on this fragment
 * when a row is picked. With no parent fragment, values are read from and written to the current
 * Parse user; inside a UserParentFragment, they are read from the parent and handed back to it.
 * The three fields levelSelection, isTeacher and isMember hold the working state between loading,
 * the adapter and switch callbacks, and the button click.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.StringSelectionAdapter;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;

import java.util.LinkedHashMap;

/**
 * Fragment for choosing the user's skill level, educator and music group flags.
 * <p/>
 * Used standalone or inside a UserParentFragment.
 */
public class UserLevelFragment extends Fragment implements StringSelectionAdapter.RowListener {
    /**
     * Set in onAttach and cleared in onDetach; onCreateView uses it, so the view must only be
     * built while attached.
     */
    OnFragmentInteractionListener mListener;

    Button nextButton;

    /**
     * Level code, not the display label: it starts as the saved code and is replaced by whatever
     * the adapter reports.
     */
    String levelSelection;

    /**
     * Assigned only in the standalone branch; the click handler reads it only under the same
     * no-parent condition.
     */
    ParseUser user;

    boolean isTeacher = false;
    boolean isMember = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment .
     *
     * @return A new instance of fragment UserLevelFragment.
     */
    public static UserLevelFragment newInstance() {
        UserLevelFragment fragment = new UserLevelFragment();
        return fragment;
    }

    public UserLevelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_level, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);

        String[] levels = getResources().getStringArray(R.array.level);
        String[] levelCodes = getResources().getStringArray(R.array.level_codes);


        DividerDecoration decoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(decoration);

        // Keys are level codes and values are labels, e.g. i = 0 maps levelCodes[0] to levels[0].
        // levelCodes must be at least as long as levels or the loop throws. A LinkedHashMap keeps
        // rows in array order; a repeated code keeps its first position but takes the later label.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < levels.length; i++) {
            map.put(levelCodes[i], levels[i]);
        }

        // Passing this registers the fragment as the adapter's RowListener, so row taps arrive in
        // onSelectionChanged.
        StringSelectionAdapter adapter = new StringSelectionAdapter(this, map);

        nextButton = (Button) view.findViewById(R.id.nextButton);
        mListener.onDrawerToggleEnable(false);

        // Enable the home/back button in actionBar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast throws if the parent is some other fragment type; a null parent casts without
        // error.
        UserParentFragment parentFragment = (UserParentFragment) getParentFragment();
        // Standalone: read and write the current Parse user directly
        if (getParentFragment() == null) {
            // Set the actionBar title
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE_SKILL_LEVEL));
            nextButton.setText(getResources().getString(R.string.GENERAL_ACKNOWLEDGE));

            user = ParseUser.getCurrentUser();
            // The same three keys are written back in the click handler.
            levelSelection = user.getString("levelOfExpertise");
            isTeacher = user.getBoolean("musicTeacher");
            isMember = user.getBoolean("musicGroup");
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETUP_NAVTITLE_SKILL_LEVEL));

            // The parent holds the values during setup, so returning to this screen shows earlier
            // choices.
            levelSelection = ((UserParentFragment) getParentFragment()).getLevel();
            isTeacher = ((UserParentFragment) getParentFragment()).getEducator();
            isMember = ((UserParentFragment) getParentFragment()).getMemberOfMusicGroup();


            nextButton.setText(getResources().getString(R.string.GENERAL_ACKNOWLEDGE));
        }


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing while the button is disabled.
                if (v.isEnabled()) {
                    if (getParentFragment() != null) {

                        ((UserParentFragment) getParentFragment()).setLevel(levelSelection);
                        ((UserParentFragment) getParentFragment()).setEducator(isTeacher);
                        ((UserParentFragment) getParentFragment()).setMemberOfGroup(isMember);

                        ((UserParentFragment) getParentFragment()).onOKClick(28);
                    } else {
                        // Standalone: the fields go onto the current user, the save runs in the
                        // background, and the screen closes without waiting for it to finish.
                        user.put("levelOfExpertise", levelSelection);
                        user.put("musicTeacher", isTeacher);
                        user.put("musicGroup", isMember);
                        user.saveInBackground();
                        getActivity().onBackPressed();
                    }
                }
            }
        });


        // The button is enabled here only when the adapter recognises the saved code; otherwise it
        // keeps its layout state until a row is picked.
        if (adapter.setSelectedString(levelSelection)) {
            nextButton.setEnabled(true);
        }

        recyclerView.setAdapter(adapter);

        SwitchCompat educatorSwitch = (SwitchCompat) view.findViewById(R.id.educatorSwitch);
        // The checked state is set before the listener is attached, so loading the saved value
        // does not trigger the callback.
        educatorSwitch.setChecked(isTeacher);

        educatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTeacher = isChecked;
            }
        });

        SwitchCompat memberOfGroupSwitch = (SwitchCompat) view.findViewById(R.id.memberOfGroupSwitch);
        memberOfGroupSwitch.setChecked(isMember);

        memberOfGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isMember = isChecked;
            }
        });

        return view;
    }

    @Override
    public void onSelectionChanged(String selectionText) {
        // Any row pick enables the button, so a level must be chosen before it can be confirmed.
        levelSelection = selectionText;
        nextButton.setEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a clearer
            // message.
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
