/*
 * Shows the instrument list in a RecyclerView through StringSelectionAdapter and records one
 * choice, in a mode decided by whether a parent fragment exists. In setup, the preset and the
 * result go through the UserParentFragment, which is then told to advance. Standalone, they use
 * the current ParseUser's "instrument" field, saved in the background before going back. The
 * adapter reports taps through onSelectionChanged, which updates selectionText and enables the
 * next button whose click handler reads it.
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

public class UserInstrumentFragment extends Fragment implements StringSelectionAdapter.RowListener {

    public static UserInstrumentFragment newInstance() {
        UserInstrumentFragment fragment = new UserInstrumentFragment();
        return fragment;
    }

    public UserInstrumentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Code of the chosen instrument. It is preset from the parent or the user and replaced on each
     * selection.
     */
    String selectionText;
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_instrument, container, false);

        RecyclerView mListView;

        mListView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mListView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        mListView.setLayoutManager(llm);

        DividerDecoration itemDecoration = new DividerDecoration(getContext());
        mListView.addItemDecoration(itemDecoration);

        String[] instruments = getResources().getStringArray(R.array.instruments);
        String[] instrumentCodes = getResources().getStringArray(R.array.instrument_codes);
        // Maps each code to its display label. LinkedHashMap keeps the order of the resource
        // arrays, so the list shows items in that order. A repeated code overwrites the earlier
        // label but keeps its first position.
        LinkedHashMap<String, String > data = new LinkedHashMap<String, String>();

        // The loop runs over the labels, so the codes array must have at least as many entries.
        for (int i=0; i<instruments.length; i++) {
            data.put(instrumentCodes[i], instruments[i]);
        }

        StringSelectionAdapter mAdapter = new StringSelectionAdapter(this, data);

        nextButton = (Button) v.findViewById(R.id.nextButton);

        // add back button in action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getParentFragment() == null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETTINGS_NAVTITLE_INSTRUMENT));
            nextButton.setText(getResources().getString(R.string.GENERAL_ACKNOWLEDGE));
            selectionText = ParseUser.getCurrentUser().getString("instrument");
            // Only the standalone mode disables the drawer toggle here; it relies on mListener set
            // in onAttach.
            mListener.onDrawerToggleEnable(false);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.USER_SETUP_NAVTITLE_INSTRUMENT));
            selectionText = ((UserParentFragment)getParentFragment()).getInstrument();
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) { return; }

                if (getParentFragment() != null) {
                    ((UserParentFragment) getParentFragment()).setInstrument(selectionText);
                    ((UserParentFragment) getParentFragment()).onOKClick(16);
                } else {
                    ParseUser.getCurrentUser().put("instrument", selectionText);
                    // The save runs in the background, and going back does not wait for it.
                    ParseUser.getCurrentUser().saveInBackground();
                    getActivity().onBackPressed();
                }
            }
        });

        // The preset is applied to the adapter before the adapter is attached. The next button is
        // enabled only when setSelectedString returns true.
        if (getParentFragment() != null) {
            String instrument = ((UserParentFragment)getParentFragment()).getInstrument();
            if (mAdapter.setSelectedString(instrument)) {
                nextButton.setEnabled(true);
            }
        } else {
            String instrument = ParseUser.getCurrentUser().getString("instrument");
            if (mAdapter.setSelectedString(instrument)) {
                nextButton.setEnabled(true);
            }
        }

        mListView.setAdapter(mAdapter);

        return v;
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


    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    OnFragmentInteractionListener mListener;

    @Override
    public void onSelectionChanged(String selText) {
        // Called by the adapter when a row is tapped. Any selection enables the button.
        selectionText = selText;
        nextButton.setEnabled(true);
    }
}
