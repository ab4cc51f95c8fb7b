/*
 * Drives an animated expandable list that edits the first section of one song: tempo, time
 * signature, subdivision and accents, plus duration and notes headers. The constructor takes a
 * listener that must also be a Fragment, creates a default one-section song when none is given,
 * and copies section 0 into plain fields. Header views are inflated on first request and cached in
 * fields, and resetSong clears most of that cache so the next redraw rebuilds them. Edits flow
 * from text watchers and public setters into the fields and then out through listener callbacks,
 * and getSong writes the fields back into section 0. The songType field picks read-only (1) or
 * editable (2) behaviour and the background colour.
 */
package com.fendebex.pulse.ui.library.songs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.views.AccentsTextView;
import com.fendebex.pulse.utilities.BpmLocalizationUtils;
import com.fendebex.pulse.utilities.RhythmUtilities;
import com.fendebex.pulse.utilities.Utils;

import java.util.ArrayList;

public class ExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Callbacks the hosting Fragment receives; most edits end in onDetailsChangedSetText with the
     * full current state, so the host can redraw from one call.
     */
    public interface SongDetailsListener {
        void bpmFocusChange(boolean isFocus);
        void onTimeSignatureClicked(int numerator, int denominator);
        void onSubdivisionClicked(int denominator, int subdivision);
        void onAccentsClicked(int numerator, ArrayList<Integer> accents);
        void onDetailsChangedSetText(int numerator, int denominator, float bpm, ArrayList<Integer> accents, String subdivisionText);
        void onTimeSignatureChanged(int numerator, int denominator);
        void onSubdivisionChange(int numerator, int denominator, int subdivision);
        void onAccentChange(int position, int accent);
        void onBPMChanged(float bpm);
        void onBMIClicked(boolean force);
        void onNameChanged(String name);
    }



    /**
     * Taken from the listener cast to Fragment; used to inflate views, resolve colours and find
     * the focused view.
     */
    private final Activity context;
    private final Song song;
    private final Typeface noteTypeface;
    private final Typeface accentTypeface;
    private final SongDetailsListener songDetailsListener;

    /**
     * Defaults of 120 bpm, 4/4 and subdivision 1 stay in effect only when the song has no sections
     * or section 0 is null.
     */
    private float bpm = 120;

    private int numerator = 4;
    private int denominator = 4;
    private int subdivision = 1;
    /**
     * One accent value per beat; getAccents pads or trims it to the numerator before it is stored.
     */
    private ArrayList<Integer> accents = new ArrayList<>();
    private ArrayList<Integer> subdivisions = new ArrayList<>();
    /**
     * Mode 1 locks the editable fields and uses the darker surface, mode 2 unlocks them, and 0
     * leaves focusability as inflated.
     */
    private int songType = 0;

    private AccentsTextView accentsTextView;
    private TextView timeSignatureTextView;
    private TextView subDivisionDisplayView;

    private TextInputEditText edtDuration;
    private TextInputEditText edtNotes;

    private EditText bpmEditTextView;
    private EditText titleEdit;
    private View loutOverlayBpm;
    private View loutOverlaySignature;
    private View loutOverlaySubdivision;
    private View loutOverlayAccent;

    private View accentHeaderView;
    private View bpmHeaderView;
    private View timeSignatureHeaderView;
    private View subDivisionHeaderView;
    private View timeSignatureContentView;
    private View subDivisionContentView;
    private View accentContentView;
    private View notesView;
    private View durationView;

    /**
     * Subdivision labels for the current denominator, indexed by subdivision identifier in
     * setSubdivisionPrivate; refreshed whenever setSubdivision runs.
     */
    private String[] subdivisionStringsArray;

    /**
     * Set while the BPM field holds focus and cleared by the first text change, so the first
     * keystroke after focusing can replace the shown value.
     */
    private boolean isBmpJustFocus = false;
    /**
     * True only while the adapter writes the BPM text itself, so the watcher does not treat that
     * write as the user's first input.
     */
    private boolean isFromTextWatcher = false;

    ExpandableListAdapter(SongDetailsListener _songDetailsListener, Song _song, Typeface _noteTypeface, Typeface _accentTypeface) {
        super();
        // The cast throws ClassCastException if the listener is not a Fragment.
        this.context = ((Fragment) _songDetailsListener).getActivity();
        this.songDetailsListener = _songDetailsListener;
        this.noteTypeface = _noteTypeface;
        this.accentTypeface = _accentTypeface;

        if (_song != null) {
            song = _song;
        } else {
            song = new Song().initObject();

            // Default section: four beats, the first accented (1), the rest unaccented (0), each
            // with subdivision 1, at 120 bpm in 4/4.
            int[] emptyAccents = new int[4];
            int[] emptySubdivisions = new int[4];

            for (int i = 0; i < emptySubdivisions.length; i ++) {
                emptyAccents[i] = 0;
                emptySubdivisions[i] = 1;
            }
            emptyAccents[0] = 1;

            SongSection songSection = new SongSection().initObject();
            songSection.setValues(120f, 4, 4, emptyAccents, emptySubdivisions);

            ArrayList<SongSection> songSections = new ArrayList<>();
            songSections.add(songSection);

            song.setSections(songSections);
        }

        // Only section 0 is read; with an empty list the defaults remain and the label array stays
        // null.
        if(song.getSections().size() > 0){
            SongSection section = song.getSections().get(0);
            if (section != null) {
                accents = section.getAccents();
                subdivisions = section.getSubdivisions();
                bpm = section.getBpm();
                numerator = section.getNumerator();
                denominator = section.getDenominator();
                // The header shows one subdivision, taken from the first beat.
                if (section.getSubdivisions() != null && section.getSubdivisions().size() > 0) {
                    subdivision = section.getSubdivisions().get(0);
                }
                subdivisionStringsArray = RhythmUtilities.getSubdivisionsStringArrayForDenominator(denominator);
            }
        }

        // Pushes the starting state to the host so its display matches the fields before any edit.
        songDetailsListener.onDetailsChangedSetText(numerator, denominator, bpm, accents, RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivision));
        songDetailsListener.onNameChanged(song.getName());
        songDetailsListener.onBPMChanged(bpm);
    }

    /**
     * Replaces the rhythm state wholesale, for example when another song is loaded into the same
     * adapter.
     */
    void resetSong(int _numerator, int _denominator, float _bpm, ArrayList<Integer> _accents, ArrayList<Integer> _subdivisions) {
        numerator = _numerator;
        denominator = _denominator;
        // The stored tempo is truncated (120.7 becomes 120), while the listener below still
        // receives the untruncated value.
        bpm = (int) _bpm;

        accents = _accents;
        subdivisions = _subdivisions;

        // Subdivision returns to 1 whatever the new per-beat list holds.
        subdivision = 1;

        // Clearing the cached headers makes the next getGroupView inflate fresh ones that show the
        // new values; notifyDataSetChanged triggers that redraw.
        bpmHeaderView = null;
        bpmEditTextView = null;
        durationView = null;
        notesView = null;

        timeSignatureHeaderView = null;

        accentContentView = null;
        accentHeaderView = null;

        subDivisionHeaderView = null;

        notifyDataSetChanged();

        songDetailsListener.onDetailsChangedSetText(numerator, denominator, _bpm, accents, RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivision));
    }

    /**
     * Maps header taps to the host's pickers: 1 time signature, 2 subdivision, 3 accents; any
     * other position does nothing.
     */
    public void onClickPerformed(int _groupPosition) {
        switch (_groupPosition) {
            case 1 :
                songDetailsListener.onTimeSignatureClicked(numerator, denominator);
                break;
            case 2:
                songDetailsListener.onSubdivisionClicked(denominator, subdivision);
                break;
            case 3:
                songDetailsListener.onAccentsClicked(numerator, accents);
                break;
        }
    }

    @Override
    public int getGroupCount() {
        // Positions 0 to 3 are BPM, time signature, subdivision and accents.
        return 4;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Each group has one child, an empty placeholder view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions, which stay stable because the group set is fixed.
        return true;
    }

    /**
     * Ignores the recycled view and inflates a fresh empty view each time; for position 0 no case
     * matches and the passed-in view is returned as is.
     */
    @Override
    public View getRealChildView(int _groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        LayoutInflater factory = context.getLayoutInflater();

        switch (_groupPosition) {
            case 1:
                if (bpmEditTextView != null) {
                    // Turning focusability off makes the BPM field give up focus; turning it back
                    // on lets the user refocus it later.
                    bpmEditTextView.setFocusableInTouchMode(false);
                    bpmEditTextView.setFocusable(false);
                    bpmEditTextView.setFocusableInTouchMode(true);
                    bpmEditTextView.setFocusable(true);
                }
                view = factory.inflate(R.layout.view_empty, null);
                timeSignatureContentView = view;
                break;
            case 2:
                if (bpmEditTextView != null) {
                    bpmEditTextView.setFocusableInTouchMode(false);
                    bpmEditTextView.setFocusable(false);
                    bpmEditTextView.setFocusableInTouchMode(true);
                    bpmEditTextView.setFocusable(true);
                }
                view = factory.inflate(R.layout.view_empty, null);
                subDivisionContentView = view;
                break;
            case 3:
                if (bpmEditTextView != null) {
                    bpmEditTextView.setFocusableInTouchMode(false);
                    bpmEditTextView.setFocusable(false);
                    bpmEditTextView.setFocusableInTouchMode(true);
                    bpmEditTextView.setFocusable(true);
                }
                view = factory.inflate(R.layout.view_empty, null);
                accentContentView = view;
                break;
        }
        applyFieldSurface(view);
        return view;
    }

    /**
     * Drops focus from every editable field that has been inflated, then hides the keyboard.
     */
    public void clearFocusEdittext() {
        if (bpmEditTextView != null) {
            bpmEditTextView.clearFocus();
        }
        if (edtDuration != null) {
            edtDuration.clearFocus();
        }
        if (edtNotes != null) {
            edtNotes.clearFocus();
        }

        hideKeyboard();
    }

    private void hideKeyboard() {
        // The BPM field's window token is preferred; the activity's focused view is the fallback,
        // and with neither the keyboard is left alone.
        View v = bpmEditTextView;

        if (v == null) {
            v = context.getCurrentFocus();
        }

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds each header once and caches it, so listeners are attached once; the recycled
     * parentView is returned only for positions outside 0 to 5.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View parentView, ViewGroup viewGroup) {
        View resultView = parentView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (groupPosition) {
            case 0:
                if (bpmHeaderView == null) {
                    // A freshly inflated field starts with the flag cleared, so its first user
                    // edit behaves normally.
                    isFromTextWatcher = false;
                    bpmHeaderView = inflater.inflate(R.layout.view_bpm_header, null);
                    bpmEditTextView = bpmHeaderView.findViewById(R.id.bpmEditView);
                    loutOverlayBpm = bpmHeaderView.findViewById(R.id.view_overlay_bpm);
                    BpmLocalizationUtils.configureBpmEditText(bpmEditTextView);
                    // The text is set before the watcher is attached, so this first value does not
                    // reach the listener a second time.
                    bpmEditTextView.setText(BpmLocalizationUtils.formatBpmForDisplay(bpm));
                    // When the field loses focus its text is normalised: unparsable text falls
                    // back to the current bpm, parsed values are clamped (500 shows as 400), and
                    // an empty field shows the current bpm again.
                    bpmEditTextView.setOnFocusChangeListener((view, isFocus) -> {
                        songDetailsListener.bpmFocusChange(isFocus);
                        isBmpJustFocus = isFocus;

                        if (!isFocus) {
                            String changedBPMString = bpmEditTextView.getText().toString();
                            if (!changedBPMString.isEmpty()) {
                                Float parsedBpm = BpmLocalizationUtils.parseBpmInput(changedBPMString);
                                float candidate = parsedBpm != null ? parsedBpm : bpm;
                                updateBpmTextSafely(clampBpm(candidate));
                            } else {
                                updateBpmTextSafely(bpm);
                            }
                        }
                    });

                    // Done on the keyboard ends editing and removes every overlay; returning false
                    // lets the editor's default handling run as well.
                    bpmEditTextView.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            bpmEditTextView.clearFocus();
                            hideKeyboard();
                            clearFocusItem();
                            songDetailsListener.onBMIClicked(false);
                        }
                        return false;
                    });

                    bpmEditTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // An empty field is ignored, so deleting every digit keeps the last
                            // bpm until focus is lost.
                            if (charSequence != null && charSequence.length() != 0) {
                                if (isBmpJustFocus && !isFromTextWatcher) {
                                    isBmpJustFocus = false;
                                    // When a replacement is scheduled, parsing waits for the
                                    // posted rewrite, which calls this watcher again with the flag
                                    // set.
                                    if (replaceBpmWithFirstInputAfterEditorUpdate(charSequence, start, count)) {
                                        return;
                                    }
                                }
                                Float parsedValue = BpmLocalizationUtils.parseBpmInput(charSequence.toString());
                                // Values outside 20–400 are ignored while typing, so a partial "1"
                                // on the way to "120" leaves bpm unchanged; clamping happens only
                                // on focus loss.
                                if (parsedValue == null || parsedValue < 20f || parsedValue > 400f) {
                                    return;
                                }
                                bpm = parsedValue;
                                songDetailsListener.onBPMChanged(parsedValue);
                                songDetailsListener.onDetailsChangedSetText(numerator, denominator, bpm, accents, RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivision));
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {}
                    });
                }
                // Applied on every call, so a new setEditMode value takes effect on the next
                // redraw.
                if (bpmEditTextView != null) {
                    switch (songType) {
                        case 1:
                            bpmEditTextView.setFocusable(false);
                            bpmEditTextView.setEnabled(false);
                            break;
                        case 2:
                            bpmEditTextView.setFocusableInTouchMode(true);
                            bpmEditTextView.setEnabled(true);
                            break;
                    }
                }

                if (loutOverlayBpm != null) {
                    // The overlay tap focuses the field only in mode 2; the listener is set again
                    // on each call.
                    loutOverlayBpm.setOnClickListener(view -> {
                        if(songType == 2){
                            bpmEditTextView.requestFocus();
                        }
                    });
                }

                resultView = bpmHeaderView;
                break;
            case 1:
                if (timeSignatureHeaderView == null) {
                    timeSignatureHeaderView = inflater.inflate(R.layout.view_time_signature_header, null);
                    timeSignatureTextView = timeSignatureHeaderView.findViewById(R.id.timeSignatureView);
                    // Set only at inflation; later changes arrive through setTimeSignature.
                    timeSignatureTextView.setText(numerator + "/" + denominator);
                    loutOverlaySignature = timeSignatureHeaderView.findViewById(R.id.view_overlay_signature);
                }
                resultView = timeSignatureHeaderView;
                break;

            case 2:
                if (subDivisionHeaderView == null) {
                    subDivisionHeaderView = inflater.inflate(R.layout.view_subdivisions_header, null);
                    loutOverlaySubdivision = subDivisionHeaderView.findViewById(R.id.view_overlay_subdivision);
                    subDivisionDisplayView = subDivisionHeaderView.findViewById(R.id.subdivisionView);
                    subDivisionDisplayView.setTypeface(noteTypeface);
                    // Uses the note typeface, so the label is drawn as note glyphs.
                    subDivisionDisplayView.setText(RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivision));
                }
                resultView = subDivisionHeaderView;
                break;

            case 3:
                if (accentHeaderView == null) {
                    accentHeaderView = inflater.inflate(R.layout.view_accents_header, null);
                    loutOverlayAccent = accentHeaderView.findViewById(R.id.view_overlay_accent);
                    accentsTextView = accentHeaderView.findViewById(R.id.accentsTextView);
                    // Accents are given to the custom view once; later single-beat edits go
                    // through setAccents.
                    accentsTextView.setAccents(accents);
                    accentsTextView.setTypeface(accentTypeface);
                }
                resultView = accentHeaderView;
                break;

            case 4:
               if (durationView == null) {
                    durationView = inflater.inflate(R.layout.view_duration_header, null);
                    edtDuration = durationView.findViewById(R.id.edt_duration);
                }
                if (edtDuration != null) {
                    switch (songType) {
                        case 1:
                            edtDuration.setFocusable(false);
                            break;
                        case 2:
                            edtDuration.setFocusableInTouchMode(true);
                            break;
                    }
                }
                resultView = durationView;
                break;

            case 5:
                if (notesView == null) {
                    notesView = inflater.inflate(R.layout.view_notes_header, null);
                    edtNotes = notesView.findViewById(R.id.edt_notes);
                    TextView tvNoteCount = notesView.findViewById(R.id.tv_notes_count);
                    TextView tvDateCreated = notesView.findViewById(R.id.tv_date_created);
                    TextView tvLastPlayed = notesView.findViewById(R.id.tv_last_played);
                    TextView tvNumberPlayback = notesView.findViewById(R.id.tv_number_playback);

                    edtNotes.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Shows the typed length over 150, such as "12/150"; nothing here
                            // limits the length.
                            tvNoteCount.setText(s.length()+"/150");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // The created, last-played and play-count rows are shown only if the mode is 1
                    // or 2 when the view is first inflated.
                    if(songType == 1 || songType == 2){
                        tvDateCreated.setVisibility(View.VISIBLE);
                        tvLastPlayed.setVisibility(View.VISIBLE);
                        tvNumberPlayback.setVisibility(View.VISIBLE);
                    }
                }
                if (edtNotes != null) {
                    switch (songType) {
                        case 1:
                            edtNotes.setFocusable(false);
                            break;
                        case 2:
                            edtNotes.setFocusableInTouchMode(true);
                            break;
                    }
                }
                resultView = notesView;
                break;
        }
        applyFieldSurface(resultView);
        return resultView;
    }

    private void applyFieldSurface(View view) {
        if (view == null) {
            return;
        }

        // Mode 1 gets the neutral200 surface, every other mode neutral100; used for both headers
        // and children.
        int surfaceAttr = songType == 1
                ? com.fendebex.commons.R.attr.neutral200
                : com.fendebex.commons.R.attr.neutral100;
        view.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(view.getContext(), surfaceAttr));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Order matters: notify the host, reload the label array for the current denominator, then
     * update the display and every beat before reporting the subdivision change.
     */
    public void setSubdivision(int _subdivision) {
        subdivision = _subdivision;

        songDetailsListener.onDetailsChangedSetText(numerator, denominator, bpm, accents, RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivision));
        subdivisionStringsArray = RhythmUtilities.getSubdivisionsStringArrayForDenominator(denominator);

        setSubdivisionPrivate(subdivision);
        songDetailsListener.onSubdivisionChange(numerator, denominator, _subdivision);
    }

    /**
     * Does nothing until the accents header has been inflated, because the view is updated first.
     */
    public void setAccents(int position, int accent) {
        if (accentsTextView != null) {
            accentsTextView.changeAccentOnBeat(position, accent);
        } else {
            return;
        }

        // The list is first padded or trimmed to the numerator, so every beat shown is stored and
        // reported.
        if (getAccents().size() > position) {
            accents.set(position, accent);
            songDetailsListener.onDetailsChangedSetText(numerator, denominator, bpm, accents, RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(denominator, subdivision));
            songDetailsListener.onAccentChange(position, accent);
        }
    }

    /**
     * Only stores the mode; views read it the next time they are built or bound.
     */
    public void setEditMode(int _songType) {
        songType = _songType;
    }

    /**
     * Identifiers below 8 map to index identifier-1, so 3 uses index 2 and an out-of-range index
     * gives empty text; 15 uses index 7 and any other identifier from 8 up is used directly as the
     * index.
     */
    private void setSubdivisionPrivate(int _identifier) {
        if (subDivisionDisplayView != null) {
            String subdivisionString = "";
            if (_identifier < 8) {
                if (_identifier - 1 >= 0 && _identifier - 1 < subdivisionStringsArray.length)
                    subdivisionString = subdivisionStringsArray[_identifier - 1];
            } else {
                subdivisionString = _identifier == 15 ? subdivisionStringsArray[7] : subdivisionStringsArray[_identifier];
            }
            subDivisionDisplayView.setText(subdivisionString);
        }

        // Every beat receives the same identifier; the list length is not changed here.
        for (int i = 0; i < subdivisions.size(); i++) {
            subdivisions.set(i, _identifier);
        }
    }

    /**
     * Pads with unaccented beats or trims to the numerator, changing the field in place: with
     * numerator 6, [1,0,0,0] becomes [1,0,0,0,0,0]; with numerator 3 it becomes [1,0,0].
     */
    private ArrayList<Integer> getAccents() {
        if (numerator > accents.size()) {
            for (int i = accents.size(); i < numerator; i++) {
                accents.add(i, 0);
            }
        } else if (numerator < accents.size()) {
            accents.subList(numerator, accents.size()).clear();
        }
        return accents;
    }

    /**
     * Same resizing as getAccents, with new beats getting the current subdivision identifier.
     */
    private ArrayList<Integer> getSubdivisions() {
        if (numerator > subdivisions.size()) {
            for (int i = subdivisions.size(); i < numerator; i++) {
                subdivisions.add(i, subdivision);
            }
        } else if (numerator < subdivisions.size()) {
            subdivisions.subList(numerator, subdivisions.size()).clear();
        }
        return subdivisions;
    }

    public Song getSong() {
        // When a title field is set, its trimmed text replaces the song name.
        if (titleEdit != null) {
            song.setName(titleEdit.getText().toString().trim());
        }

        // Section 0 is reused when present; otherwise a new section is built and added below.
        SongSection section = song.getSections().size() > 0
                ? song.getSections().get(0)
                : new SongSection().initObject();

        // Both lists are resized to the numerator before conversion, so the stored section always
        // has one entry per beat.
        section.setValues(bpm, numerator, denominator, Utils.Companion.convertArray(getAccents()), Utils.Companion.convertArray(getSubdivisions()));

        if (song.getSections().size() == 0) {
            ArrayList<SongSection> songSections = new ArrayList<>();
            songSections.add(section);
            song.setSections(songSections);
        } else {
            song.getSections().set(0, section);
        }

        return song;
    }

    /**
     * The time-signature header must already be inflated, since its text view is used without a
     * null check.
     */
    public void setTimeSignature(int _numerator, int _denominator) {
        numerator = _numerator;
        denominator = _denominator;

        timeSignatureTextView.setText(numerator + "/" + denominator);

        if (accentsTextView != null) {
            accentsTextView.setNumerator(numerator);
        }

        songDetailsListener.onTimeSignatureChanged(numerator, denominator);
        // Re-applying the subdivision reloads the label array for the new denominator and sends
        // the full state to the host.
        setSubdivision(subdivision);
    }

    /**
     * The four headers that can be highlighted with setFocusItem.
     */
    enum ItemType {
        bpmItem, timeSignatureItem, subdivisionItem, accentsItem
    }

    /**
     * Hides the overlay on the chosen header and shows it on the other three, and colours the BPM
     * text as focused or unfocused.
     */
    public void setFocusItem(ItemType itemType) {
        setVisibilityIfPresent(loutOverlayBpm, (itemType == ItemType.bpmItem) ? View.GONE : View.VISIBLE);
        if (bpmEditTextView != null) {
            if (itemType == ItemType.bpmItem) {
                bpmEditTextView.setTextColor(ContextUtils.resolveColorAttr(context, com.fendebex.commons.R.attr.SBPrimaryColor));
            } else {
                bpmEditTextView.setTextColor(ContextUtils.resolveColorAttr(context, com.fendebex.commons.R.attr.SBUnfocusedText));
            }
        }
        setVisibilityIfPresent(loutOverlaySignature, (itemType == ItemType.timeSignatureItem) ? View.GONE : View.VISIBLE);
        setVisibilityIfPresent(loutOverlaySubdivision, (itemType == ItemType.subdivisionItem) ? View.GONE : View.VISIBLE);
        setVisibilityIfPresent(loutOverlayAccent, (itemType == ItemType.accentsItem) ? View.GONE : View.VISIBLE);
    }

    /**
     * Removes every overlay and restores the focused BPM colour, leaving all headers equally
     * active.
     */
    public void clearFocusItem() {
        setVisibilityIfPresent(loutOverlayBpm, View.GONE);
        if (bpmEditTextView != null) {
            bpmEditTextView.setTextColor(ContextUtils.resolveColorAttr(context, com.fendebex.commons.R.attr.SBPrimaryColor));
        }
        setVisibilityIfPresent(loutOverlaySignature, View.GONE);
        setVisibilityIfPresent(loutOverlaySubdivision, View.GONE);
        setVisibilityIfPresent(loutOverlayAccent, View.GONE);
    }

    private void setVisibilityIfPresent(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void updateBpmTextSafely(float value) {
        // The finally block resets the flag even if setText throws, so later user edits are not
        // mistaken for adapter writes.
        isFromTextWatcher = true;
        try {
            bpmEditTextView.setText(BpmLocalizationUtils.formatBpmForDisplay(value));
            // Putting the cursor at the end lets further typing append to the normalised value.
            bpmEditTextView.setSelection(bpmEditTextView.getText().length());
        } finally {
            isFromTextWatcher = false;
        }
    }

    // On the first edit after focus, replaces the whole field with just the newly typed text.
    private boolean replaceBpmWithFirstInputAfterEditorUpdate(CharSequence charSequence, int start, int count) {
        // With no inserted text or a bad range there is nothing to replace, so the caller parses
        // normally.
        if (count <= 0 || start < 0 || start >= charSequence.length()) {
            return false;
        }

        // For example, focusing a field showing "120" and typing "9" at the end gives "1209" with
        // start 3 and count 1, so the inserted text is "9" and the field later becomes "9".
        String insertedText = charSequence.subSequence(start, Math.min(start + count, charSequence.length())).toString();
        // If the insertion already fills the whole field, such as typing into an empty one, no
        // rewrite is needed.
        if (insertedText.isEmpty() || insertedText.length() == charSequence.length()) {
            return false;
        }

        // Posting lets the editor finish its current change before the text is rewritten; the
        // rewrite is skipped if the view has left its window or already shows the inserted text.
        bpmEditTextView.post(() -> {
            if (bpmEditTextView.getWindowToken() == null || insertedText.contentEquals(bpmEditTextView.getText())) {
                return;
            }

            isFromTextWatcher = true;
            try {
                bpmEditTextView.setText(insertedText);
                bpmEditTextView.setSelection(bpmEditTextView.getText().length());
            } finally {
                isFromTextWatcher = false;
            }
        });
        return true;
    }

    /**
     * Keeps tempo within 20–400: 12 becomes 20, 450 becomes 400, and 120 passes unchanged.
     */
    private float clampBpm(float value) {
        if (value < 20f) {
            value = 20f;
        }
        if (value > 400f) {
            return 400f;
        }
        return value;
    }
}
