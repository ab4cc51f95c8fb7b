/*
 * Lets the user pick a music style from a list built from two resource arrays. It runs in one of
 * two modes, chosen by whether it has a parent fragment. As a child of UserParentFragment, it
 * reads and writes the style through the parent and reports with onOKClick(17), which advances
 * sign-up or saves and pops in edit mode. On its own, it reads the current ParseUser, writes the
 * choice back, saves in the background and goes back. The next button acts only once a style has
 * been preselected or chosen.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.StringSelectionAdapter;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;

import java.util.LinkedHashMap;

public class UserStyleFragment extends Fragment implements StringSelectionAdapter.RowListener {

    /**
     * Set in onAttach and cleared in onDetach; used only in standalone mode to disable the drawer
     * toggle.
     */
    OnFragmentInteractionListener mListener;
    /**
     * Current choice, first loaded from the stored style and then replaced by onSelectionChanged.
     */
    String selectionText;

    Button nextButton;

    public static UserStyleFragment newInstance() {
        UserStyleFragment fragment = new UserStyleFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_style, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);


        String[] stringArray = getResources().getStringArray(R.array.music_styles);
        // Codes and display names are paired by index, so the codes array must be at least as long
        // as the names array or the loop throws.
        String[] keys = getResources().getStringArray(R.array.music_style_codes);

        // LinkedHashMap keeps the resource order in the list; a repeated code keeps its first
        // position but takes the later name.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < stringArray.length; i++) {
            map.put(keys[i], stringArray[i]);
        }

        StringSelectionAdapter adapter = new StringSelectionAdapter(this, map);

        nextButton = (Button) view.findViewById(R.id.nextButton);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no parent fragment, this screen stands alone and changes the current user directly.
        if (getParentFragment() == null) {
            mListener.onDrawerToggleEnable(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE_MUSIC_STYLE));
            nextButton.setText(getResources().getString(R.string.GENERAL_ACKNOWLEDGE));
            selectionText = ParseUser.getCurrentUser().getString("musicStyle");
        }
        else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETUP_NAVTITLE_MUSIC_STYLE));
            selectionText = ((UserParentFragment) getParentFragment()).getMusicStyle();
        }


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only by a preselected match or by onSelectionChanged.
                if (v.isEnabled()) {
                    if (getParentFragment() != null) {
                        ((UserParentFragment) getParentFragment()).setMusicStyle(selectionText);
                        ((UserParentFragment) getParentFragment()).onOKClick(17);
                    }
                    else {
                        // The save runs in the background and the screen goes back without waiting
                        // for it.
                        ParseUser.getCurrentUser().put("musicStyle", selectionText);
                        ParseUser.getCurrentUser().saveInBackground();
                        getActivity().onBackPressed();
                    }

                }
            }
        });

        // If the stored style matches an entry, the adapter marks it and Next is enabled at once.
        boolean preselected = adapter.setSelectedString(selectionText);
        if (preselected) {
            nextButton.setEnabled(true);
        }

        DividerDecoration divider = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);

        return view;
    }
    @Override
    public void onSelectionChanged(String string) {
        selectionText = string;
        nextButton.setEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement the listener, and the failure is
            // rethrown with the activity's name.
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
