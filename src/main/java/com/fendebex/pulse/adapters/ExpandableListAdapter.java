/*
 * Drives a six-group expandable list that edits the first section of one song: its name, tempo,
 * time signature, per-beat accents and a single subdivision value. The constructor loads these
 * into working fields, either from the given song or from a new 4/4, 120 bpm default, and reports
 * them to the listener straight away. Each group's header view and its one child view are inflated
 * on first request and cached in fields. The pickers and accent controls in the child views write
 * into the working fields and push the whole state to the listener after every change. resetSong
 * replaces the state and drops the cached tempo, time signature, accent and subdivision views, and
 * getSong copies the state back into the song's first section.
 */
package com.fendebex.pulse.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.fendebex.pulse.R;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.views.AccentItemsGroup;
import com.fendebex.pulse.views.AccentsTextView;
import com.fendebex.pulse.views.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * The groups in order are separator, title, tempo, time signature, accents and subdivision. Group
 * 0's child is an empty layout, and group 1 has no child layout of its own, so its child is the
 * passed convertView.
 */
public class ExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private int bpm = 120;
    private int numerator = 4;
    private int denominator = 4;
    private int subdivision = 1;
    /**
     * Letters shown for subdivision values. A value v is displayed as subs[v - 1], so 1 shows "b"
     * and 3 shows "d". The header draws them in mTypeface.
     */
    private static final String[] subs = new String[]{"b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"};
    private String title = "";
    /**
     * Per-beat accent values, with one entry per beat once getAccents resizes the list to the
     * numerator. The default song uses 1 on the first beat and 0 elsewhere.
     */
    ArrayList<Integer> accents = new ArrayList<>();
    /**
     * Per-beat subdivision values. setSubdivision writes the same value into every entry, so they
     * only differ if the loaded song already had differing values.
     */
    ArrayList<Integer> subdivisions = new ArrayList<>();
    Typeface mTypeface;

    private Activity context;
    ParseSong song;

    /**
     * The listener must also be a support Fragment, because it is cast to reach the Activity used
     * for inflating; any other listener throws ClassCastException. Both listener callbacks fire
     * before the constructor returns, so the fragment must be ready to receive them.
     */
    public ExpandableListAdapter(SongDetalisListener fragment, ParseSong song, Typeface typeface) {
        this.context = ((Fragment) fragment).getActivity();
        mListener = fragment;
        mTypeface = typeface;
        if (song != null) {
            this.song = song;
        } else {
            this.song = new ParseSong();
            this.song.setName("");

            // The default section is 4/4 at 120 bpm, with accents [1, 0, 0, 0] and subdivisions
            // [1, 1, 1, 1].
            ParseSection section = new ParseSection();
            section.setBpm(120);
            section.setNumerator(4);
            section.setDenominator(4);
            ArrayList<Integer> accents = new ArrayList<>();
            ArrayList<Integer> subdivisions = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                accents.add(0);
                subdivisions.add(1);
            }
            accents.set(0, 1);
            section.setAccents(accents);
            section.setSubdivisions(subdivisions);

            ArrayList<ParseSection> sections = new ArrayList<>();
            sections.add(section);

            this.song.setSections(sections);
        }

        // Only section 0 is read and edited. The song needs at least one section and a non-empty
        // subdivisions list, or these reads throw.
        this.accents = this.song.getSections().get(0).getAccents();
        this.subdivisions = this.song.getSections().get(0).getSubdivisions();
        this.bpm = this.song.getSections().get(0).getBpm();
        this.numerator = this.song.getSections().get(0).getNumerator();
        this.denominator = this.song.getSections().get(0).getDenominator();
        // The single subdivision value comes from the first beat; for example, subdivisions [3, 3,
        // 3] give 3, which is shown as "d".
        this.subdivision = this.song.getSections().get(0).getSubdivisions().get(0);
        mListener.onDetailsChanged(numerator, denominator, bpm, accents, subs[subdivision - 1]);
        mListener.onNameChanged(this.song.getName());
    }

    public interface SongDetalisListener {
        void onDetailsChanged(int numerator, int denominator, int bpm, ArrayList<Integer> accents, String subdivision);

        void onNameChanged(String name);
    }

    private ExpandableListAdapter.SongDetalisListener mListener;

    /**
     * The lists are kept as passed, and subdivision is reset to 1 whatever the passed list holds.
     * Nulling the cached tempo, time signature, accent and subdivision views makes the next
     * getGroupView and getRealChildView calls inflate them again with the new values, which
     * notifyDataSetChanged asks for. The separator and title views are kept.
     */
    public void resetSong(int numerator, int denominator, int bpm, ArrayList<Integer> accents, ArrayList<Integer> subdivisons) {
        this.numerator = numerator;
        this.denominator = denominator;
        this.bpm = bpm;
        this.accents = accents;
        this.subdivisions = subdivisons;
        subdivision = 1;
        bpmContentView = null;
        bpmHeaderView = null;
        timeSignatureContentView = null;
        timeSignatureHeaderView = null;
        accentContentView = null;
        accentHeaderView = null;

        subDivisionContentView = null;
        subDivisionHeaderView = null;
        notifyDataSetChanged();
        mListener.onDetailsChanged(numerator, denominator, bpm, accents, subs[subdivision - 1]);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = this.context.getLayoutInflater();
        switch (groupPosition) {
            case 0:
                convertView = infalInflater.inflate(R.layout.view_empty, null);
                break;
            case 2:
                if (bpmContentView == null) {
                    bpmContentView = infalInflater.inflate(R.layout.view_bpm_content, null);
                    MaterialNumberPicker bpmPicker = (MaterialNumberPicker) bpmContentView.findViewById(R.id.bpmPicker);
                    // A fully transparent background, so the row's own background shows through.
                    bpmPicker.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    // Tempo runs from 20 to 400, and with wrapping off the wheel stops at both
                    // ends.
                    bpmPicker.setMinValue(20);
                    bpmPicker.setMaxValue(400);
                    bpmPicker.setValue(bpm);
                    bpmPicker.setWrapSelectorWheel(false);

                    bpmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            bpm = newVal;
                            // bpmTextView is created with the tempo header in getGroupView, so
                            // that header must have been built before the picker changes.
                            bpmTextView.setText(String.valueOf(bpm));
                            mListener.onDetailsChanged(numerator, denominator, bpm, accents, subs[subdivision - 1]);
                        }
                    });
                }
                convertView = bpmContentView;
                break;
            case 3:
                if (timeSignatureContentView == null) {
                    timeSignatureContentView = infalInflater.inflate(R.layout.view_time_signature_content, null);
                    MaterialNumberPicker numeratorPicker = (MaterialNumberPicker) timeSignatureContentView.findViewById(R.id.numeratorPicker);
                    numeratorPicker.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    numeratorPicker.setMaxValue(16);
                    numeratorPicker.setMinValue(1);
                    numeratorPicker.setValue(numerator);
                    numeratorPicker.setWrapSelectorWheel(false);

                    NumberPicker.OnValueChangeListener onValueChangeListener =
                            new NumberPicker.OnValueChangeListener() {
                                @Override
                                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                    // Besides the header text, the accent group's beat count and
                                    // the accent header's numerator follow the new value; for
                                    // example, going from 4 to 7 shows 7 beats. The accents list
                                    // itself is only resized later by getAccents.
                                    numerator = newVal;
                                    timeSignatureTextView.setText("" + numerator + "/" + denominator);
                                    if (accentsGroup != null) {
                                        accentsGroup.setMaxCount(numerator);
                                    }

                                    if (accentsTextView != null) {
                                        accentsTextView.setNumerator(numerator);
                                    }

                                    mListener.onDetailsChanged(numerator, denominator, bpm, accents, subs[subdivision - 1]);
                                }
                            };
                    numeratorPicker.setOnValueChangedListener(onValueChangeListener);


                    NumberPicker denominatorPicker = (NumberPicker) timeSignatureContentView.findViewById(R.id.denominatorPicker);
                    denominatorPicker.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    denominatorPicker.setMaxValue(16);
                    denominatorPicker.setMinValue(1);
                    // Any denominator from 1 to 16 can be picked, not only powers of two.
                    denominatorPicker.setValue(denominator);
                    denominatorPicker.setWrapSelectorWheel(false);
                    NumberPicker.OnValueChangeListener onValueChangeListener1 =
                            new NumberPicker.OnValueChangeListener() {
                                @Override
                                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                    // A denominator change updates only the header text and the
                                    // listener; accents are left as they are.
                                    denominator = newVal;
                                    timeSignatureTextView.setText("" + numerator + "/" + denominator);
                                    mListener.onDetailsChanged(numerator, denominator, bpm, accents, subs[subdivision - 1]);

                                }
                            };
                    denominatorPicker.setOnValueChangedListener(onValueChangeListener1);
                }
                convertView = timeSignatureContentView;
                break;
            case 4:
                if (accentContentView == null) {
                    accentContentView = infalInflater.inflate(R.layout.view_accents_content, null);
                    // The accent group is given the numerator as its beat count and the current
                    // accents list.
                    accentsGroup = (AccentItemsGroup) accentContentView.findViewById(R.id.accentsView);
                    accentsGroup.setMaxCount(numerator);
                    accentsGroup.setAccents(accents);
                    accentsGroup.setAccentGroupListener(new AccentItemsGroup.AccentGroupListener() {
                        // A change is stored and reported only when the accent header's view
                        // exists and the beat index fits the list; otherwise nothing is saved.
                        @Override
                        public void onAccentChange(int beat, int accent) {
                            //checking if accentsTextView is initialized
                            if (accentsTextView != null) {
                                //change text of accent on the given beat
                                accentsTextView.changeAccentOnBeat(beat, accent);
                                //save accent to accent array
                                if (getAccents().size() > beat) {
                                    // The list is first padded or trimmed to the numerator, so
                                    // every beat shown can be stored and reported.
                                    accents.set(beat, accent);
                                    mListener.onDetailsChanged(numerator, denominator, bpm, accents, subs[subdivision - 1]);
                                }
                            }
                        }
                    });
                }
                convertView = accentContentView;
                break;
            case 5:
                if (subDivisionContentView == null) {
                    subDivisionContentView = infalInflater.inflate(R.layout.view_subdivisions_content, null);
                    MaterialNumberPicker subdivisionPicker = (MaterialNumberPicker) subDivisionContentView.findViewById(R.id.subdivisionPicker);
                    subdivisionPicker.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    // Values 1 to 13 are mapped by setDisplayedValues to the first 13 letters of
                    // subs.
                    subdivisionPicker.setMaxValue(13);
                    subdivisionPicker.setMinValue(1);
                    subdivisionPicker.setDisplayedValues(subs);
                    subdivisionPicker.setValue(subdivision);
                    subdivisionPicker.setWrapSelectorWheel(false);

                    subdivisionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // For example, picking 4 sets every subdivisions entry to 4, and the
                            // header shows "e".
                            setSubdivision(newVal);
                            subdivision = newVal;
                            mListener.onDetailsChanged(numerator, denominator, bpm, accents, subs[subdivision - 1]);
                        }
                    });


                }
                convertView = subDivisionContentView;
                break;
        }
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (groupPosition) {
            case 0:
                if (separatorView == null) {
                    separatorView = inflater.inflate(R.layout.row_separator_for_new_song, null);
                }
                convertView = separatorView;
                break;
            case 1:
                if (titleHeaderView == null) {
                    titleHeaderView = inflater.inflate(R.layout.view_song_title_header, null);
                    titleEdit = (EditText) titleHeaderView.findViewById(R.id.titleEditView);
                    // The title starts from the song name. Every keystroke sends the full
                    // untrimmed text to onNameChanged, while getSong stores a trimmed copy.
                    titleEdit.setText(song.getName());
                    titleEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            mListener.onNameChanged(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
                convertView = titleHeaderView;

                break;
            case 2:
                if (bpmHeaderView == null) {
                    bpmHeaderView = inflater.inflate(R.layout.view_bpm_header, null);
                    bpmTextView = (TextView) bpmHeaderView.findViewById(R.id.bpmTextView);
                    bpmTextView.setText(String.valueOf(bpm));
                }
                convertView = bpmHeaderView;
                break;
            case 3:
                if (timeSignatureHeaderView == null) {
                    timeSignatureHeaderView = inflater.inflate(R.layout.view_time_signature_header, null);
                    timeSignatureTextView = (TextView) timeSignatureHeaderView.findViewById(R.id.timeSignatureView);
                    // For example, a numerator of 7 and a denominator of 8 show "7/8".
                    timeSignatureTextView.setText(numerator + "/" + denominator);
                }
                convertView = timeSignatureHeaderView;
                break;
            case 4:
                if (accentHeaderView == null) {
                    accentHeaderView = inflater.inflate(R.layout.view_accents_header, null);
                    accentsTextView = (AccentsTextView) accentHeaderView.findViewById(R.id.accentsTextView);
                    accentsTextView.setAccents(accents);
                }
                convertView = accentHeaderView;
                break;
            case 5:
                if (subDivisionHeaderView == null) {
                    subDivisionHeaderView = inflater.inflate(R.layout.view_subdivisions_header, null);
                    subDivisionDisplayView = (TextView) subDivisionHeaderView.findViewById(R.id.subdivisionView);
                    subDivisionDisplayView.setTypeface(mTypeface);
                    // Shows the letter for the current subdivision, which is "b" after resetSong.
                    subDivisionDisplayView.setText(subs[subdivision - 1]);
                }
                convertView = subDivisionHeaderView;
                break;
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Every group has exactly one child.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups and children carry no data objects; all content lives in the adapter's fields.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Six groups, matching the cases 0 to 5 in both view methods.
        return 6;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions and the set of groups never changes, so the ids stay stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // views
    View separatorView;
    View titleHeaderView;
    EditText titleEdit;

    /**
     * A null view field means the next view call inflates and wires that view again; a set field
     * is reused.
     */
    View bpmHeaderView;
    TextView bpmTextView;
    View bpmContentView;

    View timeSignatureHeaderView;
    TextView timeSignatureTextView;
    View timeSignatureContentView;

    View accentHeaderView;
    View accentContentView;
    AccentsTextView accentsTextView;
    AccentItemsGroup accentsGroup;

    View subDivisionHeaderView;
    TextView subDivisionDisplayView;
    View subDivisionContentView;

    /**
     * Both branches write newVal into every entry. The header text is updated only if the
     * subdivision header has already been built.
     */
    private void setSubdivision(int newVal) {
        if (subDivisionDisplayView != null) {
            subDivisionDisplayView.setText(subs[newVal - 1]);
            for (int i = 0; i < subdivisions.size(); i++) {
                subdivisions.set(i, newVal);
            }
        } else {
            for (int i = 0; i < subdivisions.size(); i++) {
                subdivisions.set(i, newVal);
            }
        }
    }

    /**
     * Resizes the list in place to the numerator and returns that same list. Missing beats are
     * padded with 0 and extra beats are removed from the end; for example, [1, 0, 0, 0] becomes
     * [1, 0, 0, 0, 0, 0] for a numerator of 6 and [1, 0, 0] for a numerator of 3.
     */
    private ArrayList<Integer> getAccents() {
        if (numerator > accents.size()) {
            for (int i = accents.size(); i < numerator; i++) {
                accents.add(i, 0);
            }
        } else if (numerator < accents.size()) {
            int k = 0;
            for (int i = accents.size() - 1; i > numerator - 1; i--) {
                accents.remove(i);
                k++;
            }
        }
        return accents;
    }

    /**
     * Resizes the subdivisions list in place to the numerator like getAccents; new beats get the
     * current subdivision.
     */
    private ArrayList<Integer> getSubdivisions() {
        if (numerator > subdivisions.size()) {
            for (int i = subdivisions.size(); i < numerator; i++) {
                subdivisions.add(i, subdivision);
            }
        } else if (numerator < subdivisions.size()) {
            int k = 0;
            for (int i = subdivisions.size() - 1; i > numerator - 1; i--) {
                subdivisions.remove(i);
                k++;
            }
        }
        return subdivisions;
    }

    /**
     * Requires the title header to have been built, because titleEdit is only set there; otherwise
     * this throws NullPointerException. It mutates and returns the same song object, with the
     * accents and subdivisions resized to the numerator first.
     */
    public ParseSong getSong() {
        song.setName(titleEdit.getText().toString().trim());
        song.getSections().get(0).setBpm(bpm);
        song.getSections().get(0).setAccents(getAccents());
        song.getSections().get(0).setNumerator(numerator);
        song.getSections().get(0).setDenominator(denominator);
        // New beats get the current subdivision; for example, with a numerator of 5 and a
        // subdivision of 2, [2, 2, 2, 2] becomes [2, 2, 2, 2, 2].
        song.getSections().get(0).setSubdivisions(getSubdivisions());
        return song;
    }

}
