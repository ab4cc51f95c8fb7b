/*
 * Drives the metronome screen: a two-page pager with a custom page and a preset page, plus a knob,
 * an editable BPM field, tap-tempo and arrow buttons, and a play toggle. Every tempo change is
 * clamped by setBPM and reported to the host activity through OnMetronomeFragmentListener. Each
 * page keeps its own tempo, and isOnPreset, set when a page is selected, decides which one a
 * change writes to. State comes in from EventBus events, which seed the rhythms before the views
 * exist and report devices, and from a broadcast receiver registered between onResume and onPause
 * that delivers ticks, play state and tempos. Dialogs for time signature, subdivision, shake reset
 * and saving preset edits write back to the rhythms and to the child page fragments, and the
 * activity toolbar is borrowed in onCreateView and restored in onDestroyView.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.NonSwipeableViewPager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.adapters.PresetPagerAdapter;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.dialogs.SubdivisionDialog;
import com.fendebex.pulse.dialogs.TimeSignatureDialog;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.eventbus.MetronomeDataEvent;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.Rhythm;
import com.fendebex.pulse.views.BPMEditText;
import com.fendebex.pulse.views.Knob;
import com.fendebex.pulse.views.PresetNavigationView;
import com.fendebex.pulse.views.SBPulseStatusView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;


/**
 * Implements OnTouchListener itself, so one onTouch serves the tap button and both arrow views,
 * telling them apart by view id.
 */
public class MetronomeFragment extends Fragment implements OnTouchListener {

    /**
     * Host activity, cast in onAttach and cleared in onDetach; most handlers call it without a
     * null check, so they assume the fragment is attached.
     */
    private OnMetronomeFragmentListener mListener;

    /**
     * Taps per tempo measurement; the intervals array holds one fewer entry, one per gap between
     * taps.
     */
    private final static int NUMBER_OF_TAPS = 4;
    /**
     * Milliseconds without a tap after which mResetTapTask clears the tap sequence.
     */
    private final static int WAITING_TIME = 2000;
    /**
     * Request code passed to setTargetFragment by both the time signature and the subdivision
     * dialog.
     */
    public static final int DIALOG_FRAGMENT = 1;
    private NonSwipeableViewPager pager;
    private PresetPagerAdapter adapter;
    private Handler tapHandler;

    ImageButton playButton;
    SBPulseStatusView statusView;

    ImageView leftArrowView;
    ImageView rightArrowView;
    private ImageButton previousButton;
    private ImageButton nextButton;
    PresetNavigationView presetNavigationView;
    Toolbar toolbar;
    View home;

    private BPMEditText bpmView;
    ImageView tempBPMView;
    Knob knob;

    private Rhythm customRhythm;
    private Rhythm presetRhythm;

    //Tap Tempo
    private int tapCounter = 0;
    private long previousTime;
    /**
     * Rolling store of the last three gaps in milliseconds; slot tapCounter - 1 is overwritten on
     * every tap after the first.
     */
    private int[] intervals = new int[3];
    /**
     * Turns true on the fourth tap and stays true until the reset task runs, so every later tap
     * recomputes the tempo from the newest three gaps.
     */
    public boolean fourTaps = false;

    private int selectedColor;
    private int notSelectedColor;
    private int toolBarColor;
    private int metronomeColor;
    private int tickColor = 0;

    private int minimumBPM;
    private int maximumBPM;
    /**
     * Tempo of the custom page (pager item 0); presetBPM is the tempo of the preset page (item 1).
     * onCreate resets both, and a MetronomeDataEvent may replace them.
     */
    private int customBPM = 120;
    private int presetBPM = 30;

    /**
     * True while the preset page is selected; setBPM, the arrows, the knob and the tap reset all
     * use it to pick which tempo to change.
     */
    private boolean isOnPreset = false;
    private boolean isPlaying = false;
    /**
     * Set once a song or preset is loaded; until then the preset page hides the BPM field and
     * ignores play, arrow and temp-mode requests.
     */
    private boolean aPresetisLoaded = false;
    private boolean aPresetIsChanged = false;
    private boolean lightTheme;

    /**
     * Guards onEvent(MetronomeDataEvent) so that event seeds the rhythms only before the view is
     * built; onCreateView sets it to true at its end.
     */
    private boolean initialised = false;
    /**
     * Whether any device is connected; pushed to the knob when the view is built and on each
     * DevicesEvent.
     */
    private boolean SBPulseConnected = false;

    /**
     * Read from preferences and set by invalidateMenu; decides whether the status view in the menu
     * is shown at all.
     */
    boolean hasDevice = false;

    private String keepTappingText;
    private TextView keepTappingView;

    boolean shakeToReset = false;

    /**
     * Cached from the latest DevicesEvent so onPrepareOptionsMenu can redraw the status view;
     * deviceAddress, isCharging and batteryLevel come from the last connected device in that
     * event's map.
     */
    int deviceCount = 0;
    String deviceAddress;
    boolean isCharging;
    int batteryLevel = 0;
    boolean isConnecting;

    /**
     * Set by the shake dialog's show and dismiss listeners so that repeated shakes do not stack
     * dialogs.
     */
    boolean dialogisShowing = false;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param lightTheme whether the light theme is used
     * @return A new instance of fragment MetronomeFragment.
     */
    public static MetronomeFragment newInstance(boolean lightTheme) {
        // The theme flag goes into the arguments bundle, which the system keeps when it recreates
        // the fragment; onCreateView reads it back.
        MetronomeFragment fragment = new MetronomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("light_theme", lightTheme);
        fragment.setArguments(args);
        return fragment;
    }

    public MetronomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresh defaults; registerSticky at the end of this method can deliver a
        // MetronomeDataEvent that overwrites the rhythms and both tempos.
        customRhythm = new Rhythm();
        presetRhythm = null;

        customBPM = 120;
        presetBPM = 120;

        keepTappingText = getResources().getString(R.string.METRONOME_TEMPOTAP_KEEP_TAPPING_LABEL);

        //Get BPM Range
        minimumBPM = 20;
        // Default range, narrowed to 30–300 by onEvent(DevicesEvent) when a connected device lacks
        // floating-point BPM support.
        maximumBPM = 400;

        //Get Resources
        TypedArray a = getActivity().obtainStyledAttributes(new int[]{R.attr.SBArrowColorOn,
                R.attr.SBArrowColorOff, R.attr.toolBarBackgroundColor,
                R.attr.SBMetronomeBackgroundColor, R.attr.tickColor});
        // Theme attributes are read by index in the order of the array above, with black as the
        // fallback for any the theme lacks; the TypedArray is recycled right after.
        selectedColor = a.getColor(0, Color.BLACK);
        notSelectedColor = a.getColor(1, Color.BLACK);
        toolBarColor = a.getColor(2, Color.BLACK);
        metronomeColor = a.getColor(3,Color.BLACK);
        tickColor = a.getColor(4,Color.BLACK);
        a.recycle();


        //Get data from Shared Preferences
        hasDevice = getContext().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getBoolean("device_added",false);

        // Shake reset stays on unless the preference turns it off, while device_added defaults to
        // false.
        shakeToReset = getContext().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getBoolean("shake_to_reset",true);

        setHasOptionsMenu(true);

        // Sticky registration delivers any sticky event already posted for the onEvent types at
        // once, so state can arrive before onCreateView; onDestroy unregisters.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Marks hasDevice and asks the activity to rebuild the menu, which runs onPrepareOptionsMenu
     * again and makes the status view visible.
     */
    public void invalidateMenu(){
        hasDevice = true;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The status view lives in the menu item's action view, so its reference is refreshed on
        // each prepare pass; dialogOpened and the device callbacks use the latest one found.
        MenuItem item = menu.findItem(R.id.menu_status);
        statusView = (SBPulseStatusView) ((FrameLayout)item.getActionView()).findViewById(R.id.statusView);
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click routing: one connected device opens that device's screen; several open the
                // device list (null address); none triggers a count of devices stored in the Parse
                // local datastore, which either opens the list or reconnects the most recently
                // updated stored device.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
                query.fromLocalDatastore();

                query.countInBackground(new CountCallback(){
                    public void done(int count, ParseException e) {
                        // The count from the query is consulted only when no device is connected.
                        if(deviceCount == 1){
                            mListener.onDeviceNavigation(deviceAddress);
                        }else if(deviceCount > 1){
                            mListener.onDeviceNavigation(null);
                        }else{
                            if(count == 0){
                                mListener.onDeviceNavigation(null);
                            }else{
                                ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
                                query.fromLocalDatastore();
                                query.orderByDescending("updatedAt");
                                // Background fetch; if no device comes back, the click has no
                                // effect.
                                query.getFirstInBackground(new GetCallback<ParseObject>() {
                                    public void done(ParseObject pulse, ParseException e) {
                                        if (pulse != null) {
                                            String uuid = pulse.getString("uuid");
                                            int color = pulse.getInt("colorCodeOne");
                                            String name = pulse.getString("name");

                                            mListener.onDeviceConnect(uuid,name,color);
                                        }

                                    }
                                });
                            }

                        }
                    }
                });

            }
        });


        // Rebuilds the status from the cached device fields: one connected device shows charging
        // and battery, several show the count, otherwise connecting or disconnected.
        if(hasDevice){
            statusView.setVisibility(View.VISIBLE);
            if(deviceCount > 0){
                if(deviceCount == 1){
                    statusView.setConnected(true,isCharging,batteryLevel);
                }if(deviceCount > 1){
                    statusView.setConnectedToMultiple(deviceCount);
                }
            }else if(isConnecting){
                statusView.setConnecting(true);
            }else{
                statusView.setConnected(false,false,0);
            }

        }else{
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_metronome, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar belongs to the activity, so the navigation view added here is removed again
        // in onDestroyView.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(metronomeColor);
        presetNavigationView = (PresetNavigationView) inflater.inflate(R.layout.preset_navigation,null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        presetNavigationView.setLayoutParams(params);
        toolbar.addView(presetNavigationView);



        lightTheme = getArguments().getBoolean("light_theme");

        presetNavigationView.setVisibility(View.VISIBLE);
        // Navigation switches pages by index: 0 is the custom page and 1 is the preset page.
        presetNavigationView.setPresetNavigationListener(new PresetNavigationView.OnPresetNavigationListener() {
            @Override
            public void onNavigation(int which) {
                pager.setCurrentItem(which, true);
            }
        });

        leftArrowView = (ImageView) view.findViewById(R.id.leftArrowView);
        rightArrowView = (ImageView) view.findViewById(R.id.rightArrowView);
        leftArrowView.setColorFilter(notSelectedColor);
        rightArrowView.setColorFilter(notSelectedColor);
        leftArrowView.setOnTouchListener(this);
        rightArrowView.setOnTouchListener(this);

        knob = (Knob) view.findViewById(R.id.knobView);
        knob.setBPMRange(minimumBPM, maximumBPM);
        knob.setKnobListener(new Knob.OnKnobListener() {
            @Override
            public void onKnobTurned(int arrow) {
                setArrows(arrow);
            }

            @Override
            public void onBpmSet(int bpm) {
                // Knob changes go to the tempo of the current page; on the preset page they also
                // mark the preset as edited, which shows the save check mark.
                if (!isOnPreset) {
                    customBPM = bpm;
                } else {
                    presetBPM = bpm;
                    aPresetIsChanged = true;
                    setTempMode(true);
                }
                bpmView.setText(String.valueOf(bpm));
                mListener.onBPMSet(bpm,false);
            }

            @Override
            public void onKnobStopped() {
                resetArrows();
            }

            @Override
            public void onDoubleTap() {
                // Both calls read the selection state before it changes, so the listener and the
                // button receive the same toggled value.
                mListener.play(!playButton.isSelected());
                setPlaying(!playButton.isSelected());
            }
        });
        if (this.SBPulseConnected)
        {
            knob.setConnected(true);
        }
        else
        {
            knob.setConnected(false);
        }

        previousButton = (ImageButton) view.findViewById(R.id.previousButton);
        nextButton = (ImageButton) view.findViewById(R.id.nextButton);
        // The preset stepping buttons start invisible; onPageScrolled fades them in as the pager
        // moves toward page 1.
        previousButton.setAlpha(0f);
        nextButton.setAlpha(0f);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the preset page, which the adapter returns for index 1.
                PresetFragment f = ((PresetFragment)((PresetPagerAdapter) pager.getAdapter())
                        .getFragment(1, pager.getId()));
                f.onPreviousButtonPressed();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PresetFragment f = ((PresetFragment)((PresetPagerAdapter) pager.getAdapter())
                        .getFragment(1, pager.getId()));
                f.onNextButtonPressed();
            }
        });

        bpmView = (BPMEditText) view.findViewById(R.id.bpmValueView);
        keepTappingView = (TextView) view.findViewById(R.id.keepTappingView);
        // When the soft keyboard closes, the field is refilled with the stored tempo, dropping any
        // text not confirmed with Enter.
        bpmView.setOnKeyboardListener(new BPMEditText.KeyboardListener() {
            @Override
            public void onStateChanged(BPMEditText bpmEditText, boolean isShowing) {
                if(!isShowing){
                    view.requestFocus();
                    if(isOnPreset){
                        bpmView.setVisibility(View.VISIBLE);
                        bpmView.setText(String.valueOf(presetBPM));
                    }else{
                        bpmView.setVisibility(View.VISIBLE);
                        bpmView.setText(String.valueOf(customBPM));
                    }
                }
            }
        });
        bpmView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled, and every path returns false, so the event
                // also reaches the default handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                } else {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String value = bpmView.getText().toString();
                        if (value != null) {
                            try {
                                // With the default range 20–400, typing 450 plays the bounce
                                // animation and keeps the stored tempo, typing 95 sets it, and
                                // non-numeric text only closes the keyboard.
                                int number = Integer.parseInt(value);
                                //Update knob position, bpm & set bpm change
                                if (number >= minimumBPM && number <= maximumBPM) {
                                    // setBPM writes to the current page's tempo and notifies the
                                    // listener.
                                    setBPM(number, false, false);
                                    hideSoftwareKeyboard();
                                    if (isOnPreset) {
                                        setTempMode(true);
                                    }
                                    return false;
                                }else{
                                     Animation bounce = AnimationUtils.loadAnimation(getContext(),R.anim.bounce_anim);
                                    bpmView.startAnimation(bounce);
                                }
                            } catch (NumberFormatException e) {
                                // Ignore non-numeric input
                            }
                        }
                        hideSoftwareKeyboard();
                        return false;
                    }
                }
                return false;
            }
        });

        bpmView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus also restores the stored tempo, so partial input never stays on
                // screen.
                if(!hasFocus){
                    if(isOnPreset){
                        bpmView.setText(String.valueOf(presetBPM));
                    }else{
                        bpmView.setText(String.valueOf(customBPM));
                    }
                }
            }
        });

        pager = (NonSwipeableViewPager) view.findViewById(R.id.presetPager);
        // Both rhythms reach the child page fragments through the adapter; presetRhythm is still
        // null here unless a data event supplied one.
        adapter = new PresetPagerAdapter(this.getChildFragmentManager(), customRhythm,
                presetRhythm);
        // Attach the adapter to the pager
        pager.setAdapter(adapter);

        tempBPMView = (ImageView) view.findViewById(R.id.tempBPMView);
        //Temp Check View should be visible unless it is on CustomFragment OR On Preset Fragment with waiting to save alert visible.
        tempBPMView = (ImageView) view.findViewById(R.id.tempBPMView);
        // The check mark acts only on the preset page: confirming saves presetRhythm through the
        // preset page and hides the mark, declining keeps the temporary edits.
        tempBPMView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnPreset) {
                    AlertDialogWrapper.Builder builder =
                            new AlertDialogWrapper.Builder(getContext());

                    builder.setTitle(getResources().getString(R.string.METRONOME_LOAD_ALERT_TITLE_SAVE_RHYTHM_CHANGES));
                    builder.setMessage(getResources().getString(R.string.METRONOME_LOAD_ALERT_MESSAGE_SAVE_RHYTHM));

                    builder.setPositiveButton(R.string.METRONOME_LOAD_ALERT_SAVE_RHYTHM_AFFIRMATIVE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    PresetFragment f = ((PresetFragment)((PresetPagerAdapter) pager.getAdapter())
                                            .getFragment(1, pager.getId()));
                                    f.saveChanges(presetRhythm);
                                    setTempMode(false);
                                }
                            });

                    builder.setNegativeButton(R.string.METRONOME_LOAD_ALERT_SAVE_RHYTHM_DECLINE,
                            null);

                    builder.create().show();
                }

            }
        });

        // Restores the page from isOnPreset, which a sticky data event may have set before the
        // view existed.
        if (isOnPreset) {
            //If is Preset, position on Preset Fragment
            setTempMode(true);
            pager.setCurrentItem(1);
            presetNavigationView.setPosition(1);
            bpmView.setText(String.valueOf(presetBPM));
            knob.setBPM(presetBPM);

        } else {
            //If not, position on Custom Fragment.
            tempBPMView.setVisibility(View.INVISIBLE);
            bpmView.setText(String.valueOf(customBPM));
            knob.setBPM(customBPM);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 0 covers the whole swipe between the two pages, so alpha equals the
                // offset: 0 on the custom page, 0.5 halfway, 1 on arrival; the other branch gives
                // 1 while resting on page 1.
                if(position == 0){
                    previousButton.setAlpha(positionOffset);
                    nextButton.setAlpha(positionOffset);
                    tempBPMView.setAlpha(positionOffset);
                }else{
                    previousButton.setAlpha(1 - positionOffset);
                    nextButton.setAlpha(1 - positionOffset);
                    tempBPMView.setAlpha(1 - positionOffset);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Changing page always stops playback, then switches isOnPreset and shows that
                // page's tempo on the field and the knob.
                hideSoftwareKeyboard();
                presetNavigationView.setPosition(position);
                if (playButton.isSelected()) {
                    playButton.setSelected(false);
                    mListener.play(false);
                }
                if (position == 0) {
                    mListener.onPresetNavigation(false);
                    isOnPreset = false;
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    bpmView.setText(String.valueOf(customBPM));
                    knob.setBPM(customBPM);
                    bpmView.setVisibility(View.VISIBLE);


                } else {
                    mListener.onPresetNavigation(true);
                    isOnPreset = true;
                    previousButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    bpmView.setText(String.valueOf(presetBPM));
                    knob.setBPM(presetBPM);
                    // With no preset loaded, the preset page shows no tempo and hides the
                    // keep-tapping hint.
                    if (!aPresetisLoaded) {
                        bpmView.setVisibility(View.INVISIBLE);
                        keepTappingView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The stepping buttons are enabled only while the pager rests on the preset page,
                // never while it scrolls.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    previousButton.setEnabled(pager.getCurrentItem() == 1);
                    nextButton.setEnabled(pager.getCurrentItem() == 1);
                } else {
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);
                }
            }
        });

        Button tapButton = (Button) view.findViewById(R.id.tapButton);
        tapButton.setOnTouchListener(this);

        // Created on the main thread, so mResetTapTask posted to it runs there.
        tapHandler = new Handler();

        playButton = (ImageButton) view.findViewById(R.id.playBox);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the preset page, play is ignored until something has been loaded.
                if (!aPresetisLoaded && isOnPreset) return;
                if (v.isSelected()) {
                    v.setSelected(false);
                    mListener.play(false);
                } else {
                    v.setSelected(true);
                    mListener.play(true);
                }

            }
        });
        // When not already playing, setBPM pushes the shown tempo to the listener so it matches
        // the knob.
        if (isPlaying) {
            playButton.setSelected(true);
        } else {
            if (!isOnPreset) {
                setBPM(customBPM,false,false);
            } else {
                setBPM(presetBPM,false,false);
            }
        }

        // From here on, a MetronomeDataEvent only updates presetRhythm.
        this.initialised = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens only while the fragment is resumed; onPause unregisters it, keeping
        // the two calls paired.
        getActivity().registerReceiver(bReceiver,makeIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(bReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftwareKeyboard();
        //Switch toolbar
        presetNavigationView.setVisibility(View.GONE);
        presetNavigationView.setAlpha(0f);
        // Undoes the toolbar changes from onCreateView: removes the navigation view and restores
        // the theme's toolbar color and title display.
        toolbar.removeView(presetNavigationView);
        toolbar.setBackgroundColor(toolBarColor);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Hides the keyboard for this fragment's window and moves focus to the root view, which makes
     * the BPM field restore its text. getView() must be non-null.
     */
    private void hideSoftwareKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        getView().requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerSticky in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Forwards a beat to the knob and the visible page. A given color makes the knob flash that
     * color; without one, the knob uses status unless that is also -1000, and the page receives
     * tickColor from the theme.
     */
    public void tick(int bpm,int duration,int beat,int color,int status) {
        // -1000 means no color was given
        if(color == -1000){
            color = this.tickColor;
            if(status != -1000){
                knob.tick(duration,status);
            }
        }else{
            knob.tick(duration,color);
        }

        // Only the page currently shown receives the beat.
        if(!isOnPreset){
            CustomFragment f = ((CustomFragment)((PresetPagerAdapter) pager.getAdapter())
                    .getFragment(0, pager.getId()));
            f.tick(beat,duration,color);
        }else{
            PresetFragment f = ((PresetFragment)((PresetPagerAdapter) pager.getAdapter())
                    .getFragment(1, pager.getId()));
            f.tick(beat,duration,color);
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMetronomeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes a pending tap reset so it cannot fire after the fragment is detached.
        tapHandler.removeCallbacks(mResetTapTask);
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnMetronomeFragmentListener {
        void play(boolean play);

        /**
         * The shake reset passes resetRhythm true; every setBPM call in this class passes false.
         */
        void onBPMSet(int bpm, boolean resetRhythm);

        void onPresetNavigation(boolean isPreset);

        void onTimeSignatureChange(int numerator, int denominator);

        void onSubdivisionSet(int subdivision);

        void onPatternChanged(Rhythm customRhythm, boolean showToast);

        void onAccentsChange(int accent, int beat);

        void onSetlistChanged(LoadedParseSetlist selectedSet);

        void onLoadPreset(Rhythm rhythm);

        /**
         * address is null when the device list should open instead of a single device.
         */
        void onDeviceNavigation(String address);

        void onDeviceConnect(String address, String name,int color);

        void onDialogOpened(boolean yes);


    }

    /**
     * While the knob turns, arrow == 1 lights the left arrow and any other value lights the right
     * one.
     */
    private void setArrows(int arrow) {
        if (arrow == 1) {
            leftArrowView.setColorFilter(selectedColor);
            rightArrowView.setColorFilter(notSelectedColor);
        } else {
            rightArrowView.setColorFilter(selectedColor);
            leftArrowView.setColorFilter(notSelectedColor);
        }
    }

    private void resetArrows() {
        leftArrowView.setColorFilter(notSelectedColor);
        rightArrowView.setColorFilter(notSelectedColor);
    }

    // Data from Tap Button
    // Four taps give three intervals: BPM = 3 * 60000 / total = 180000 / total
    Runnable mResetTapTask = new Runnable() {
        // Runs WAITING_TIME ms after the last tap. It hides the hint, restores the page's tempo
        // text and restarts the sequence; on the preset page it also shows the check mark.
        public void run() {
            //done tapping, reset for next set of 4 taps
            if (isOnPreset) {
                setTempMode(true);
                showKeepTappingMessage(false);
                bpmView.setText(String.valueOf(presetBPM));
            } else {

                showKeepTappingMessage(false);
                bpmView.setText(String.valueOf(customBPM));
            }
            previousTime = 0;
            tapCounter = 0;
            fourTaps = false;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps the parent from intercepting the gesture while a button is held.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if (v.getId() == R.id.tapButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    long time = System.currentTimeMillis();
                    // previousTime is 0 before the first tap, so that first gap is meaningless; it
                    // is discarded because tapCounter is still 0.
                    int timePassed = (int) (time - previousTime);
                    previousTime = time;

                    if (tapCounter != 0) {
                        intervals[tapCounter - 1] = timePassed;
                    }
                    // Taps 1–3 fill intervals[0..1] and bring the counter to 3. Tap 4 stores
                    // intervals[2], reaches 4, sets fourTaps and wraps the counter to 1, so tap 5
                    // overwrites intervals[0] and the average keeps rolling.
                    tapCounter++;
                    if (tapCounter == NUMBER_OF_TAPS) {
                        fourTaps = true;
                        tapCounter = 1;
                    }
                    if (fourTaps) {
                        int interval = 0;
                        for (int i = 0; i < intervals.length; i++) {
                            interval += intervals[i];
                        }
                        // Gaps of 500, 500 and 520 ms total 1520, and 180000 / 1520 = 118.4 floors
                        // to 118 BPM. A total of 0 gives Infinity, which the int cast turns into
                        // Integer.MAX_VALUE and setBPM clamps to maximumBPM.
                        int bpm = (int) Math.floor((180000 / (float) interval));
                        showKeepTappingMessage(false);
                        setBPM(bpm,false,false);
                        setTempMode(true);

                    } else {
                        // Fewer than four taps so far: the hint replaces the number.
                        showKeepTappingMessage(true);
                        setTempMode(false);
                    }
                    // Each tap restarts the reset timer, so the sequence ends only after
                    // WAITING_TIME ms without a tap.
                    tapHandler.removeCallbacks(mResetTapTask);
                    tapHandler.postDelayed(mResetTapTask, WAITING_TIME);

                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).setColorFilter(selectedColor);
                    if (v.getId() == R.id.leftArrowView) {
                        // Arrows step the tempo by one BPM per press and clamp through setBPM, so
                        // 20 minus one stays 20; on the preset page they do nothing until a preset
                        // is loaded.
                        if (isOnPreset && aPresetisLoaded) {
                            setBPM(presetBPM - 1, false,false);
                            setTempMode(true);
                        } else if (!isOnPreset) {
                            setBPM(customBPM - 1, false,false);
                        }
                    } else if (v.getId() == R.id.rightArrowView) {
                        if (isOnPreset && aPresetisLoaded) {
                            setBPM(presetBPM + 1, false,false);
                            setTempMode(true);
                        } else if (!isOnPreset) {
                            setBPM(customBPM + 1, false,false);
                        }
                    }
                    // Consuming ACTION_DOWN ensures the view receives the matching ACTION_UP,
                    // which clears the highlight.
                    return true;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).setColorFilter(notSelectedColor);
                    break;
            }
        }
        return false;
    }

    /**
     * Clamps bpm into [minimumBPM, maximumBPM] for the current page, so with the default range 15
     * becomes 20 and 450 becomes 400, then updates the knob and text. fromDevice skips the
     * listener, so a tempo received from a device is not sent back.
     */
    public void setBPM(int bpm, boolean resetRhythm, boolean fromDevice) {
        if(!isOnPreset){
            if(bpm < minimumBPM){
                customBPM = minimumBPM;
            }else if(bpm > maximumBPM){
                customBPM = maximumBPM;
            }else{
                customBPM = bpm;
            }
            knob.setBPM(customBPM);
            bpmView.setText(String.valueOf(customBPM));
            if(!fromDevice){
                mListener.onBPMSet(customBPM, resetRhythm);
            }
        }else{
            if(bpm < minimumBPM){
                presetBPM = minimumBPM;
            }else if(bpm > maximumBPM){
                presetBPM = maximumBPM;
            }else{
                presetBPM = bpm;
            }
            knob.setBPM(presetBPM);
            bpmView.setText(String.valueOf(presetBPM));
            if(!fromDevice){
                mListener.onBPMSet(presetBPM, resetRhythm);
            }
        }
        // Moves focus to the root view, taking it off the BPM field.
        if(getView() != null){
            getView().requestFocus();
        }
    }

    /**
     * Offers the reset only when shake reset is enabled, the custom page is shown and the dialog
     * is not already up.
     */
    public void handleShaking() {
        if (shakeToReset) {
            if (pager.getCurrentItem() == 0) {
                if (!dialogisShowing) {

                    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.METRONOME_ALERT_TITLE_RESET_SHAKE));
                    builder.setMessage(getResources().getString(R.string.METRONOME_ALERT_MESSAGE_RESET_SHAKE));
                    builder.setPositiveButton(R.string.METRONOME_ALERT_RESET_SHAKE_AFFIRMATIVE, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CustomFragment f = ((CustomFragment) ((PresetPagerAdapter) pager.getAdapter())
                                    .getFragment(0, pager.getId()));
                            // Reset pattern: accent on the first of 16 beat slots, 4/4,
                            // subdivision 1, 120 BPM; the custom page is updated only if the
                            // adapter returns it.
                            int[] accents = new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            int[] subdivisions = new int[]{1, 1, 1, 1};
                            customRhythm.setAccents(accents);

                            customBPM = 120;
                            customRhythm.setSubdivision(1);
                            customRhythm.setNumerator(4);
                            customRhythm.setDenominator(4);
                            if (f != null) {
                                f.setTimeSignature(4, 4);
                                f.setSubdivision(1);
                                f.setAccents(accents);
                            }

                            knob.setBPM(customBPM);
                            bpmView.setVisibility(View.VISIBLE);
                            bpmView.setText(String.valueOf(customBPM));
                            // Tells the listener a full reset happened, then sends the new rhythm
                            // with a toast.
                            mListener.onBPMSet(customBPM, true);
                            mListener.onPatternChanged(customRhythm, true);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            dialogisShowing = true;
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogisShowing = false;
                        }
                    });
                    builder.create().show();


                }
            }
        }
    }

    /**
     * Replaces any fragment tagged "dialog" and puts the transaction on the back stack, so Back
     * dismisses the dialog.
     */
    public void openTimeSignatureDialog() {
        hideSoftwareKeyboard();
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);


        // The last argument is the root view's height minus the pager's, the space taken by the
        // views outside the pager.
        TimeSignatureDialog tsDialog = TimeSignatureDialog.newInstance(customRhythm.getNumerator(),
                customRhythm.getDenominator(),(getView().getHeight() - pager.getHeight()));
        tsDialog.setOnDialogClosedListener(new TimeSignatureDialog.OnTimeSignatureDismissedListener() {
            @Override
            public void onDismiss() {
                CustomFragment f = ((CustomFragment) ((PresetPagerAdapter) pager.getAdapter())
                        .getFragment(0, pager.getId()));
                // informDialogIsClosed gets 1 here and 0 from the subdivision dialog, so the
                // custom page can tell the two apart.
                f.informDialogIsClosed(1);
                dialogOpened(false);

            }

            @Override
            public void onTimeSignatureSet(int numerator, int denominator) {
                // Keeps customRhythm, the listener and the custom page in step on the new
                // signature.
                customRhythm.setNumerator(numerator);
                customRhythm.setDenominator(denominator);
                mListener.onTimeSignatureChange(numerator, denominator);
                CustomFragment f = ((CustomFragment) ((PresetPagerAdapter) pager.getAdapter())
                        .getFragment(0, pager.getId()));
                f.setTimeSignature(numerator, denominator);
            }
        });
        tsDialog.setTargetFragment(this, DIALOG_FRAGMENT);
        tsDialog.show(ft, "dialog");
        dialogOpened(true);
    }

    /**
     * Dims the navigation view, status view and home view with half-alpha animations while a
     * dialog is open and brings them back when it closes; each is null-checked because any may be
     * absent.
     */
    private void dialogOpened(boolean value){
        Animation anim;
        if(value){
            anim = AnimationUtils.loadAnimation(getActivity(),R.anim.half_alpha_out);
        }else{
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.half_alpha_in);
        }

        if(presetNavigationView != null){
            presetNavigationView.startAnimation(anim);
        }
        if(statusView != null){
            statusView.startAnimation(anim);
        }
        if(home != null){
            home.startAnimation(anim);
        }
    }

    public void openSubdivisionDialog() {
        hideSoftwareKeyboard();
        FragmentManager fm = getFragmentManager();


        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);


        // The dialog starts from the first entry of the subdivisions array.
        int subdivision = customRhythm.getSubdivisions()[0];
        SubdivisionDialog subDialog = SubdivisionDialog.newInstance(subdivision,(getView().getHeight() - pager.getHeight()));
        subDialog.setOnDialogClosedListener(new SubdivisionDialog.OnSubdivisionSetListener() {

            @Override
            public void onDismiss() {
                CustomFragment f = ((CustomFragment) ((PresetPagerAdapter) pager.getAdapter())
                        .getFragment(0, pager.getId()));
                f.informDialogIsClosed(0);
                dialogOpened(false);
            }

            @Override
            public void onSubdivisionSet(int sub) {
                CustomFragment f = ((CustomFragment) ((PresetPagerAdapter) pager.getAdapter())
                        .getFragment(0, pager.getId()));
                f.setSubdivision(sub);
                customRhythm.setSubdivision(sub);
                mListener.onSubdivisionSet(sub);
            }
        });
        subDialog.setTargetFragment(this, DIALOG_FRAGMENT);
        subDialog.show(ft, "dialog");
        dialogOpened(true);
    }

    /**
     * Clears the temporary-change mark before loading, since a freshly chosen song carries no
     * edits.
     */
    public void onSongSelected(LoadedParseSetlist selectedSet) {
        setTempMode(false);
        mListener.onSetlistChanged(selectedSet);
        loadSong(selectedSet);
    }

    /**
     * Accent edits on the preset page count as unsaved changes and show the check mark;
     * onAccentChanged is the custom-page form without that.
     */
    public void onPresetAccentChanged(int accent, int beat) {
        mListener.onAccentsChange(accent,beat);
        aPresetIsChanged = true;
        setTempMode(true);
    }

    public void onAccentChanged(int accent, int beat) {
        mListener.onAccentsChange(accent,beat);
    }

    /**
     * Ignores a null set. Otherwise it moves to the preset page, marks a preset as loaded and
     * unchanged, and applies the first section of the selected song; a set with no selected song
     * leaves the BPM text blank.
     */
    private void loadSong(LoadedParseSetlist selectedSet) {
        if(selectedSet != null){
            if (pager.getCurrentItem() != 1) {
                // Changing the page runs onPageSelected, which stops playback and sets isOnPreset.
                pager.setCurrentItem(1);
            }
            aPresetisLoaded = true;
            aPresetIsChanged = false;
            bpmView.setVisibility(View.VISIBLE);

            ParseSong song = selectedSet.getSelectedSong();

            if (song != null) {

                presetBPM = song.getSections().get(0).getBpm();
                int num = song.getSections().get(0).getNumerator();
                int den = song.getSections().get(0).getDenominator();
                ArrayList<Integer> accents = song.getSections().get(0).getAccents();
                ArrayList<Integer> subdivisions = song.getSections().get(0).getSubdivisions();

                // The tempo goes to the listener and knob directly, not through setBPM, so no
                // range clamp applies here.
                mListener.onBPMSet(presetBPM, false);
                knob.setBPM(presetBPM);

                // Copies into fixed 16-slot arrays, zero-filled past the list ends; accents may
                // hold at most 16 entries and subdivisions at least as many, or the copy throws.
                int[] acc = new int[16];
                int[] subs = new int[16];
                for (int j = 0; j < accents.size(); j++){
                    acc[j] = accents.get(j);
                    subs[j] = subdivisions.get(j);
                }
                Rhythm rhythm = new Rhythm(presetBPM, num, den, acc, subs);
                mListener.onPatternChanged(rhythm, true);
                bpmView.setVisibility(View.VISIBLE);
                bpmView.setText(String.valueOf(presetBPM));
            } else {
                bpmView.setVisibility(View.VISIBLE);
                bpmView.setText("");
            }
        }
    }

    public void setPlaying(boolean isPlaying) {
        // Changes only the button's look; the listener is not told.
        playButton.setSelected(isPlaying);
    }

    /**
     * Handles three of the registered actions; the GATT actions also match the filter but fall
     * through every branch.
     */
    private final BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c_, Intent intent) {

            if (intent.getAction().equals("com.fendebex.pulse.TICK")) {
                // Missing extras fall back to the defaults given here.
                int duration = intent.getIntExtra("com.fendebex.pulse.DURATION", 1);
                int beat = intent.getIntExtra("com.fendebex.pulse.MEASURE", 1);
                int color = intent.getIntExtra("com.fendebex.pulse.COLOR", 3);
                int status = intent.getIntExtra("com.fendebex.pulse.DEFAULT_COLOR", 3);

                tick(customBPM, duration, beat, color,status);

            } else if ("com.fendebex.pulse.ACTION_METRONOME_ON_OFF".equals(intent.getAction())) {
                boolean status = intent.getBooleanExtra("com.fendebex.pulse.METRONOME_ON_OFF", false);
                setPlaying(status);
            }
            else if (intent.getAction().equals("com.fendebex.pulse.BPM_RECEIVED")) {
                int bpm = intent.getIntExtra("com.fendebex.pulse.BPM_CHANGE", 120);
                // fromDevice is true, so the tempo is not echoed back through the listener.
                setBPM(bpm,false,true);

            }
        }
    };

    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF");
        intentFilter.addAction("com.fendebex.pulse.TICK");
        intentFilter.addAction("com.fendebex.pulse.BPM_RECEIVED");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_SEARCHING_STARTED");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_SETTING_UP");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DEVICE_CONNECTING");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_POWER_STATUS_CHANGED");
        return intentFilter;
    }

    /**
     * Runs on registration and on each post. presetRhythm is always taken; the rest is copied only
     * before the view is built, so a live view keeps its page and tempos. presetRhythm must be
     * non-null on that first delivery because its tempo is read.
     */
    public void onEvent(MetronomeDataEvent dataEvent) {

        MetronomeFragment.this.presetRhythm = dataEvent.presetRhythm;

        if (!initialised) {
            isPlaying = dataEvent.isPlaying;
            if (playButton != null) {
                playButton.setSelected(isPlaying);
            }
            MetronomeFragment.this.isOnPreset = dataEvent.isOnPreset;
            MetronomeFragment.this.customRhythm = dataEvent.customRhythm;
            MetronomeFragment.this.presetRhythm = dataEvent.presetRhythm;

            MetronomeFragment.this.customBPM = customRhythm.getBpm();
            MetronomeFragment.this.presetBPM = presetRhythm.getBpm();

            initialised = true;
        }

    }



    /**
     * Recounts connected and connecting devices from the event's map, then updates the status
     * view, the knob and the BPM range; view work is posted with runOnUiThread so it runs on the
     * UI thread.
     */
    public void onEvent(DevicesEvent event) {
        deviceCount = 0;
        isConnecting = false;
        boolean newDevice = false;
        for (String key : event.devices.keySet()) {
            PulseDevice device = event.devices.get(key);
            // State 4: connected
            if (device.getState() == 4) {
                deviceCount++;
                deviceAddress = device.getAddress();
                isCharging = device.isCharging();
                batteryLevel = device.getBatteryLevel();
                // A single connected device without floating-point BPM support switches the range
                // to the narrower 30–300.
                if (!device.hasFloatingPointBPM()) {
                    newDevice = true;
                }
            }
            // States 2 and 3: still connecting
            if(device.getState() == 2 || device.getState() == 3){
                isConnecting = true;
            }
        }
        // With nothing connected, the status shows connecting if any device is in state 2 or 3,
        // otherwise disconnected.
        if(deviceCount == 0){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(statusView != null){
                        if(isConnecting){
                            statusView.setConnecting(true);
                        }else{
                            statusView.setConnected(false,false,0);
                        }
                        SBPulseConnected = false;
                        if(knob != null){
                            if(knob.isConnected()){
                                knob.setConnected(false);
                            }
                        }
                    }
                }
            });
        }else if(deviceCount > 0){
            SBPulseConnected = true;
            if(deviceCount == 1){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(statusView != null){
                            statusView.setConnected(true,isCharging,batteryLevel);
                        }
                    }
                });
            }else if(deviceCount > 1){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(statusView != null){
                            statusView.setConnectedToMultiple(deviceCount);
                        }
                    }
                });
            }

            if(getView() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(knob.isConnected() != SBPulseConnected){
                            knob.setConnected(SBPulseConnected);
                        }
                    }
                });
            }
        }
        if (newDevice) {

            minimumBPM = 30;
            maximumBPM = 300;
        } else {
            minimumBPM = 20;
            maximumBPM = 400;
        }
        // After the range changes, the current tempo is re-applied through setBPM, so 350 drops to
        // 300 under the narrower range and the listener hears the clamped value.
        if (knob != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    knob.setBPMRange(minimumBPM, maximumBPM);
                    if (isOnPreset) {
                        setBPM(presetBPM,false,false);
                    } else {
                        setBPM(customBPM, false, false);
                    }
                }
            });
        }

    }

    /**
     * On the preset page with nothing loaded, the hint and the BPM field are left as they are.
     */
    private void showKeepTappingMessage(boolean show) {
        if (!isOnPreset || aPresetisLoaded) {
            if (show) {
                keepTappingView.setVisibility(View.VISIBLE);
                bpmView.setVisibility(View.INVISIBLE);
            } else {
                keepTappingView.setVisibility(View.GONE);
                bpmView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when a preset finishes loading; it counts as unchanged, so the check mark is hidden.
     */
    public void informPresetIsLoaded() {
        aPresetisLoaded = true;
        aPresetIsChanged = false;
        setTempMode(false);
    }

    /**
     * The check mark shows only when change is requested and a preset is loaded.
     */
    public void setTempMode(boolean change) {
        //Temp Check View should be visible unless it is on CustomFragment OR On Preset Fragment with waiting to save alert visible.
        if (change && aPresetisLoaded) {
            tempBPMView.setVisibility(View.VISIBLE);
        } else {
            tempBPMView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the song's first section from the local datastore synchronously; if that fetch fails,
     * nothing changes. On success the rhythm becomes the preset, goes to the listener, and the
     * preset is marked as loaded and unchanged.
     */
    public void setPresetRhythm(ParseSong song) {
        ParseSection section = song.getSections().get(0);

        try {
            section.fetchFromLocalDatastore();
        } catch (Exception e) {
            System.out.println("Error while fetching section");
            return;
        }

        int bpm = section.getBpm();
        int num = section.getNumerator();
        int den = section.getDenominator();
        int[] accents = section.getAccentsArray();
        int[] subdivisions = section.getSubdivisionsArray();

        Rhythm rhythm = new Rhythm(bpm, num, den, accents, subdivisions);

        presetBPM = bpm;
        presetRhythm = rhythm;

        mListener.onLoadPreset(rhythm);
        informPresetIsLoaded();

    }
}
