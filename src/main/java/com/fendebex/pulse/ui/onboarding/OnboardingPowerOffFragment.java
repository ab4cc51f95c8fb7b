/*
 * Shows the power-off onboarding screen. It plays a GIF, shows a help flipper, and moves on to the
 * connect step when next is tapped. The flipper starts on an empty page, fades after 15 seconds to
 * a page with one text view, then stops flipping and sets the action bar title to "Not Working?".
 * The GIF at gifs/onboarding_power_off.gif is loaded into the layout's GifImageView by a utility
 * helper, which is also given the window manager.
 */
package com.fendebex.pulse.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.felipecsl.gifimageview.library.GifImageView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.utilities.Utils;

/**
 * Use the {@link OnboardingPowerOffFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OnboardingPowerOffFragment extends Fragment {
    Button nextButton;
    ViewFlipper viewFlipper;
    GifImageView gifView;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment OnboardingPowerOffFragment.
     */
    public static OnboardingPowerOffFragment newInstance() {
        OnboardingPowerOffFragment fragment = new OnboardingPowerOffFragment();
        Bundle args = new Bundle();
        // Sets an empty argument bundle, since this screen needs no input.
        fragment.setArguments(args);
        return fragment;
    }
    public OnboardingPowerOffFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Like the other steps, the action bar calls below need an AppCompatActivity host with a
        // support action bar.
        View view =  inflater.inflate(R.layout.fragment_onboarding_power_off, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().
                getString(R.string.ONBOARDING_POWER_OFF_TOP_TITLE));
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), OnboardingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Restarts OnboardingActivity with the connect action, clearing the activities
                // above it, and sends no extras.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setAction("com.fendebex.pulse.ACTION_SETUP_CONNECT_PULSE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
        viewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_onboarding_viewflipper);
        // Two pages: the empty one shown first and the help page reached by the first flip.
        viewFlipper.addView(inflater.inflate(R.layout.flipper_empty_view, null));
        viewFlipper.addView(inflater.inflate(R.layout.flipper_one_textview, null));
        // The interval is 15000 ms, so the help page appears 15 seconds after flipping starts.
        viewFlipper.setFlipInterval(15000);
        // The empty first page appears without a fade.
        viewFlipper.setAnimateFirstView(false);
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.setOutAnimation(outAnimation);
        // Flipping begins by itself once the flipper is attached to the window.
        viewFlipper.setAutoStart(true);
        // The listener sits on the in-animation, so it runs as the help page starts to fade in.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Not Working?");
                // Stops after the first animated flip so the help page stays on screen.
                viewFlipper.stopFlipping();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gifView = view.findViewById(R.id.gifImageView);
        // Obtains the window manager from the context and passes it to the GIF helper together
        // with the asset path and target view.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Utils.Companion.loadGif(getActivity(),"gifs/onboarding_power_off.gif", gifView, wm);
        return view;
    }
}
