/*
 * Lets the user pick a metronome tone for each of three accent slots. Saved choices are read from
 * the MY_PREFS keys metronome_accent_0 to metronome_accent_2, defaulting to "Woodblock".
 * MetronomeToneAccentView shows the three slots, and ToneSelectionAdapter lists the tones from
 * R.array.tones with one highlighted. Choosing a slot highlights its tone in the list. Choosing a
 * row writes that tone into the current slot. Each change is reported to the host through
 * onMetronomeToneSet. A row pick passes true, while slot changes and previews pass false; each
 * call also carries the selected slot and the adapter's selection code.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendebex.pulse.R;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.ToneSelectionAdapter;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.views.MetronomeToneAccentView;

import java.util.LinkedHashMap;

/**
 * Gets row selections and previews from ToneSelectionAdapter and slot selections from the accent
 * view.
 */
public class MetronomeToneFragment extends Fragment implements ToneSelectionAdapter.RowListener {

    MetronomeToneAccentView accentView;
    ToneSelectionAdapter adapter;
    Button nextButton;

    String firstTone;
    String secondTone;
    String thirdTone;

    OnFragmentInteractionListener mListener;

    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static MetronomeToneFragment newInstance() {
        MetronomeToneFragment fragment = new MetronomeToneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.APP_SETTINGS_NAVTITLE_METRONOME_TONE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metronome_tone, container, false);

        // Uses mListener, which onAttach sets before the view is created, to turn off the drawer
        // toggle on this screen.
        mListener.onDrawerToggleEnable(false);

        SharedPreferences prefs = getActivity().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);

        firstTone = prefs.getString("metronome_accent_0", "Woodblock");
        secondTone = prefs.getString("metronome_accent_1", "Woodblock");
        thirdTone = prefs.getString("metronome_accent_2", "Woodblock");

        String[] tones = getResources().getStringArray(R.array.tones);

        for (int i = 0; i < tones.length; i++) {
            if (tones[i].equals(firstTone)) {
            }
            if (tones[i].equals(secondTone)) {
            }
            if (tones[i].equals(thirdTone)) {
            }
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        DividerDecoration itemDecoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(itemDecoration);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        // Keys and values both come from R.array.tones, so each entry maps a tone name to itself;
        // a LinkedHashMap keeps the array's order for the list.
        tones = getResources().getStringArray(R.array.tones);
        String[] tonesCodes = getResources().getStringArray(R.array.tones);
        LinkedHashMap<String, String> list = new LinkedHashMap<>();
        for (int i = 0; i < tonesCodes.length; i++) {
            list.put(tonesCodes[i], tones[i]);
        }

        adapter = new ToneSelectionAdapter(this, list);
        // The list first highlights the tone saved for accent slot 0.
        adapter.setSelectedString(firstTone);
        recyclerView.setAdapter(adapter);

        accentView = (MetronomeToneAccentView) view.findViewById(R.id.topView);
        // Slot indices 0 to 2 match the suffixes of the preference keys read above.
        accentView.setValue(0, firstTone);
        accentView.setValue(1, secondTone);
        accentView.setValue(2, thirdTone);
        accentView.setOnAccentSelectionListener(new MetronomeToneAccentView.AccentSelectionListener() {
            @Override
            public void onAccentSelection(String tone) {

                int selectedAccentTone = accentView.getSelected();

                // Highlights the chosen slot's tone in the list before reporting, so
                // getSelectionCode returns that slot's tone.
                adapter.setSelectedString(tone);
                mListener.onMetronomeToneSet(false, accentView.getSelected(), adapter.getSelectionCode());
            }
        });



        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the activity does not implement
            // OnFragmentInteractionListener.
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

    @Override
    public void onSelectionChanged(String string) {
        // Writes the chosen row's tone into the accent view, then reports with true, the selected
        // slot and the adapter's current code.
        accentView.setValue(string);

        mListener.onMetronomeToneSet(true, accentView.getSelected(), adapter.getSelectionCode());
    }

    @Override
    public void onPreview(String string) {

        // A preview reports with false and the current slot and code, without changing the accent
        // view.
        mListener.onMetronomeToneSet(false, accentView.getSelected(), adapter.getSelectionCode());
    }



}
