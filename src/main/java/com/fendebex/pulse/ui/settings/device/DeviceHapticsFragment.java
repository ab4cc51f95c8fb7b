/*
 * Lets the user pick, for each of three accent slots, one of twelve haptic waveforms for a device,
 * and turn its vibration on or off. onCreate builds a lookup from waveform code to option index.
 * onCreateView wires the twelve option views, the accent view and the vibration switch, then
 * restores saved waveforms from the device record in the local Parse datastore. onClick writes the
 * chosen index into the waveforms array, passes it to the host listener, and stores it in the
 * Parse record, shared preferences and analytics. The fragment listens on EventBus only between
 * onResume and onPause, and it asks the host to leave when the device disappears.
 */
package com.fendebex.pulse.ui.settings.device;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.pojos.RevisionString;
import com.fendebex.pulse.ui.base.BaseActivity;
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;
import com.fendebex.pulse.utilities.Constants;
import com.fendebex.pulse.utilities.Utils;
import com.fendebex.pulse.utilities.analytics.SBAnalyticsUtils;
import com.fendebex.pulse.utilities.sbpulse.PulseDevice;
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceHapticsFragment extends Fragment implements View.OnClickListener
{
    /**
     * Key under which newInstance stores the device in the arguments bundle and onCreate reads it
     * back.
     */
    private static final String PULSE_DEVICE = "pulse";
    private PulseDevice          mDevice;
    private OnFragmentInteractionListener     mListener;
    /**
     * Filled in onCreateView from four rows of three, so index i is both the waveform option index
     * and the index into the drawable arrays; each view's tag is String.valueOf(i).
     */
    View[]                       options     = new View[12];
    /**
     * Read from the stored device record; it only chooses between modality values 0/1 and 2/3 in
     * the switch listener.
     */
    boolean                      disCreetMode = false;
    boolean                      isVibrating = true;
    int[]                        drawableTopIds = {
        R.drawable.ic_haptic_top_one,
        R.drawable.ic_haptic_top_two,
        R.drawable.ic_haptic_top_three,
        R.drawable.ic_haptic_top_four,
        R.drawable.ic_haptic_top_five,
        R.drawable.ic_haptic_top_six,
        R.drawable.ic_haptic_top_seven,
        R.drawable.ic_haptic_top_eight,
        R.drawable.ic_haptic_top_nine,
        R.drawable.ic_haptic_top_ten,
        R.drawable.ic_haptic_top_eleven,
        R.drawable.ic_haptic_top_twelve };
    /**
     * Unticked icons; entry i belongs to options[i].
     */
    int[] drawableIds = {
        R.drawable.ic_haptic_one,
        R.drawable.ic_haptic_two,
        R.drawable.ic_haptic_three,
        R.drawable.ic_haptic_four,
        R.drawable.ic_haptic_five,
        R.drawable.ic_haptic_six,
        R.drawable.ic_haptic_seven,
        R.drawable.ic_haptic_eight,
        R.drawable.ic_haptic_nine,
        R.drawable.ic_haptic_ten,
        R.drawable.ic_haptic_eleven,
        R.drawable.ic_haptic_twelve };
    /**
     * Ticked icons; entry i belongs to options[i] and replaces drawableIds[i] while that option is
     * selected.
     */
    int[] tickedDrawableIds = {
        R.drawable.ic_haptic_one_sel,
        R.drawable.ic_haptic_two_sel,
        R.drawable.ic_haptic_three_sel,
        R.drawable.ic_haptic_four_sel,
        R.drawable.ic_haptic_five_sel,
        R.drawable.ic_haptic_six_sel,
        R.drawable.ic_haptic_seven_sel,
        R.drawable.ic_haptic_eight_sel,
        R.drawable.ic_haptic_nine_sel,
        R.drawable.ic_haptic_ten_sel,
        R.drawable.ic_haptic_eleven_sel,
        R.drawable.ic_haptic_twelve_sel
    };
    /**
     * Each entry stacks a shape filled with the theme colour under an icon; setDrawable and
     * resetDrawable swap an option between its ticked and unticked pair.
     */
    LayerDrawable[]             layerDrawables = new LayerDrawable[12];
    LayerDrawable[]             tickedLayerDrawables = new LayerDrawable[12];

    /**
     * Position in this list is the option index, so waveCodes.get(i) is the code stored for option
     * i.
     */
    ArrayList<Integer>          waveCodes;
    /**
     * Option index 0..11 that is currently ticked, shared by onClick, the accent listener and the
     * datastore callback.
     */
    private  int                selected    = 0;
    /**
     * Stays null until the datastore query finds a match, so every write to it is guarded.
     */
    ParseObject                 parseDevice;

    String                      enabledText, disabledText;

    TextView                    headerView;

    DeviceHapticsView           accentView;

    View                        switchRow;
    LinearLayout                collapsibleLayout;

    /**
     * Resolved from the haptic_back theme attribute and used as the background layer of every
     * option icon.
     */
    private                     int color;

    /**
     * Passes the device through the arguments bundle, so the fragment can be recreated from its
     * arguments; onCreateView relies on mDevice, so the fragment needs to be built this way.
     */
    public static DeviceHapticsFragment newInstance(PulseDevice device)
    {
        DeviceHapticsFragment fragment = new DeviceHapticsFragment();
        Bundle args = new Bundle();
        args.putParcelable(PULSE_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reverse lookup from waveform code to its index in waveCodes; if a code appears twice, put
     * keeps the later index.
     */
    HashMap<Integer, Integer> waveformMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments()            != null)
            { mDevice                  = getArguments().getParcelable(PULSE_DEVICE); }

        // Example: if waveCodes were [c0, c1, c2], the map would become {c0:0, c1:1, c2:2}.
        waveCodes = Constants.waveformCodes;
        for (int i = 0; i < waveCodes.size(); i++)
            { waveformMap.put(waveCodes.get(i), i); }
    }

    /**
     * Option index chosen for each accent slot 0..2; filled by the datastore callback and by
     * onClick, and passed whole to onWaveformSet.
     */
    int[] waveforms = new int[3];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view                   = inflater.inflate(R.layout.fragment_device_haptic, container, false);
        // The hosting activity has to be a BaseActivity for this cast to succeed.
        BaseActivity activity       = (BaseActivity) getActivity();
        ActionBar actionBar         = activity.getSupportActionBar();
        if (actionBar != null)      { actionBar.setDisplayHomeAsUpEnabled(true); }

        int[] attrs                 = new int[] { R.attr.haptic_back };

        headerView                  = (TextView)                view.findViewById(R.id.headerView);
        enabledText                 = getResources().         getString(R.string.DEVICE_SETUP_HAPTICS_FOOTER_SECTION);
        disabledText                = getResources().         getString(R.string.DEVICE_SETUP_HAPTICS_FOOTER_SECTION_DISABLED);

        // getColor(0, 0) returns 0, which is transparent, when the theme does not define the
        // attribute; the TypedArray is recycled once read.
        TypedArray ta               = getContext().obtainStyledAttributes(attrs);
        color                       = ta.getColor(0, 0);
        ta.recycle();

        String text                 = getResources().         getString(R.string.DEVICE_SETTINGS_MENU_ITEM_HAPTICS);
        accentView                  = (DeviceHapticsView)      view.findViewById(R.id.topView);

        TextView textView           = (TextView)               view.findViewById(R.id.textView);
        textView.                   setText(text);

        ViewGroup animatedView      = (ViewGroup)              view.findViewById(R.id.animatedView);
        collapsibleLayout           = (LinearLayout)           view.findViewById(R.id.collapsibleView);

        switchRow                   = (View)                   view.findViewById(R.id.bottomLayout);
        TealSwitchCompat switchView = (TealSwitchCompat)   view.findViewById(R.id.switchView);

        RevisionString fwStr        = mDevice.                getFirmwareString();
        RevisionString oldFirmware  = new RevisionString("1.0.16");
        // Firmware at or above 1.0.16 counts as new; for example, 1.0.16 itself compares as 0, so
        // it counts as new.
        boolean isNewVersion        = (fwStr.compareTo(oldFirmware) >= 0);

        // Older firmware has no vibration switch
        if (!isNewVersion)
        {
            // The next setChecked call overwrites this from the device, so for older firmware
            // hiding the row is what lasts.
            switchView.             setChecked(true);
            switchRow.              setVisibility(View.GONE);
        }

        // Runs before the change listener is attached at the end of the method, so setting the
        // initial state reports no modality.
        switchView                  .setChecked(mDevice.isVibrating());

        LinearLayout[] rows         = new LinearLayout[4];
        rows[0]                     = (LinearLayout)           view.findViewById(R.id.row1);
        rows[1]                     = (LinearLayout)           view.findViewById(R.id.row2);
        rows[2]                     = (LinearLayout)           view.findViewById(R.id.row3);
        rows[3]                     = (LinearLayout)           view.findViewById(R.id.row4);

        // Row r fills options 3r to 3r+2; for example, row 2 fills indices 6, 7 and 8.
        for (int row = 0, convert = 0; row < rows.length; row++, convert += 3)
        {
            options[convert]        = rows[row].               findViewById(R.id.option1);
            options[convert + 1]    = rows[row].               findViewById(R.id.option2);
            options[convert + 2]    = rows[row].               findViewById(R.id.option3);
        }

        accentView.                 setDrawableIds(drawableTopIds);
        if (!mDevice.isVibrating())
            { accentView.disable(); }

        // Starting value only; the datastore callback replaces it once the device record is found.
        selected = accentView.      getValue(0);
        for (int i = 0; i < options.length; i++)
        {
            Drawable drawable       = ContextCompat.getDrawable(getContext(), drawableIds[i]);
            Drawable tickedDrawable = ContextCompat.getDrawable(getContext(), tickedDrawableIds[i]);

            // One shape is shared by both layer drawables of an option, so the ticked and unticked
            // icons have the same background.
            ShapeDrawable shape     = new ShapeDrawable();
            shape.                  getPaint().setColor(color);

            Drawable layerDraw[]    = {shape, drawable};
            Drawable tickedLayerDraw[]    = {shape, tickedDrawable};

            layerDrawables[i]       = new LayerDrawable(layerDraw);
            tickedLayerDrawables[i] = new LayerDrawable(tickedLayerDraw);

            // Every option starts unticked; an option is ticked only once setDrawable runs from
            // the accent listener or the datastore callback.
            resetDrawable(i);
            options[i].setOnClickListener(this);
            options[i].setTag(String.valueOf(i));
        }

        accentView.setOnAccentSelectionListener(new DeviceHapticsView.AccentSelectionListener()
        {
            @Override
            public void onAccentSelection(int accent)
            {
                // The value the accent view reports becomes the selected option; the old option is
                // unticked only when the index changes, so a repeated value leaves the icons
                // alone.
                int previous = selected;

                selected     = accent;

                if (selected != previous)
                {
                    setDrawable     (selected);
                    resetDrawable   (previous);
                }
            }
        });

        // Looks up the record whose uuid equals the device address in the local datastore; if
        // there is no match, or the lookup fails, object is null and nothing changes.
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("devices");
        parseQuery.                      fromLocalDatastore();
        parseQuery.                      whereEqualTo( "uuid", mDevice.getAddress() );
        parseQuery.getFirstInBackground (new GetCallback<ParseObject>()
        {
            public void done(ParseObject object, ParseException e)
            {
                if (object != null)
                {
                    parseDevice     = object;

                    // The record stores waveform codes, not indices; getInt gives 0 for a missing
                    // field, and a code that is not in waveformMap yields null, which falls back
                    // to index 0.
                    Integer wave0   = waveformMap.get(object.getInt("waveform_0"));
                    Integer wave1   = waveformMap.get(object.getInt("waveform_1"));
                    Integer wave2   = waveformMap.get(object.getInt("waveform_2"));

                    disCreetMode    = object.getBoolean            ("discreetMode");
                    isVibrating     = object.getBoolean            ("vibrating");

                    if (wave0  != null) { selected = wave0; }
                    else { selected = 0; }

                    waveforms[0]    = selected;

                    if (wave1  != null) { waveforms[1] = wave1; }
                    else { waveforms[1] = 0; }

                    if (wave2  != null) { waveforms[2] = wave2; }
                    else { waveforms[2] = 0; }

                    // selected came from waveform_0, so this ticks the option for the first accent
                    // slot.
                    setDrawable     (selected);

                    accentView.setValue(0, waveforms[0]);
                    accentView.setValue(1, waveforms[1]);
                    accentView.setValue(2, waveforms[2]);
                }
            }
        } );

        // Only new firmware can be switched off, so older firmware always keeps the collapsible
        // options visible.
        if    (!mDevice.isVibrating() && isNewVersion)
        {
            animatedView    .removeView (collapsibleLayout);
            headerView      .setText    (disabledText);
        }
        else
        {
            headerView      .setText    (enabledText);
        }

        LayoutTransition layoutTransition = new LayoutTransition();
        // CHANGING animates the resizing of animatedView when the switch removes or re-adds the
        // collapsible layout.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        animatedView.setLayoutTransition(layoutTransition);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                int modality;

                if (!isChecked)
                {
                    // Modality: on gives 0 (1 in discreet mode), off gives 2 (3 in discreet mode);
                    // for example, switching off in discreet mode sends 3.
                    modality =    (disCreetMode) ? 3 : 2;

                    SBAnalyticsUtils.INSTANCE.setUserVibrationSwitch("Disabled");

                    animatedView.removeView (collapsibleLayout);
                    headerView  .setText    (disabledText);
                    accentView  .disable    ();
                }
                else
                {
                    modality =    (disCreetMode) ? 1 : 0;

                    SBAnalyticsUtils.INSTANCE.setUserVibrationSwitch("Enabled");

                    // Puts the collapsible layout back at position 1 inside animatedView, where
                    // the switch listener expects it.
                    animatedView.addView    (collapsibleLayout, 1);
                    headerView  .setText    (enabledText);
                    accentView  .enable     ();
                }

                // Sent after the screen is updated; mListener is the activity captured in
                // onAttach.
                mListener.onModalitySet(mDevice.getAddress(), modality);
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering here delivers any sticky DevicesEvent right away; onPause unregisters, so
        // events arrive only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregisters only when registered.
        if (EventBus.getDefault().isRegistered(this))
            { EventBus.getDefault().unregister(this); }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity has to implement the listener; otherwise Utils.throwClassCastException
        // is called with the message below.
        try                 { mListener = (OnFragmentInteractionListener) getActivity(); } catch (ClassCastException e)
        {
            Utils.          throwClassCastException(getActivity() ,
                            "must implement OnFragmentInteractionListener"); }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener           = null;
    }

    /**
     * A TextView option shows the ticked icon as its top compound drawable; any other option is
     * cast to ImageView.
     */
    void setDrawable(int position)
    {
        if      (options[position] instanceof TextView)
        {
            ((TextView)   options[position]).setCompoundDrawablesWithIntrinsicBounds(
                null,
                tickedLayerDrawables[position],
                null,
                null
            );
        }
        else                                { ((ImageView)  options[position]).setImageDrawable(tickedLayerDrawables[position]);}
    }

    /**
     * Mirror of setDrawable that restores the unticked icon for the given option.
     */
    void resetDrawable(int position)
    {
        if      (options[position] instanceof TextView)
        {
            ((TextView) options[position]).setCompoundDrawablesWithIntrinsicBounds(
                null,
                layerDrawables[position],
                null,
                null
            );
        }
        else                                { ((ImageView)  options[position]).setImageDrawable(layerDrawables[position]);}
    }

    /**
     * Sticky, so the last DevicesEvent posted is also delivered at registration; if the event's
     * device map has no entry for this address, the host is told on the UI thread with interaction
     * 0.
     */
    @Subscribe(sticky = true)
    public void onEvent(DevicesEvent event)
    {
        if (event.devices.get(mDevice.getAddress()) == null)
        {
            getActivity().      runOnUiThread(new Runnable()
            {
                public void         run()
                {
                    mListener.      onFragmentInteraction(0);
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        int previous    = selected;
        // Tags hold the option index as a string, set in onCreateView.
        selected        = Integer.valueOf    ((String) v.getTag());

        if (selected    != previous)
        {
            setDrawable     (selected);
            resetDrawable   (previous);

            // Only called when the index changes; for example, choosing option 4 over 7 ticks 4,
            // unticks 7, then passes 4 to the accent view.
            accentView.setValue(selected);
        }

        int accent = accentView.getSelected();

        // The index goes into the slot the accent view reports; for example, slot 1 and option 4
        // give waveforms[1] = 4.
        waveforms[accent] = selected;

        Context context = getContext();
        SharedPreferences sharedPref = context.getSharedPreferences ( "MY_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPref.edit();

        // The listener receives all three slot indices together with the newly chosen index.
        mListener.onWaveformSet(mDevice.getAddress(), waveforms, selected);

        String sbAccent = null;
        // Slot 0, 1 or 2 picks the record field and the analytics label; any other slot leaves
        // sbAccent null, which skips preferences and analytics below.
        switch (accentView.getSelected ())
        {
            case 0:     if (parseDevice != null) { parseDevice.put("waveform_0", waveCodes.get(selected)); }
                        sbAccent = "Standard";
                        break;

            case 1:     if (parseDevice != null) { parseDevice.put("waveform_1", waveCodes.get(selected)); }
                        sbAccent = "Medium";
                        break;

            case 2:     if (parseDevice != null) { parseDevice.put("waveform_2", waveCodes.get(selected)); }
                        sbAccent = "Strong";
                        break;
        }

        String sbWaveform = null;
        // Maps option index to an analytics label; an index outside 0..11 is logged and leaves
        // sbWaveform null.
        switch (selected)
        {
            case 0:     sbWaveform = "Short – Weak";        break;

            case 1:     sbWaveform = "Short – Regular";     break;

            case 2:     sbWaveform = "Short – Powerful";    break;

            case 3:     sbWaveform = "Medium – Weak";       break;

            case 4:     sbWaveform = "Medium – Regular";    break;

            case 5:     sbWaveform = "Medium – Powerful";   break;

            case 6:     sbWaveform = "Long – Weak";         break;

            case 7:     sbWaveform = "Long – Regular";      break;

            case 8:     sbWaveform = "Long – Powerful";     break;

            case 9:     sbWaveform = "Extra – Sharp";       break;

            case 10:    sbWaveform = "Extra – Triple";      break;

            case 11:    sbWaveform = "Extra – Powerful";    break;

            default:    SbLog.log("Unable to assign tracking property value for haptic waveform ID: Unknown waveform ID.");
        }

        // Preferences and analytics are written only when both labels are known; each slot has its
        // own preference key, and apply writes in the background.
        if (sbAccent != null && sbWaveform != null)
        {
            switch (sbAccent)
            {
                case "Standard":    editor.putString("metronome_vibration_accent_0", sbWaveform);   break;
                case "Medium":      editor.putString("metronome_vibration_accent_1", sbWaveform);   break;
                case "Strong":      editor.putString("metronome_vibration_accent_2", sbWaveform);   break;
            }
            editor.apply();

            SBAnalyticsUtils.INSTANCE.setUserVibration(sbAccent, sbWaveform);
        }

        // Saves the changed waveform fields back to the local datastore when a record was found.
        if (parseDevice != null) { parseDevice.pinInBackground(); }
    }
}
