/*
 * Shows a scrollable greeting screen with a start button and a "see what" button inside
 * UserActivity, driven by a first-time flag passed in its arguments. newInstance stores the flag
 * in the argument bundle, onCreateView reads it back and wires the buttons, and onBackPressed uses
 * it to choose between launching UserActivity in first-time mode and simply finishing. onAttach
 * keeps the host activity as the listener the "see what" button reports to, and onDetach clears
 * it, so that button only works while the fragment is attached.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.UserActivity;
import com.fendebex.pulse.interfaces.OnKeyBackListener;
import com.fendebex.pulse.interfaces.OnUserInteractionListener;

public class WhatFendebexFragment extends Fragment implements OnKeyBackListener {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int action);
    }
    /**
     * Holds the host activity from onAttach and is set to null in onDetach.
     */
    public OnUserInteractionListener mListener;

    private static final String FIRST_TIME = "first_time";
    /**
     * Filled from the arguments in onCreateView rather than onCreate, so onBackPressed sees false
     * until the view has been created.
     */
    private boolean firstTime;

    @Override
    public boolean onBackPressed() {
        // In first-time mode a new UserActivity is started with the first-time action and flag,
        // this activity is finished and true reports the press as handled; otherwise the activity
        // just finishes and false is returned.
        if(firstTime) {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.setAction("com.fendebex.pulse.ACTION_USER_FIRST_TIME");
            intent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);
            startActivity(intent);

            // close current activity
            getActivity().finish();
            // Called right after finish so the slide animation applies to this exit.
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment WhatFendebexFragment.
     */
    public static WhatFendebexFragment newInstance(boolean firstTime) {
        WhatFendebexFragment fragment = new WhatFendebexFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle because the framework restores arguments when it recreates
        // the fragment, while plain fields are lost.
        bundle.putBoolean(FIRST_TIME, firstTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all setup data
     * has to arrive through newInstance's arguments.
     */
    public WhatFendebexFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only newInstance sets arguments, so a fragment built with the bare constructor has none
        // to read here.
        firstTime = getArguments().getBoolean(FIRST_TIME);
        // These window flags change the host activity's window, so they stay in effect after this
        // fragment is gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getActivity().getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_what_fendebex, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((UserActivity) getActivity()).setUpToolBar(toolbar);
        TextView mGreeTextView = (TextView) view.findViewById(R.id.greetingView);
        // Lets the greeting text scroll within its own bounds instead of growing the layout.
        mGreeTextView.setMovementMethod(new ScrollingMovementMethod());
        Button startButton = (Button) view.findViewById(R.id.startButton) ;
        Button seeWhatButton = (Button) view.findViewById(R.id.seeWhatButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting just closes the host activity; nothing new is launched.
                getActivity().finish();
            }
        });
        seeWhatButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Reports action code 11 to the host activity.
                mListener.OnFragmentInteraction(11);
            }
        });
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement OnUserInteractionListener fails here, with a message
            // naming the host.
            mListener = (OnUserInteractionListener) activity;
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
