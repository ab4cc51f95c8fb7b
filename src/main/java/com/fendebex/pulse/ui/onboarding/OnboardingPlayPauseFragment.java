/*
 * Onboarding step that waits for metronome on/off events from the device. While resumed, a local
 * broadcast receiver listens for that action. The first event shows the success text and hides the
 * help flipper. Each later event changes the text, brightens the next button and wires it to
 * goToNext, which restarts OnboardingActivity at the BPM tap step. Until then the next button is
 * dimmed with no click listener, and a ViewFlipper that starts on an empty page fades to a help
 * page after 15 seconds, stops flipping and sets the title to "Not Working?".
 */
package com.fendebex.pulse.ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendebex.commons.util.ContextUtils;
import com.fendebex.devices.SbDevice;
import com.fendebex.pulse.R;
import com.fendebex.pulse.utilities.Utils;

public class OnboardingPlayPauseFragment extends Fragment {

    private Button nextButton;
    private SbDevice device;
    private TextView successTextView;
    /**
     * Set by the first on/off event, so that the receiver handles the first event and later ones
     * differently.
     */
    private boolean playPerformed = false;
    private ViewFlipper viewFlipper;


    public static OnboardingPlayPauseFragment newInstance(SbDevice device) {
        OnboardingPlayPauseFragment fragment = new OnboardingPlayPauseFragment();
        Bundle args = new Bundle();
        args.putParcelable("DEVICE", device);
        fragment.setArguments(args);
        return fragment;
    }

    public OnboardingPlayPauseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the device saved by newInstance, so the fragment must be created through that
        // method.
        device = getArguments().getParcelable("DEVICE");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_onboarding_play_pause, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().
                getString(R.string.ONBOARDING_PLAY_PAUSE_TOP_TITLE));
        successTextView = (TextView) view.findViewById(R.id.successTextView);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        // Dimmed and given no listener here. Only the receiver's second event wires it up.
        nextButton.setActivated(false);
        nextButton.setAlpha(0.5f);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_onboarding_viewflipper);
        // The pages are added before the findViewById calls below, because those views live inside
        // the flipper pages.
        viewFlipper.addView(inflater.inflate(R.layout.flipper_empty_view, null));
        viewFlipper.addView(inflater.inflate(R.layout.flipper_one_textview, null));
        viewFlipper.addView(inflater.inflate(R.layout.flipper_onboarding_watch_video_contact_support, null));
        // The interval is 15000 ms, so the first automatic flip comes after 15 seconds on the
        // empty page.
        viewFlipper.setFlipInterval(15000);
        // The empty first page appears without a fade. Only later flips use the alpha animations.
        viewFlipper.setAnimateFirstView(false);
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.setOutAnimation(outAnimation);
        // Auto start begins flipping once the flipper is attached to the window, with no explicit
        // startFlipping call.
        viewFlipper.setAutoStart(true);
        // Hooks the in-animation just set, so the callback runs at the start of each animated
        // flip.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Not Working?");
                // Stopping at the first animated flip keeps the flipper on the page it just moved
                // to instead of cycling on.
                viewFlipper.stopFlipping();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TextView flipperAlertText = (TextView) view.findViewById(R.id.flipper_alert_text);
        // Both alert views get the same string. They are found through the root view because their
        // pages were added above.
        flipperAlertText.setText(getResources().getString(R.string.ONBOARDING_PLAY_PAUSE_UNSUCSESS_TWO_FINGERS_TIP_TITLE));
        TextView flipperOnboardingAlertText = (TextView) view.findViewById(R.id.flipper_onboarding_alert_text);
        flipperOnboardingAlertText.setText(getResources().getString(R.string.ONBOARDING_PLAY_PAUSE_UNSUCSESS_TWO_FINGERS_TIP_TITLE));
        Button watchVideoButton = (Button)view.findViewById(R.id.watch_video_button);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fixed video ID through the utility helper, using the YouTube API or a
                // browser.
                Utils.openYouTubeVideoWithApiOrBrowser("Uth_v8J0pO8", getActivity());
            }
        });
        Button contactSupportButton = (Button)view.findViewById(R.id.contact_support_button);
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the setup help screen in OnboardingActivity. Unlike the forward steps, it
                // sends no device extra.
                Intent i = new Intent(getActivity(), OnboardingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setAction("com.fendebex.pulse.ACTION_SETUP_HELP_FRAGMENT");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so on/off events that arrive while the
        // fragment is paused are missed.
        ContextUtils.registerToLocalReceiver(getActivity(), bReceiver, makeIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        ContextUtils.unregisterFromLocalReceiver(getActivity(), bReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any action other than the metronome on/off one, even though the filter
            // admits only that action.
            if ("com.fendebex.pulse.ACTION_METRONOME_ON_OFF".equals(intent.getAction())) {
                if (!playPerformed) {
                    // First event: shows the success text and removes the help flipper from the
                    // layout.
                    successTextView.setVisibility(View.VISIBLE);
                    playPerformed = true;
                    viewFlipper.setVisibility(View.GONE);
                } else {
                    // Second and later events: these statements run again each time, replacing the
                    // click listener with an equal one.
                    successTextView.setText(getString(R.string.ONBOARDING_PLAY_PAUSE_SUCSESS_GREAT_TIP_TITLE));
                    nextButton.setActivated(true);
                    nextButton.setAlpha(1.0f);
                    nextButton.setClickable(true);
                    nextButton.setText(getResources().getText(R.string.ONBOARDING_NEXT_BUTTON_TITLE));
                    // The first click listener for the next button, so it can act only after two
                    // on/off events.
                    nextButton .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToNext();
                        }
                    });
                }

            }
        }
    };

    /**
     * Matches only the metronome on/off action, which is the one onReceive checks.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF");
        return intentFilter;
    }

    private void goToNext() {
        Intent i = new Intent(getActivity(), OnboardingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction("com.fendebex.pulse.ACTION_SETUP_BPM_TAP");
        i.putExtra("com.fendebex.pulse.DEVICES", device);
        // Passes on the current activity's from_settings flag, false when it is absent, so the
        // next step knows how onboarding was entered.
        i.putExtra("from_settings", getActivity().getIntent().getBooleanExtra("from_settings", false));
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
}
