/*
 * Feeds a RecyclerView with songs grouped under first-letter headers, with a separator view above
 * and below. The rows list holds Header and ParseSong objects in display order. Every adapter
 * position is its rows index plus one, because position 0 is the top separator; getItemViewType,
 * onBindViewHolder and the notify calls in removeAt, updateAt and insert all rely on that offset.
 * charList keeps one uppercase letter per song, duplicates included, so a letter's count tells
 * whether its header must be added or dropped. Ticked songs collect in addedSongs, and clicks,
 * selection counts and an emptied list are reported through AdapterListener.
 */
package com.fendebex.pulse.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.SongComperator;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;

public class AllSongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int SEPARATOR_TYPE = 2;

    /**
     * Headers and songs in display order, without the two separators; index i is shown at adapter
     * position i + 1.
     */
    ArrayList<Object> rows = new ArrayList<>();
    Typeface noteTypeface;
    Typeface accentTypeface;

    boolean addToSetlist = false;

    private AdapterListener mAdapterListener;
    /**
     * Maps a section's first subdivision index to one letter drawn in noteTypeface. Indexes 0 to
     * 14 are valid; a larger one throws inside onBindViewHolder's try and leaves the details text
     * empty.
     */
    private final String[] subs = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"};
    /**
     * One entry per song in rows, holding the uppercased first letter of its name. With songs
     * Abba, Alto, Beat it is [A, A, B], so removing one A still leaves the A header needed.
     */
    ArrayList<Character> charList = new ArrayList<>();

    /**
     * Songs whose checkbox is ticked; membership is tested through contains and remove, so it
     * follows ParseSong equality.
     */
    private ArrayList<ParseSong> addedSongs = new ArrayList<>();

    /**
     * Sorts the given list in place with SongComperator, so the caller's list is reordered, then
     * walks it once to build rows. The listener must be a support Fragment with a context, because
     * its assets supply both typefaces. A header is added whenever a song's uppercased first
     * letter differs from the previous song's, so a letter gets a single header only if the sort
     * keeps its songs adjacent. Every song needs a non-empty name for charAt(0). Example: Abba,
     * Alto, Beat gives rows [A, Abba, Alto, B, Beat] and charList [A, A, B].
     */
    public AllSongsListAdapter(AdapterListener adapterListener, ArrayList<ParseSong> songs, boolean addToSetlist) {
        if (songs != null) {
            Collections.sort(songs, new SongComperator());
        }
        mAdapterListener = adapterListener;
        this.addToSetlist = addToSetlist;
        noteTypeface = Typeface.createFromAsset(((Fragment)adapterListener).getContext().getAssets(), "noteFont.ttf");
        accentTypeface = Typeface.createFromAsset(((Fragment)adapterListener).getContext().getAssets(), "accentfont.ttf");
        // With null or empty songs, rows stays empty and only the two separators are shown.
        if (songs != null && songs.size() > 0) {
            char prevChar = songs.get(0).getName().toUpperCase().charAt(0);
            rows.add(new Header(prevChar));
            rows.add(songs.get(0));
            charList.add(prevChar);

            for (int i = 1; i < songs.size(); i++) {
                char currentChar = songs.get(i).getName().toUpperCase().charAt(0);

                if (currentChar != prevChar) {
                    rows.add(new Header(currentChar));
                    prevChar = currentChar;
                }
                rows.add(songs.get(i));
                charList.add(currentChar);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // Any type other than ROW_TYPE or HEADER_TYPE gets a separator view.
        if (viewType == ROW_TYPE) {
            View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_all_song, viewGroup, false);
            // addToSetlist decides whether the row shows the checkbox or the more button.
            return new AllSongsListAdapter.SongViewHolder(row, addToSetlist);
        } else if (viewType == HEADER_TYPE) {
            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_letter_header, viewGroup, false);
            return new AllSongsListAdapter.LetterViewHolder(header);
        } else {
            View separator = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_separator, viewGroup, false);
            return new SeparatorViewHolder(separator);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SongViewHolder) {
            SongViewHolder songHolder = (SongViewHolder) viewHolder;
            // The top separator shifts adapter positions by one, hence position - 1.
            final ParseSong song = (ParseSong) rows.get(position - 1);
            try {
                songHolder.songNameView.setText(song.getName());
                ParseSection section = song.getSections().get(0);

                // Only the first section is summarised. Any failure while building the text, such
                // as a song with no sections or a subdivision index past the end of subs, is
                // caught below and leaves the details empty.
                String s1 = section.getBpm() + " | " + section.getNumerator() + "/" + section.getDenominator() + " | ";
                String s2 = String.valueOf(subs[section.getSubdivisions().get(0)]);
                String s3 = " | ";
                String s4 = "";
                for (int i = 0; i < section.getAccents().size(); i++) {
                    s4 += String.valueOf(section.getAccents().get(i)) + " ";
                }

                // With bpm 120, 4/4, subdivision 2 and accents [1, 0], the text is "120 | 4/4 | c
                // | 1 0 ". s1 is 12 characters long, so the note font covers 12 to 13 and the
                // accent font covers 16 to 20, including the accent string's trailing space.
                Spannable spannable = new SpannableStringBuilder(s1 + s2 + s3 + s4);
                spannable.setSpan(new CustomTypefaceSpan("", noteTypeface), s1.length(),
                        s1.length() + s2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new CustomTypefaceSpan("", accentTypeface),
                        s1.length() + s2.length() + s3.length(),
                        s1.length() + s2.length() + s3.length() + s4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                songHolder.detailsView.setText(spannable);
            } catch (Exception e) {
                songHolder.detailsView.setText("");
                System.out.println(e.getMessage());
            }

            // Tapping the checkbox also reports onButtonClicked with the same arguments as the
            // more button, on top of the checked-change callback below.
            songHolder.addCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterListener.onButtonClicked(song, view, position - 1);
                }
            });

            // The holder may be recycled from another song. Detaching the old listener first stops
            // setChecked from adding or removing that previous song in addedSongs.
            songHolder.addCheckBox.setOnCheckedChangeListener(null);
            songHolder.addCheckBox.setChecked(addedSongs.contains(song));
            songHolder.addCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the song from rows at the position captured at bind time. The
                    // range-changed notifications in removeAt, updateAt and insert make shifted
                    // rows rebind, so that position is refreshed.
                    if (isChecked)
                        addedSongs.add((ParseSong) rows.get(position - 1));
                    else
                        addedSongs.remove(rows.get(position - 1));
                    // Reports the new number of selected songs after every toggle.
                    mAdapterListener.onSelectionChanged(addedSongs.size());
                }
            });

            songHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row and button callbacks pass the rows index, not the adapter position.
                    mAdapterListener.onRowClicked(song, position - 1);
                }
            });


            songHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterListener.onButtonClicked(song, v, position - 1);
                }
            });
        } else if (viewHolder instanceof LetterViewHolder) {
            LetterViewHolder holder = (LetterViewHolder) viewHolder;
            // Header rows use the same offset, and the letter is shown uppercased.
            Header letter = (Header) rows.get(position - 1);
            holder.letterView.setText(letter.getHeaderChar());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the first and the last positions are separators around the rows
        if (position == 0 || position == rows.size() + 1)
            return SEPARATOR_TYPE;
        // Every other position maps to rows index position - 1.
        return (rows.get(position - 1) instanceof Header) ? HEADER_TYPE : ROW_TYPE;

    }

    /**
     * Takes a rows index, not an adapter position, and it must point at a song. It drops one
     * charList entry for the song's letter; c is a Character, so remove(Object) runs rather than
     * remove(int). If no song with that letter remains, the song was alone in its group, so its
     * header sits at position - 1 and is removed too, and adapter positions position and position
     * + 1 are reported gone. Example: rows [A, Abba, B, Beat] with removeAt(3) leaves [A, Abba]
     * and removes adapter positions 3 and 4.
     */
    public void removeAt(int position) {
        Character c = ((ParseSong) rows.get(position)).getName().toUpperCase().charAt(0);
        charList.remove(c);
        rows.remove(position);
        if (!charList.contains(c)) {
            rows.remove(position - 1);
            notifyItemRangeRemoved(position, 2);
            // Later rows are rebound so their click listeners pick up the shifted positions.
            notifyItemRangeChanged(position, rows.size());
        } else {
            notifyItemRemoved(position + 1);
            notifyItemRangeChanged(position + 1, rows.size());
        }
        // Only the empty case is reported; onListEmpty is called with true and nothing else here.
        if (rows.size() == 0) {
            mAdapterListener.onListEmpty(true);
        }
    }


    /**
     * Refiles a song whose name may have changed; position is its current rows index. It scans
     * back to the owning header to find the letter the song was filed under, then removes that
     * letter's charList entry and removes the song by equality. It drops the header if the letter
     * has no songs left, and then lets insert place the song by its current name. The header index
     * h is still valid after the song is removed, because the song came after it.
     */
    public void updateAt(int position, ParseSong song) {
        int h = position - 1;
        while (!(rows.get(h) instanceof Header)) h--;
        Character c = ((Header) rows.get(h)).getHeaderChar().charAt(0);
        charList.remove(c);
        rows.remove(song);
        notifyItemRemoved(position + 1);
        if (!charList.contains(c)) {
            rows.remove(h);
            notifyItemRemoved(h + 1);
        }
        notifyItemRangeChanged(position + 1, rows.size());
        insert(song);
    }

    /**
     * Scans rows from the top and stops at the first song or header that the new name sorts
     * before, ignoring case, and inserts there. Against a one-letter header string, a name sorts
     * after its own letter's header: "Beat" against "B" is positive. So a song lands after its
     * letter's header, before a later letter's header or a larger name. If its letter has no songs
     * yet, a new header goes in first. Example: inserting Cow into [A, Abba, D, Dog] stops at
     * header D and gives [A, Abba, C, Cow, D, Dog].
     */
    public void insert(ParseSong song) {
        int i;
        //inserting in a controlled place
        for (i = 0; i < rows.size(); i++) {
            //searching for ParseSong
            if (rows.get(i) instanceof ParseSong) {
                //if this one's name is smaller than the next one
                if (song.getName().compareToIgnoreCase(((ParseSong) rows.get(i)).getName()) < 0) {
                    //if we already have song with such first letter
                    if (charList.contains(song.getName().toUpperCase().charAt(0))) {
                        rows.add(i, song);
                        notifyItemInserted(i + 1);
                        notifyItemRangeChanged(i + 1, rows.size());
                        charList.add(song.getName().toUpperCase().charAt(0));
                    } else {//charList don't have such first letter
                        // The header is built from the unconverted first character; getHeaderChar
                        // uppercases it when read.
                        rows.add(i, new Header(song.getName().charAt(0)));
                        rows.add(i + 1, song);
                        notifyItemInserted(i + 1);
                        notifyItemInserted(i + 2);
                        notifyItemRangeChanged(i + 1, rows.size());
                        charList.add(song.getName().toUpperCase().charAt(0));

                    }
                    return;
                }
            } else if (rows.get(i) instanceof Header) {
                //if this one's name is smaller than the next one
                if (song.getName().compareToIgnoreCase(((Header) rows.get(i)).getHeaderChar()) < 0) {
                    //if we already have song with such first letter
                    if (charList.contains(song.getName().toUpperCase().charAt(0))) {
                        rows.add(i, song);
                        notifyItemInserted(i + 1);
                        notifyItemRangeChanged(i + 1, rows.size());
                        charList.add(song.getName().toUpperCase().charAt(0));
                    } else {//charList don't have such first letter
                        rows.add(i, new Header(song.getName().charAt(0)));
                        rows.add(i + 1, song);
                        notifyItemInserted(i + 1);
                        notifyItemInserted(i + 2);
                        notifyItemRangeChanged(i + 1, rows.size());
                        charList.add(song.getName().toUpperCase().charAt(0));
                    }
                    return;
                }
            }
        }
        //if such song is not fit for any place (its name > all the others names)
        if (!charList.contains(song.getName().toUpperCase().charAt(0))) {
            charList.add(song.getName().toUpperCase().charAt(0));
            rows.add(new Header(song.getName().charAt(0)));
            rows.add(song);
            notifyItemInserted(rows.size() - 1);
            notifyItemInserted(rows.size());
        } else {
            charList.add(song.getName().toUpperCase().charAt(0));
            rows.add(i, song);
            notifyItemInserted(rows.size());
        }
    }

    /**
     * Returns the adapter's own selection list, so changes made by the caller show in the
     * checkboxes on the next bind.
     */
    public ArrayList<ParseSong> getAddedSongs() {
        return addedSongs;
    }

    @Override
    public int getItemCount() {
        // Two more than rows for the separators, so an empty list still shows 2 items.
        return rows.size() + 2;
    }

    /**
     * Implemented by the Fragment passed to the constructor, which is also cast to Fragment to
     * reach its assets.
     */
    public interface AdapterListener {
        void onButtonClicked(Object object, View view, int position);

        void onRowClicked(Object object, int position);

        void onSelectionChanged(int size);

        void onListEmpty(boolean empty);
    }

    /**
     * Marks the start of a letter group in rows and stores the character as given.
     */
    private class Header {

        char headerChar;

        Header(char headerChar) {
            this.headerChar = headerChar;
        }

        /**
         * Returns the letter uppercased as a one-character String, used both for display and for
         * insert's comparisons.
         */
        public String getHeaderChar() {
            return String.valueOf(headerChar).toUpperCase();
        }
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView songNameView;
        TextView detailsView;
        CheckBox addCheckBox;
        ImageView moreButton;
        View item;

        /**
         * Only one control is usable per row: the hidden one is made INVISIBLE, keeping its layout
         * space, and is disabled.
         */
        SongViewHolder(View itemView, boolean addToSetlist) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.songNameView);
            detailsView = (TextView) itemView.findViewById(R.id.detailsView);
            addCheckBox = (CheckBox) itemView.findViewById(R.id.addCheckBox);
            moreButton = (ImageView) itemView.findViewById(R.id.moreButton);
            if (addToSetlist) {
                addCheckBox.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
                moreButton.setEnabled(false);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                addCheckBox.setVisibility(View.INVISIBLE);
                addCheckBox.setEnabled(false);
            }
            item = itemView;
        }

        /**
         * Called through ItemTouchHelperViewHolder: the background turns black while selected and
         * is reset to color 0 (transparent) afterwards.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    public static class LetterViewHolder extends RecyclerView.ViewHolder {
        TextView letterView;

        LetterViewHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.letterView);
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
