/*
 * Shows songs in alphabetical groups under letter headers, with one separator row at the top and
 * one at the bottom. The constructor sorts the songs and flattens them into rows, a list of Header
 * and ParseSong objects, starting a new header whenever the upper-cased first character changes.
 * Adapter positions sit one ahead of rows indices because position 0 and position rows.size()+1
 * are separators. A bound song row shows a details line of tempo, meter, subdivision letter and
 * accents, drawn in two asset typefaces, and a tap sends the song and its rows index to
 * AdapterListener.
 */
package com.fendebex.pulse.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.SongComperator;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;

public class SongPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int HEADER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int SEPARATOR_TYPE = 2;
    private AdapterListener mAdapterListener;
    /**
     * Entry i of rows appears at adapter position i + 1.
     */
    ArrayList<Object> rows = new ArrayList<Object>();
    /**
     * Indexed by a section's first subdivision value; the chosen letter is drawn in noteTypeface.
     */
    private final String[] subs = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"};
    /**
     * Holds one upper-cased first character per song (headers are not counted), in sorted order.
     */
    ArrayList<Character> charList = new ArrayList<Character>();
    Typeface noteTypeface;
    Typeface accentTypeface;

    public SongPickerAdapter(AdapterListener listener, ArrayList<ParseSong> songs) {

        // Sorts the caller's list in place. Grouping depends on this order: songs sharing a first
        // letter get a single header only if they end up next to each other.
        Collections.sort(songs, new SongComperator());


        mAdapterListener = listener;
        // The listener must also be a Fragment, because its context supplies the font assets.
        noteTypeface = Typeface.createFromAsset(((Fragment) listener).getContext().getAssets(), "noteFont.ttf");
        accentTypeface = Typeface.createFromAsset(((Fragment) listener).getContext().getAssets(), "accentfont.ttf");

        if(songs != null && songs.size() > 0) {

            // Each song name must be non-empty, or charAt(0) throws.
            char currentChar = songs.get(0).getName().toUpperCase().charAt(0);
            rows.add(new Header(currentChar));
            rows.add(songs.get(0));
            charList.add(currentChar);


            for (int i = 1; i < songs.size(); i++) {

                char newChar = songs.get(i).getName().toUpperCase().charAt(0);

                // Example: sorted names "abba", "Alpha", "Beat" upper-case to A, A, B, giving rows
                // [Header A, abba, Alpha, Header B, Beat].
                if (newChar != currentChar) {
                    rows.add(new Header(newChar));
                    currentChar = newChar;
                }

                rows.add(songs.get(i));
                charList.add(newChar);
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == ROW_TYPE) {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_all_song, viewGroup, false);
            viewHolder = new SongViewHolder(rowView);
        } else if (viewType == HEADER_TYPE) {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_letter_header, viewGroup, false);
            viewHolder = new LetterViewHolder(rowView);
        } else {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_separator, viewGroup, false);
            viewHolder = new SeparatorViewHolder(rowView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int myPosition) {

        if (viewHolder instanceof SongViewHolder) {

            SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
            // Converts the adapter position back to a rows index by skipping the top separator.
            final ParseSong song = (ParseSong)rows.get(myPosition - 1);

            try {
                songViewHolder.songNameView.setText(song.getName());

                ParseSection section = (ParseSection) song.getSections().get(0);

                // For 120 bpm in 3/4 this gives "120 | 3/4 | ".
                String bpm = section.getBpm() + " | " + section.getNumerator() + "/" + section.getDenominator() + " | ";

                // The first subdivision value indexes subs, so it must be between 0 and 14. Any
                // failure here, such as no sections or an out-of-range index, is caught below and
                // clears the details text.
                String subdivision = String.valueOf(subs[(Integer) section.getSubdivisions().get(0)]);
                String middle = " | ";
                String accents = "";

                // Each accent is followed by a space, so the accent text ends with a trailing
                // space.
                for (int i = 0; i < section.getAccents().size(); i++) {
                    accents += String.valueOf(section.getAccents().get(i)) + " ";
                }
                SpannableStringBuilder sBuilder = new SpannableStringBuilder(bpm + subdivision + middle + accents);
                // With bpm text "120 | 4/4 | " (12 chars) and a one-letter subdivision, the note
                // font covers chars 12 to 13. The accent font then starts at 12 + 1 + 3 = 16 and
                // runs to the end of the accents.
                sBuilder.setSpan(new CustomTypefaceSpan("", noteTypeface), bpm.length(), bpm.length() + subdivision.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sBuilder.setSpan(new CustomTypefaceSpan("", accentTypeface), bpm.length() + subdivision.length() + middle.length(), bpm.length() + subdivision.length() + middle.length() + accents.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                songViewHolder.detailsView.setText(sBuilder);
            } catch(Exception e) {
                songViewHolder.detailsView.setText("");
                System.out.println(e.getMessage());
                System.out.println(song.getName());

            }

            songViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the index into rows, not the adapter position.
                    mAdapterListener.onRowClicked(song, myPosition - 1);
                }
            });


        } else if (viewHolder instanceof LetterViewHolder) {

            LetterViewHolder letterViewHolder = (LetterViewHolder) viewHolder;
            Header row = (Header) rows.get(myPosition - 1);

            letterViewHolder.letterView.setText(row.getHeaderChar());

        }

    }

    @Override
    public int getItemViewType(int position) {

        // Example: with 5 rows the count is 7. Positions 0 and 6 are separators, and position 3
        // checks rows[2] to choose between header and song.
        return (position == 0 || position == rows.size() + 1) ? SEPARATOR_TYPE : (rows.get(position - 1) instanceof Header) ? HEADER_TYPE : ROW_TYPE;
    }

    @Override
    public int getItemCount() {
        // Adds the two separators, so an empty song list still shows 2 rows.
        return rows.size() + 2;
    }


    public interface AdapterListener {

        void onRowClicked(Object row, int position);

    }


    private class Header {

        char headerChar;

        Header(char character) {
            headerChar = character;
        }

        /**
         * Returns the stored character as a one-character upper-case String, ready for setText.
         */
        public String getHeaderChar() {
            return String.valueOf(headerChar).toUpperCase();
        }
    }


    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class LetterViewHolder extends RecyclerView.ViewHolder {

        TextView letterView;


        LetterViewHolder(View itemView) {
            super(itemView);

            letterView = (TextView) itemView.findViewById(R.id.letterView);

        }
    }

    /**
     * Gives drag-and-drop selection feedback: the row turns black while selected and goes back to
     * colour 0 (fully transparent) when cleared.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{

        TextView songNameView;
        TextView detailsView;
        View item;

        SongViewHolder(View itemView) {
            super(itemView);

            songNameView = (TextView) itemView.findViewById(R.id.songNameView);
            detailsView = (TextView) itemView.findViewById(R.id.detailsView);
            item = itemView;

        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);

        }
    }
}
