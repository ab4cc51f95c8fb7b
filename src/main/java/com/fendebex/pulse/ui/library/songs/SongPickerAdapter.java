/*
 * Turns a list of songs into RecyclerView rows with a separator at the top and at the bottom, and
 * one data row between them for each item in rows. Adapter position p maps to rows[p-1], so type
 * lookup and binding both subtract one to skip the leading separator. A song row shows the name
 * and a styled one-line summary of the song's first section. Clicking a song row reports the song
 * and its index in rows to the AdapterListener. Items may be Song or Header objects, but setSongs
 * fills rows with songs only.
 */
package com.fendebex.pulse.ui.library.songs;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.utilities.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class SongPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the data items without the two separators; getItemViewType tells Song and Header items
     * apart by their class.
     */
    private ArrayList<Object> rows = new ArrayList<>();
    private AdapterListener mAdapterListener;

    private static final int HEADER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int SEPARATOR_TYPE = 2;
    /**
     * Both typefaces are fetched again in each onCreateViewHolder from the parent's context. A
     * holder is always created before it is bound, so they are set by the time onBindViewHolder
     * builds its spans.
     */
    private Typeface noteTypeface;
    private Typeface accentTypeface;

    public SongPickerAdapter(AdapterListener listener) {
        super();
        mAdapterListener = listener;
    }

    /**
     * Copies the given songs into rows, so later changes to the caller's list do not show until
     * the next call. It then redraws the whole list.
     */
    public void setSongs(List<Song> songs) {
        rows.clear();
        rows.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        noteTypeface = FontUtils.INSTANCE.getNoteTypeface(parent.getContext());
        accentTypeface = FontUtils.INSTANCE.getAccentTypeface(parent.getContext());
        // The type comes from getItemViewType. Any type other than row or header, which here means
        // a separator, gets the separator layout.
        if (viewType == ROW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_picker, parent, false);
            return new SongViewHolder((view));
        } else if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_letter_header, parent, false);
            return new LetterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
            return new SeparatorViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder vh = (SongViewHolder) holder;
            // Subtracts one to skip the top separator, so position 1 reads rows[0].
            Song song = (Song) rows.get(position-1);

            // Any failure, such as a song with no sections making get(0) throw, is swallowed. The
            // details view is then cleared.
            try {

                vh.songNameView.setText(song.getName());

                final SongSection section = song.getSections().get(0);
                final String bpmAsPresentableString = RhythmUtilities.getBpmAsPresentableString(section.getBpm());

                // Each accent value is followed by one space, so accents 2, 1, 1 give "2 1 1 "
                // with length 6.
                StringBuilder pattern = new StringBuilder();
                for (int i = 0; i < section.getAccents().size(); i++) {
                    pattern.append(String.valueOf(section.getAccents().get(i)));
                    pattern.append(" ");
                }

                // TV is the prefix before the accent pattern: the BPM text, then " |
                // numerator/denominator | ".
                String TV = bpmAsPresentableString
                        + " | " +
                        section.getNumerator() +
                        '/' +
                        section.getDenominator() +
                        " | ";
                // The note text comes from the denominator and the first subdivision.
                String belowNote = com.fendebex.pulse.utilities.RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(section.getDenominator(), section.getSubdivisions().get(0));
                String TV2 = TV + pattern + " | " + belowNote;

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(TV2);


                // The accent typeface covers exactly the pattern, which starts right after TV. If
                // TV is 16 characters long and the pattern is 6, the span runs from 16 to 22.
                stringBuilder.setSpan(new CustomTypefaceSpan("", accentTypeface),
                        TV.length(), TV.length()+pattern.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


                // The +3 skips the " | " between the pattern and the note text. In the example
                // above, the note span starts at 25 and ends at 25 plus belowNote's length.
                stringBuilder.setSpan(new CustomTypefaceSpan("", noteTypeface),
                        TV.length()+pattern.length()+3, TV.length()+pattern.length()+3+belowNote.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                vh.detailsView.setText(stringBuilder);
            }catch (Exception ex){
                vh.detailsView.setText("");
            }

            // The listener is set again on every bind because holders are reused. The position
            // captured here, minus one, is the song's index in rows.
            vh.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterListener.onRowClicked(song, position - 1);
                }
            });
        } else if (holder instanceof LetterViewHolder) {
            LetterViewHolder vh = (LetterViewHolder) holder;
            Header header = (Header) rows.get(position-1);
            vh.letterView.setText(header.getHeaderChar());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The first and last positions are separators. With 3 songs the count is 5, so positions 0
        // and 4 are separators and positions 1 to 3 read rows[0] to rows[2].
        if (position == 0 || position == rows.size() + 1)
            return SEPARATOR_TYPE;
        else {
            Object o = rows.get(position-1);
            if (o instanceof Header) {
                return HEADER_TYPE;
            } else {
                return ROW_TYPE;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra slots for the separators, so an empty list still shows two separator rows.
        return rows.size()+2;
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView songNameView, detailsView;
        View item;

        SongViewHolder(View view) {
            super(view);
            songNameView = (TextView) view.findViewById(R.id.songNameView);
            detailsView = (TextView) view.findViewById(R.id.detailsView);
            item = view;
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(0xFF000000);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(itemView.getContext(), com.fendebex.commons.R.attr.neutral200));
        }
    }

    public interface AdapterListener {
        void onRowClicked(Object object, int position);
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View view) {
            super(view);
        }
    }

    public static class LetterViewHolder extends RecyclerView.ViewHolder {

        TextView letterView;

        LetterViewHolder(View view) {
            super(view);
            letterView = (TextView) view.findViewById(R.id.letterView);
        }
    }

    private class Header {
        char headerChar = 0;

        Header(char headerChar) {
            this.headerChar = headerChar;
        }

        /**
         * Returns the stored character upper-cased as a one-character string.
         */
        public String getHeaderChar() {
            return String.valueOf(headerChar).toUpperCase();
        }
    }
}
