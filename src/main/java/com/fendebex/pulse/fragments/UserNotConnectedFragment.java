/*
 * Shows an entry screen with a toolbar and two buttons for a user who is not signed in, reporting
 * each tap to the host activity as an integer code through OnUserInteractionListener. The host
 * must be a UserActivity that implements that listener, because the fragment casts to both. Before
 * inflating, it makes the status bar translucent on KitKat and later and lets the window draw
 * system bar backgrounds on Lollipop and later. A firstTime flag, passed as an argument and read
 * when the view is built, decides whether Back restarts UserActivity with a first-time action or
 * just finishes the activity.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.UserActivity;
import com.fendebex.pulse.interfaces.OnKeyBackListener;
import com.fendebex.pulse.interfaces.OnUserInteractionListener;

/**
 * Called from UserActivity.
 */
public class UserNotConnectedFragment extends Fragment implements OnKeyBackListener {

    /**
     * Argument key under which newInstance stores the firstTime flag.
     */
    private static final String FIRST_TIME = "first_time";

    public OnUserInteractionListener mListener;

    /**
     * Read from the arguments in onCreateView and used only by onBackPressed.
     */
    private boolean firstTime;

    public UserNotConnectedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UserNotConnectedFragment.
     */
    public static UserNotConnectedFragment newInstance(boolean firstTime) {
        UserNotConnectedFragment fragment = new UserNotConnectedFragment();
        // Fragment arguments are kept across recreation, so the flag survives a configuration
        // change.
        Bundle args = new Bundle();
        args.putBoolean(FIRST_TIME, firstTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needs creation through newInstance; without arguments getArguments() is null and this
        // line throws.
        firstTime = getArguments().getBoolean(FIRST_TIME);

        // Fullscreen transparent (KitKat)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Changes the host activity's window, so the translucent status bar stays after this
            // fragment is gone.
            Window w = getActivity().getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Lollipop (API 21) or LATER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_not_connected, container, false);

        // The cast requires a UserActivity host, which sets up this toolbar.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((UserActivity) getActivity()).setUpToolBar(toolbar);

        Button loginButton = (Button) view.findViewById(R.id.startButton);
        Button signUpButton = (Button) view.findViewById(R.id.seeWhatButton);


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports code 8 to the activity, which decides what happens next.
                mListener.OnFragmentInteraction(8);
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports code 9 for the second button.
                mListener.OnFragmentInteraction(9);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnUserInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity.
        mListener = null;
    }

    /**
     * Callback for passing an interaction in this fragment to its activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int dir);
    }

    @Override
    public boolean onBackPressed() {
        // First time: a fresh UserActivity is started with the first-time action and flag, the
        // current one finishes, and the slide animations replace the default transition; returns
        // true. Otherwise the activity just finishes and false is returned.
        if (firstTime) {
            Intent userActivityIntent = new Intent(getActivity(), UserActivity.class);
            userActivityIntent.setAction("com.fendebex.pulse.ACTION_USER_FIRST_TIME");
            userActivityIntent.putExtra("com.fendebex.pulse.FIRST_TIME", firstTime);
            startActivity(userActivityIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }
}
