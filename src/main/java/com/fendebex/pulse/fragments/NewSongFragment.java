/*
 * Lets the user create a new song or edit an existing one, starting from data left as sticky
 * events on the EventBus. onCreate picks the source: a pending EditSongEvent opens that song in
 * edit mode and is consumed, otherwise the current MetronomeDataEvent rhythm becomes a new
 * one-section song. onCreateView hands the song to an ExpandableListAdapter, which owns the
 * working copy from then on and reports edits back through the SongDetalisListener callbacks. The
 * OK button saves or replaces that copy through the host SetlistOrSongActivity's parse service.
 * The play button and the shake reset also act on that copy.
 */
package com.fendebex.pulse.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetlistOrSongActivity;
import com.fendebex.pulse.adapters.ExpandableListAdapter;
import com.fendebex.pulse.eventbus.EditSongEvent;
import com.fendebex.pulse.eventbus.MetronomeDataEvent;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.Rhythm;
import com.fendebex.pulse.utilities.ContextUtils;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.views.AnimatedExpandableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewSongFragment extends Fragment implements ExpandableListAdapter.SongDetalisListener {

    /**
     * Holds the song being edited; the OK and play handlers read adapter.getSong() rather than the
     * song field, so edits made in the list are what get saved or played.
     */
    ExpandableListAdapter adapter;
    TextView songNameView;
    TextView detailsView;
    private AnimatedExpandableListView listView;

    Typeface noteTypeface;
    Typeface accentsTypeface;

    /**
     * Both are set only when an EditSongEvent is found; position is the song's index, passed to
     * editParseSongLocally so the edited song replaces the one it came from.
     */
    private boolean editMode = false;
    private int position = 0;
    private boolean isPlaying = false;
    /**
     * Index of the one expanded group, or -1 when none is open, so the click handler can keep at
     * most one section expanded.
     */
    private int previousGroup = -1;
    /**
     * Set while the reset dialog is on screen so repeated shakes do not stack several dialogs.
     */
    private boolean dialogIsShowing = false;
    private ParseSong song;

    /**
     * Read from MY_PREFS in onCreate; when the preference has never been written it defaults to
     * true.
     */
    boolean shakeToReset = false;


    private static final String SONGS = "Songs";

    /**
     * The arguments bundle stays empty; the song to show comes from sticky events read in
     * onCreate.
     */
    public static NewSongFragment newInstance() {
        NewSongFragment fragment = new NewSongFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getActivity().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        shakeToReset = prefs.getBoolean("shake_to_reset", true);

        // An edit request takes precedence over metronome data and is removed once read, so a
        // later opening of this screen does not reopen the same song in edit mode.
        EditSongEvent event = EventBus.getDefault().getStickyEvent(EditSongEvent.class);
        if(event != null) {
            song = event.song;
            position = event.position;
            editMode = true;
            EventBus.getDefault().removeStickyEvent(event);
        }
        else {
            // Unlike the edit event, this sticky event is left on the bus.
            MetronomeDataEvent mEvent = EventBus.getDefault().getStickyEvent(MetronomeDataEvent.class);
            if(mEvent != null) {
                song = new ParseSong();
                ParseSection section = new ParseSection();

                song.setName("");
                // Uses whichever rhythm the metronome is currently on, preset or custom.
                Rhythm rhythm = mEvent.isOnPreset ? mEvent.presetRhythm : mEvent.customRhythm;
                section.setNumerator(rhythm.getNumerator());
                section.setDenominator(rhythm.getDenominator());
                int[] accents = rhythm.getAccents();
                int[] subdivisions = rhythm.getSubdivisions();
                ArrayList<Integer> accs = new ArrayList<>();
                ArrayList<Integer> subs = new ArrayList<>();
                // Copies only the first numerator entries, so both arrays must hold at least that
                // many; for 3/4 indices 0 to 2 are copied and anything beyond is ignored.
                for(int i=0; i<rhythm.getNumerator(); i++) {
                    accs.add(accents[i]);
                    subs.add(subdivisions[i]);
                }
                section.setAccents(accs);
                section.setSubdivisions(subs);
                section.setBpm(rhythm.getBpm());

                ArrayList<ParseSection> sections = new ArrayList<>();
                sections.add(section);
                song.setSections(sections);


            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_song, container, false);
        if(editMode)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.LIBRARY_NAVTITLE_EDIT_RHYTHM);
        else
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.LIBRARY_RHYTHM_BUBBLE_CREATE_RHYTHM);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.expandableListView);
        noteTypeface = Typeface.createFromAsset(getActivity().getAssets(),"noteFont.ttf");
        accentsTypeface = Typeface.createFromAsset(getActivity().getAssets(),"accentfont.ttf");
        detailsView = (TextView) view.findViewById(R.id.detailsView);
        songNameView = (TextView) view.findViewById(R.id.songNameView);
        if(editMode)
            songNameView.setText(song.getName());
        if(!editMode)
            songNameView.setText(getResources().getString(R.string.LIBRARY_CREATE_RHYTHM_NAME_PLACEHOLDER));

        // Passing this fragment as the listener lets the adapter call onDetailsChanged and
        // onNameChanged when the user edits a section or the name.
        adapter = new ExpandableListAdapter(NewSongFragment.this, song, noteTypeface);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Accordion behaviour: with group 1 open, tapping group 2 expands 2, collapses 1
                // and stores 2; tapping 2 again collapses it and resets the index to -1.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                    previousGroup = -1;
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                    if(previousGroup != -1) {
                        listView.collapseGroupWithAnimation(previousGroup);
                    }
                    previousGroup = groupPosition;

                }
                // The keyboard is hidden when any group but the first is tapped; returning true
                // consumes the click so the list's default expand or collapse does not also run.
                if(groupPosition != 0)
                    ContextUtils.hideSoftKeyboard((AppCompatActivity)getActivity());
                return true;
            }
        });



        TextView okButton = (TextView) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseSong parseSong = adapter.getSong();
                String name = parseSong.getName();
                // A null or empty name is replaced with the placeholder text before saving.
                if(name == null || name.isEmpty())
                    parseSong.setName(getResources().getString(R.string.LIBRARY_CREATE_RHYTHM_NAME_PLACEHOLDER));
                // In both modes the activity is finished right after the local save.
                if(editMode) {
                    ((SetlistOrSongActivity)getActivity()).getParseService().editParseSongLocally(parseSong, position);

                    getActivity().finish();
                }
                else
                {
                    ((SetlistOrSongActivity)getActivity()).getParseService().saveParseSongLocally(parseSong);

                    getActivity().finish();
                }

            }
        });

        final ImageButton playButton = (ImageButton) view.findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state, not isPlaying, decides whether this click starts or
                // stops playback.
                isPlaying = !isPlaying;
                if(!playButton.isSelected()) {
                    playButton.setSelected(true);
                    ParseSong song = adapter.getSong();
                    // Only the first section is sent to the player, whatever other sections the
                    // song has.
                    int bpm = song.getSections().get(0).getBpm();
                    int numerator = song.getSections().get(0).getNumerator();
                    int denominator = song.getSections().get(0).getDenominator();
                    ArrayList<Integer> accents = song.getSections().get(0).getAccents();
                    ArrayList<Integer> subdivisions = song.getSections().get(0).getSubdivisions();

                    ((SetlistOrSongActivity)getActivity()).playSong(bpm, numerator, denominator, subdivisions, accents, true);
                }
                else
                {
                    playButton.setSelected(false);
                    ((SetlistOrSongActivity)getActivity()).stopSong();
                }


            }
        });



        setHasOptionsMenu(false);
        return view;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        ((SetlistOrSongActivity)getActivity()).stopSong();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    private void setTitleText(String text) {
        songNameView.setText(text);
    }


    private void setDetailsText(int numerator, int denominator, int bpm, ArrayList<Integer> accents, String subdivision) {
        // Example: bpm 120, 4/4, accents [1,0,0,0] and a one-character subdivision give "120 | 4/4
        // | " of 12 characters, then the subdivision, " | " and "1 0 0 0 ", for 24 characters in
        // total.
        String start = bpm+" | "+numerator+"/"+denominator+" | ";
        String divider = " | ";
        String accs = "";
        for(int i=0; i<accents.size(); i++)
            accs+=String.valueOf(accents.get(i))+" ";
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(start+subdivision+divider+accs);
        // The note typeface covers only the subdivision text (characters 12 to 13 in the example),
        // and the accent typeface covers the accent list (16 to 24).
        sBuilder.setSpan(new CustomTypefaceSpan("", noteTypeface), start.length(), start.length()+subdivision.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sBuilder.setSpan(new CustomTypefaceSpan("", accentsTypeface), start.length()+subdivision.length()+divider.length(), start.length()+subdivision.length()+divider.length()+accs.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        detailsView.setText(sBuilder);
    }

    @Override
    public void onDetailsChanged(int numerator, int denominator, int bpm, ArrayList<Integer> accents, String subdivision) {
        setDetailsText(numerator, denominator, bpm, accents, subdivision);
    }

    @Override
    public void onNameChanged(String name) {
        songNameView.setText(name);
    }

    public void handleShaking() {
        // Does nothing when shake-to-reset is turned off in preferences or a reset dialog is
        // already open.
        if(shakeToReset && !dialogIsShowing) {
            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.METRONOME_ALERT_TITLE_RESET_SHAKE));
            builder.setMessage(getResources().getString(R.string.METRONOME_ALERT_MESSAGE_RESET_SHAKE));
            builder.setPositiveButton(R.string.METRONOME_ALERT_RESET_SHAKE_AFFIRMATIVE, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The reset rhythm is 4/4 at 120 bpm with subdivisions [1,1,1,1] and accents
                    // [1,0,0,0], the first beat accented.
                    ArrayList<Integer> accents = new ArrayList<>();
                    ArrayList<Integer> subdivisions = new ArrayList<>();
                    int numerator = 4;
                    int denominator = 4;
                    int bpm = 120;
                    for(int i=0; i<numerator; i++) {
                        accents.add(0);
                        subdivisions.add(1);
                    }
                    accents.set(0, 1);
                    adapter.resetSong(numerator, denominator, bpm, accents, subdivisions);

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {

                }
            });
            // The flag is set on show and cleared on any dismissal, so a cancel, a reset or a back
            // press all allow the next shake to open a new dialog.
            builder.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dialogIsShowing = true;
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogIsShowing = false;
                }
            });
            builder.create().show();
        }
    }



}
