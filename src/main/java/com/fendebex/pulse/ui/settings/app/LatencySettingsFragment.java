/*
 * Lets the user set an audio latency offset with a slider centred on zero, saving it in shared
 * preferences under "audio_latency_adjustment" and passing each change to the host activity
 * through the interaction listener. While shown, it reads the rhythm from the sticky metronome
 * data event to lay out accent markers and flashes those markers on each tick broadcast, so sound
 * and flash can be lined up by ear and eye. EventBus registration follows onResume and onPause,
 * and the tick receiver follows onStart and onStop. On view creation the metronome is unmuted, and
 * on view destruction the latency test is ended and the saved mute flag decides whether to mute
 * again.
 */
package com.fendebex.pulse.ui.settings.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendebex.commons.util.ContextUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.ui.common.views.AppSettingsToolbarConfigurator;
import com.fendebex.pulse.ui.common.views.SingleAccentViewLayout;
import com.fendebex.pulse.ui.common.views.TwoWaySeekBar;
import com.fendebex.pulse.ui.metronome.eventbus.MetronomeDataEvent;
import com.fendebex.pulse.utilities.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LatencySettingsFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; every slider, reset and lifecycle callback below calls it,
     * and it is cleared in onDetach.
     */
    OnFragmentInteractionListener mListener;

    /**
     * Themed tick color read in onCreateView, used when a tick broadcast asks for no custom color.
     */
    int tickColor = 0;
    TwoWaySeekBar seekBar;
    TextView textView;
    TextView valueView;
    Button resetButton;
    SingleAccentViewLayout accentsView;
    /**
     * Current offset in milliseconds; when set from the slider it stays within half the slider max
     * on either side of zero.
     */
    int audioLatency;
    /**
     * Four-beat pattern shown until a metronome data event re-inits the markers.
     */
    int[] accents = {1,0,0,0};
    /**
     * Full slider range; half of it, 300, is the zero point, so slider offsets run from -300 to
     * +300 ms.
     */
    private final int MAXIMUM_TOTAL_SLIDER_VALUE = 600;

    public LatencySettingsFragment() {
        // Required empty public constructor
    }

    public static LatencySettingsFragment newInstance() {
        LatencySettingsFragment fragment = new LatencySettingsFragment();
        // The arguments bundle is empty; all state comes from preferences and events.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppSettingsToolbarConfigurator toolbarConfigurator = new AppSettingsToolbarConfigurator(
                requireActivity(),
                new AppSettingsToolbarConfigurator.Configuration(
                        /* title */ getString(R.string.APP_SETTINGS_METRONOME_LATENCY_OFFSET),
                        /* iconId */ R.drawable.ic_baseline_arrow_back_24
                )
        );
        // Tied to this fragment's lifecycle, so the toolbar title and back icon follow it without
        // manual calls.
        getLifecycle().addObserver(toolbarConfigurator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_latency_settings, container, false);
        int[] attrs = {R.attr.tickColor};

        // Resolves the tickColor attribute from the activity theme, falling back to black.
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        tickColor = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();

        // Same file and key the slider writes, so the saved offset is restored each time the view
        // is created.
        SharedPreferences prefs = getActivity().getSharedPreferences("MY_PREFS", 0);
        audioLatency = prefs.getInt("audio_latency_adjustment", 0);

        seekBar = view.findViewById(R.id.seekBar);
        textView = view.findViewById(R.id.textView);
        valueView = view.findViewById(R.id.valueView);
        valueView.setText(audioLatency + " ms");
        resetButton = view.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioLatency = 0;
                // The slider midpoint is zero latency; with max 600 this is progress 300.
                seekBar.setProgress(seekBar.getMax() / 2);
                mListener.onLatencyAdjustment(audioLatency);
                prefs.edit().putInt("audio_latency_adjustment", audioLatency).apply();
                valueView.setText("0 ms");
            }
        });

        accentsView = view.findViewById(R.id.accents_container);
        // Markers are laid out before any event arrives; onEvent re-inits them when the sticky
        // event is delivered in onResume.
        accentsView.init(4,accents);

        // The progress below is computed from getMax()/2, so the max has to be set first.
        seekBar.setMax(MAXIMUM_TOTAL_SLIDER_VALUE);


        // the slider is centred on zero latency
        seekBar.setProgress(audioLatency + seekBar.getMax()/2);
        // Example: a saved offset of -40 puts the thumb at -40 + 300 = 260.
        seekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Skips programmatic changes such as the reset and the initial setProgress, so
                // they don't save or notify twice.
                if (fromUser) {
                    int negativeValue = - seekBar.getMax()/2;
                    // Example: progress 350 gives 350 - 300 = 50 ms; progress 0 gives -300 ms.
                    audioLatency = progressValue + negativeValue;
                    mListener.onLatencyAdjustment(audioLatency);
                    prefs.edit().putInt("audio_latency_adjustment", audioLatency).apply();
                    valueView.setText(audioLatency + " ms");
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The latency test starts on the first touch and is ended only in onDestroyView.
                mListener.onLatencyTest(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Unmuted so the ticks can be heard while adjusting.
        mListener.onMetronomeMute(false);
        SharedPreferences preferences = getActivity().getSharedPreferences("MY_PREFS", 0);
        // Read once per view; onDestroyView mutes the metronome again only when this is true.
        shouldMuteOnExit = preferences.getBoolean("metronome_mute", false);
        return view;
    }



    /**
     * Needs the view to exist, since accentsView is set in onCreateView.
     */
    public void setAccents(int[] accents){
        accentsView.setAccents(accents);
    }


    boolean shouldMuteOnExit = false;

    @Override
    public void onResume(){
        super.onResume();
        // Registering a sticky subscriber delivers the latest MetronomeDataEvent at once, so the
        // accents match the current rhythm on each resume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ticks are received only between onStart and onStop.
        ContextUtils.registerToLocalReceiver(getActivity(), bReceiver, makeIntentFilter());
    }

    @Override
    public void onStop() {
        ContextUtils.unregisterFromLocalReceiver(getActivity(), bReceiver);
        super.onStop();
    }


    @Override
    public void onPause(){
        super.onPause();
        // Only unregisters when registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onDestroyView(){
        // The test ends and the mute is restored here, before the view is torn down.
        mListener.onLatencyTest(false);
        if(shouldMuteOnExit){
            mListener.onMetronomeMute(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) getActivity();
        } catch (ClassCastException e) {
            // On a mismatched host the failure is raised through the utility with this message.
            Utils.throwClassCastException(getActivity(),"must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Subscribe(sticky = true)
    public void onEvent(MetronomeDataEvent metronomeDataEvent){
        // Uses the preset rhythm when on a preset, otherwise the composed one; either way its
        // numerator and accents re-init the markers.
        if(metronomeDataEvent.isOnPreset){
            accentsView.init(metronomeDataEvent.loadRhythm.getNumerator(), metronomeDataEvent.loadRhythm.getAccents());
        }else{
            accentsView.init(metronomeDataEvent.composeRhythm.getNumerator(), metronomeDataEvent.composeRhythm.getAccents());
        }
    }


    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fendebex.pulse.TICK")) {
                // Defaults when an extra is absent: duration 1 ms, measure 1, accent 0.
                int durationMs = intent.getIntExtra("com.fendebex.pulse.DURATION", 1);
                // The measure extra is the beat index passed to the markers.
                int tick = intent.getIntExtra("com.fendebex.pulse.MEASURE", 1);
                int customColor = intent.getIntExtra("com.fendebex.pulse.COLOR", 3);
                int beatType = intent.getIntExtra("com.fendebex.pulse.ACCENT", 0);
                int defaultColor = intent.getIntExtra("com.fendebex.pulse.DEFAULT_COLOR", 3);
                // -1000 means no custom color, so the themed tick color is used
                if(customColor == -1000){
                    customColor = tickColor;
                    accentsView.tick(tick, durationMs,customColor);
                }else{
                    accentsView.tick(tick, durationMs,customColor);
                }
            } else if ("com.fendebex.pulse.ACTION_METRONOME_ON_OFF".equals(intent.getAction())) {
                intent.getBooleanExtra("com.fendebex.pulse.METRONOME_ON_OFF", false);
            }
        }

    };

    private static IntentFilter makeIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only the tick action is registered.
        intentFilter.addAction("com.fendebex.pulse.TICK");
        return intentFilter;
    }

}
