/*
 * Lists the songs of a loaded setlist with one selected row. The selected index is kept in step
 * with the setlist, and each change is reported to the SelectionListener. Selection moves by
 * tapping a row or through selectNext and selectPrevious, which also scroll the attached
 * RecyclerView; removeAt shifts it to stay within the list. saveChanges writes an edited bpm and
 * accents into the selected song's first section and pins the song locally before redrawing its
 * row. The listener must be a support Fragment, whose context and resources supply the note font
 * and the BPM label.
 */
package com.fendebex.pulse.adapters;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.fendebex.pulse.R;
import com.fendebex.pulse.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.Rhythm;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;

import java.util.ArrayList;

/**
 * Represents the list of songs selected from an existing setlist
 */

public class PresetSetlistAdapter extends RecyclerView.Adapter<PresetSetlistAdapter.SongViewHolder>{

    private final SelectionListener mListener;
    LoadedParseSetlist setlist;
    /**
     * Index of the selected song. It starts from the setlist's stored index, and every change is
     * copied back with setSelectedIndex.
     */
    private int selectedItem;

    RecyclerView mRecyclerView;

    /**
     * When opened from the add-song screen, the restored selection is reported at once so the
     * listener has a song before any tap. With a null setlist the list is empty and the selection
     * stays 0.
     */
    public  PresetSetlistAdapter(SelectionListener listener, LoadedParseSetlist setlist, boolean isFromAddSongActivity) {

        this.setlist = setlist;
        selectedItem = 0;
        mListener = listener;

        if (setlist != null) {
            selectedItem = setlist.getSelectedIndex();
            if (isFromAddSongActivity) {
                mListener.onSongSelected(setlist);

            }
        }

        noteTypeface = Typeface.createFromAsset(((android.support.v4.app.Fragment) mListener).getContext().getAssets(), "noteFont.ttf");
    }

    public ArrayList<ParseSong> getData() {
        return setlist.getSongs();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_loaded_song, viewGroup, false);

        // create a new view
        SongViewHolder songViewHolder  = new SongViewHolder(v);
        return songViewHolder;

    }

    @Override
    public void onBindViewHolder(final SongViewHolder songViewHolder, final int i) {


        // INVISIBLE rather than GONE hides the last row's separator while keeping its space in the
        // layout.
        if (i == setlist.getSongs().size() -1) {
            songViewHolder.separator.setVisibility(View.INVISIBLE);
        } else {
            songViewHolder.separator.setVisibility(View.VISIBLE);
        }

        // Selected state is set both ways on every bind because holders are reused.
        if (i == selectedItem) {
            songViewHolder.songNameView.setSelected(true);
            songViewHolder.detailsView.setSelected(true);
        } else {
            songViewHolder.songNameView.setSelected(false);
            songViewHolder.detailsView.setSelected(false);
        }


        // Any failure while loading or formatting is printed and swallowed. The details text is
        // then cleared so the reused holder shows nothing from a previous bind.
        try {
            ParseSong song = (ParseSong) setlist.getSongs().get(i);
            songViewHolder.songNameView.setText(song.getName());

            ParseSection section = (ParseSection) song.getSections().get(0);
            // The section is refreshed from the Parse local datastore before its fields are read;
            // a failure here lands in the catch below.
            section.fetchFromLocalDatastore();

            String sax = section.getNumerator() + "/" + section.getDenominator() + " ";
            String sec = String.valueOf(subs[(Integer) section.getSubdivisions().get(0)]);

            String end = " " + section.getBpm() + " " + ((Fragment) mListener).getResources().getString(R.string.METRONOME_BPM_LABEL);

            // Example: 3/4 with subdivision 0 gives "3/4 " followed by "a". The note typeface
            // spans characters 4 to 5, covering only that letter, and the bpm and label after it
            // keep the default font.
            SpannableStringBuilder sBuilder = new SpannableStringBuilder(sax + sec + end);

            sBuilder.setSpan(new CustomTypefaceSpan("", noteTypeface), sax.length(), sax.length() + sec.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


            songViewHolder.detailsView.setText(sBuilder);
        } catch (Exception e) {
            System.out.println("SOMETHING WENT WRONG" + e.getMessage());
            songViewHolder.detailsView.setText("");
        }
        // The click handler keeps the position from this bind. removeAt rebinds the rows after a
        // removal so they pick up their new positions.
        final int position = i;
        songViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old index is saved before it is overwritten so that both the old and the new
                // row are redrawn.
                int previous = selectedItem;
                selectedItem = position;
                setlist.setSelectedIndex(selectedItem);
                mListener.onSongSelected(setlist);
                notifyItemChanged(previous);
                notifyItemChanged(selectedItem);

            }
        });
    }

    /**
     * Maps subdivision values 0 to 14 to the character drawn in the note font.
     */
    private final String[] subs = {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"
    };

    public void removeAt (int position) {
        setlist.getSongs().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, setlist.getSongs().size());
        // Moves the selection down when a row above it was removed, or when it now runs past the
        // end. Example: with 3 selected, removing 1 gives 2; with 4 selected of five, removing 4
        // gives 3. Removing the selected row anywhere else keeps the index, which then points at
        // the next song.
        if (position < selectedItem || selectedItem >= setlist.getSongs().size()) {
            selectedItem = Math.max(0, selectedItem - 1);
            setlist.setSelectedIndex(selectedItem);
            notifyItemChanged(selectedItem);
        }
    }

    Typeface noteTypeface;

    public void saveChanges(Rhythm r) {

        // Captured before the asynchronous pin so the redrawn row is the edited one, even if the
        // selection moves meanwhile.
        final int selected = selectedItem;

        ArrayList<Integer> accs = ((ParseSection) setlist.getSelectedSong().getSections().get(0)).getAccents();

        // Copies the first numerator accents into the existing list, so that list must hold at
        // least numerator entries.
        for (int i =0; i < r.getNumerator(); i++) {

            accs.set(i, r.getAccents()[i]);
        }



        ((ParseSection) setlist.getSelectedSong().getSections().get(0)).setBpm(r.getBpm());
        ((ParseSection) setlist.getSelectedSong().getSections().get(0)).setAccents(accs);

        // Pins the song to the Parse local datastore in the background. Only a successful pin
        // redraws the row; a failure is printed.
        setlist.getSelectedSong().pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    notifyItemChanged(selected);
                } else {
                    System.out.println("exception " + e.getMessage());
                }

            }
        });

    }


    public void selectNext() {
        // Stops at the last song. The adapter must be attached so mRecyclerView is set for the
        // scroll.
        if (setlist!= null && selectedItem + 1 < setlist.getSongs().size()) {
            int previous = selectedItem;
            selectedItem += 1;
            notifyItemChanged(previous);
            notifyItemChanged(selectedItem);
            setlist.setSelectedIndex(selectedItem);
            mListener.onSongSelected(setlist);
            mRecyclerView.scrollToPosition(selectedItem);
        }

    }

    public void selectPrevious() {
        // Stops at index 0. The new selection is stored and reported before the list scrolls to
        // it.
        if (setlist != null && selectedItem -1 >= 0) {
            int previous = selectedItem;
            selectedItem -= 1;
            notifyItemChanged(previous);
            notifyItemChanged(selectedItem);
            setlist.setSelectedIndex(selectedItem);
            mListener.onSongSelected(setlist);
            mRecyclerView.scrollToPosition(selectedItem);


        }
    }

    public void insert(ParseSong parseSong) {
        setlist.getSongs().add(parseSong);
        // Appends and notifies the new last index; the selection is unchanged.
        notifyItemInserted(setlist.getSongs().size() - 1);
    }

    @Override
    public int getItemCount() {
        return setlist != null ?  setlist.getSongs().size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Scrolls so that a restored selection is visible when the list first attaches.
        mRecyclerView.scrollToPosition(selectedItem);
    }


    public static class SongViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        TextView songNameView;
        TextView detailsView;
        View separator;
        View item;

        SongViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.songNameView);
            detailsView= (TextView) itemView.findViewById(R.id.detailsView);
            separator =itemView.findViewById(R.id.separator);
            item = itemView;
        }

        @Override
        public void onItemSelected() {
            // Drag feedback: the row takes its solid color as background, and onItemClear resets
            // it to 0, a fully transparent color.
            itemView.setBackgroundColor(itemView.getSolidColor());
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);

        }



    }

    public interface SelectionListener {
        void onSongSelected(LoadedParseSetlist setlist);
    }

    public int getSelectionPosition(){return selectedItem;}


}
