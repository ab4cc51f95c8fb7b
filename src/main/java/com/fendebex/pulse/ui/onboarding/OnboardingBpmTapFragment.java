/*
 * Shows an onboarding step that waits until a local broadcast reports that a BPM value was
 * received. Until then the next button is dimmed and has no click listener. A ViewFlipper with
 * help pages starts flipping on its own. The receiver is registered in onResume and unregistered
 * in onPause. When the broadcast arrives, the flipper is hidden, a success text is shown, and the
 * next button is wired to goToNext. goToNext moves to the setup-wheel step in OnboardingActivity
 * and carries the device from the fragment arguments.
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

public class OnboardingBpmTapFragment extends Fragment {

    private ViewFlipper viewFlipper;
    private Button nextButton;
    private TextView successTextView;
    /**
     * Read from the arguments in onCreate and only passed on, unchanged, as an extra in goToNext.
     */
    private SbDevice device;

    /**
     * It runs only while registered, between onResume and onPause, so the views it touches are
     * already assigned by onCreateView.
     */
    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter from makeIntentFilter admits only this action, but the check keeps other
            // actions from unlocking the step.
            if ("com.fendebex.pulse.BPM_RECEIVED".equals(intent.getAction())) {
                viewFlipper.setVisibility(View.GONE);
                successTextView.setVisibility(View.VISIBLE);
                // These steps unlock the next button, which has been half transparent with no
                // listener since onCreateView, so taps before this point do nothing.
                nextButton.setActivated(true);
                nextButton.setAlpha(1);
                nextButton.setClickable(true);
                nextButton.setText(getResources().getText(R.string.ONBOARDING_NEXT_BUTTON_TITLE));
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToNext();
                    }
                });
            }
        }
    };

    /**
     * Use this factory rather than the empty constructor, because onCreate reads the DEVICE
     * argument and needs the arguments bundle to exist.
     */
    public static OnboardingBpmTapFragment newInstance(SbDevice device) {
        OnboardingBpmTapFragment fragment = new OnboardingBpmTapFragment();
        Bundle args = new Bundle();
        args.putParcelable("DEVICE", device);
        fragment.setArguments(args);
        return fragment;
    }

    public OnboardingBpmTapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.device = getArguments().getParcelable("DEVICE");

        // This opts the fragment into options-menu callbacks; onCreateOptionsMenu below only
        // defers to the superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_onboarding_bpm_tap, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.ONBOARDING_BPM_TAP_TOP_TITLE));

        successTextView = view.findViewById(R.id.successTextView);

        nextButton = view.findViewById(R.id.nextButton);

        // Only the look is changed here; what makes the button inert is the missing click
        // listener, which the receiver adds later.
        nextButton.setActivated(false);
        nextButton.setAlpha(0.5f);

        viewFlipper = view.findViewById(R.id.viewFlipper);
        // The pages are, in order, an empty page, a single tip text, and a help page with a video
        // button and a support button.
        viewFlipper.addView(inflater.inflate(R.layout.flipper_empty_view, null));
        viewFlipper.addView(inflater.inflate(R.layout.flipper_one_textview, null));
        viewFlipper.addView(inflater.inflate(R.layout.flipper_onboarding_watch_video_contact_support, null));
        // The interval is 15000 ms, so with auto start the first flip, from the empty page to the
        // tip page, comes 15 seconds after the flipper starts running.
        viewFlipper.setFlipInterval(15000);
        // The empty first page appears without the fade, so the in-animation, and the listener
        // below, first run on the first timed flip.
        viewFlipper.setAnimateFirstView(false);

        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);

        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);

        viewFlipper.setAutoStart(true);

        // The same in-animation object is used for every flip. When it first starts, the action
        // bar title changes to a help prompt and auto-flipping stops, so the page that is fading
        // in stays on screen.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Not Working?");
                viewFlipper.stopFlipping();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TextView alertTextView = view.findViewById(R.id.flipper_alert_text);
        alertTextView.setText(getResources().getString(R.string.ONBOARDING_PLAY_PAUSE_UNSUCSESS_TWO_FINGERS_TIP_TITLE));

        // The help page gets the same tip string as the single text page.
        TextView alertTextVideView = view.findViewById(R.id.flipper_onboarding_alert_text);
        alertTextVideView.setText(getResources().getString(R.string.ONBOARDING_PLAY_PAUSE_UNSUCSESS_TWO_FINGERS_TIP_TITLE));

        Button watchVideoButton = view.findViewById(R.id.watch_video_button);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openYouTubeVideoWithApiOrBrowser("Uth_v8J0pO8", getActivity());
            }
        });

        Button contactSupportButton = view.findViewById(R.id.contact_support_button);
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP brings back an existing OnboardingActivity in the task and closes the
                // activities above it, and the action tells it to show the help screen.
                Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("com.fendebex.pulse.ACTION_SETUP_HELP_FRAGMENT");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED");
        return intentFilter;
    }


    /**
     * This leads to the wheel setup step of OnboardingActivity. The device is passed under the
     * DEVICES key, and the host activity's from_settings flag is forwarded, defaulting to false
     * when its launch intent lacks it.
     */
    private void goToNext() {
        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.fendebex.pulse.ACTION_SETUP_WHEEL");
        intent.putExtra("com.fendebex.pulse.DEVICES", device);
        intent.putExtra("from_settings", getActivity().getIntent().getBooleanExtra("from_settings", false));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
