/*
 * Feeds a RecyclerView where songs are ticked for a setlist. Position 0 shows the setlist's name,
 * image and song count, the songs follow grouped under first-letter headers, and a separator
 * closes the list. rows holds Header and ParseSong objects, shown at adapter position index + 1
 * because of the setlist header. The list is built once in the constructor. Ticked songs collect
 * in addedSongs, and each toggle and row click is reported through AdapterListener.
 */
package com.fendebex.pulse.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.SongComperator;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class AllSongsPickerForSetlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int SEPARATOR_TYPE = 2;
    /**
     * Used only for position 0.
     */
    private static final int SETLIST_HEADER_TYPE = 3;

    ArrayList<Object> rows = new ArrayList<>();
    Typeface noteTypeface;
    Typeface accentTypeface;

    private ParseSetlist setlist;

    private AdapterListener mAdapterListener;
    /**
     * Maps a subdivision index to a letter drawn in noteTypeface; valid indexes are 0 to 14.
     */
    private final String[] subs = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"};
    /**
     * One uppercased first letter per song, filled by the constructor.
     */
    ArrayList<Character> charList = new ArrayList<>();

    private ArrayList<ParseSong> addedSongs = new ArrayList<>();

    /**
     * Setlist image decoded once in the constructor; it stays null when there is no setlist or no
     * image data.
     */
    Bitmap bitmap;

    /**
     * Sorts the caller's list in place and loads both typefaces from the listener's assets, so the
     * listener must be a support Fragment with a context. It then decodes the setlist image and
     * builds rows, adding a header wherever the uppercased first letter changes from the previous
     * song's. Example: Abba, Beat, Bolt gives [A, Abba, B, Beat, Bolt]. Null or empty songs leave
     * rows empty, so only the setlist header and the separator show.
     */
    public AllSongsPickerForSetlistAdapter(AdapterListener adapterListener, ParseSetlist setlist, ArrayList<ParseSong> songs) {
        if (songs != null) {
            Collections.sort(songs, new SongComperator());
        }
        mAdapterListener = adapterListener;
        noteTypeface = Typeface.createFromAsset(((Fragment) adapterListener).getContext().getAssets(), "noteFont.ttf");
        accentTypeface = Typeface.createFromAsset(((Fragment) adapterListener).getContext().getAssets(), "accentfont.ttf");

        if (setlist != null) {
            this.setlist = setlist;
            byte[] imageData = setlist.getImageData();
            if (imageData != null)
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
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
        RecyclerView.ViewHolder holder = null;

        // The setlist header has its own layout; its name, count and image are filled in during
        // binding.
        if (viewType == SETLIST_HEADER_TYPE) {
            View header = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_song_picker_for_setlist_header, viewGroup, false);
            return new SetlistHeaderHolder(header, setlist != null ? setlist.getName() : null,
                    setlist != null ? setlist.getSongs().size() : 0);
        } else if (viewType == ROW_TYPE) {
            View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_all_song, viewGroup, false);
            holder = new AllSongsPickerForSetlistAdapter.SongViewHolder(row);
        } else if (viewType == HEADER_TYPE) {
            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_letter_header, viewGroup, false);
            holder = new AllSongsPickerForSetlistAdapter.LetterViewHolder(header);
        } else if (viewType == SEPARATOR_TYPE) {
            View separator = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_separator, viewGroup, false);
            holder = new SeparatorViewHolder(separator);
        }
        // Stays null only for a type that no branch matches; getItemViewType returns just these
        // four types.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SetlistHeaderHolder) {
            SetlistHeaderHolder holder = (SetlistHeaderHolder) viewHolder;
            // Without a decoded bitmap, the image view keeps whatever the layout or a recycled
            // holder left in it.
            if (bitmap != null)
                holder.imageView.setImageBitmap(bitmap);
            if (setlist != null) {
                holder.nameView.setText(setlist.getName());
                int numberOfSongs = setlist.getSongs().size();
                // Picks the plural form of R.plurals.rhythms for the count and formats the count
                // into it; the listener is cast to Fragment again to reach resources.
                String numberOfSongsText = ((Fragment) mAdapterListener).getResources().getQuantityString(R.plurals.rhythms, numberOfSongs, numberOfSongs);
                holder.numberView.setText(numberOfSongsText);

            }
        } else if (viewHolder instanceof SongViewHolder) {
            final SongViewHolder songHolder = (SongViewHolder) viewHolder;
            // The rows index is position - 1 because position 0 is the setlist header.
            final ParseSong song = (ParseSong) rows.get(position - 1);
            try {
                songHolder.songNameView.setText(song.getName());
                ParseSection section = song.getSections().get(0);

                // Only the first section is summarised. With bpm 90, 3/4, subdivision 0 and
                // accents [2], the text is "90 | 3/4 | a | 2 ", with the note font on 11 to 12 and
                // the accent font on 15 to 17.
                String s1 = section.getBpm() + " | " + section.getNumerator() + "/" + section.getDenominator() + " | ";
                String s2 = String.valueOf(subs[section.getSubdivisions().get(0)]);
                String s3 = " | ";
                String s4 = "";
                for (int i = 0; i < section.getAccents().size(); i++) {
                    s4 += String.valueOf(section.getAccents().get(i)) + " ";
                }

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

            // Detach the previous listener before setChecked, so restoring a recycled holder's
            // state does not toggle another song in addedSongs.
            songHolder.addCheckBox.setOnCheckedChangeListener(null);
            songHolder.addCheckBox.setChecked(addedSongs.contains(song));
            songHolder.addCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the song again at the bound rows index and reports the new selection
                    // size after each toggle.
                    if (isChecked)
                        addedSongs.add((ParseSong) rows.get(position - 1));
                    else
                        addedSongs.remove(rows.get(position - 1));
                    mAdapterListener.onSelectionChanged(addedSongs.size());
                }
            });

            songHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the rows index, not the adapter position.
                    mAdapterListener.onRowClicked(song, position - 1);
                }
            });

        } else if (viewHolder instanceof LetterViewHolder) {
            LetterViewHolder holder = (LetterViewHolder) viewHolder;
            Header letter = (Header) rows.get(position - 1);
            holder.letterView.setText(letter.getHeaderChar());
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Unlike AllSongsListAdapter, position 0 here is the setlist header, and only the last
        // position is a separator.
        if (position == 0)
            return SETLIST_HEADER_TYPE;
        if (position == rows.size() + 1)
            return SEPARATOR_TYPE;
        return (rows.get(position - 1) instanceof Header) ? HEADER_TYPE : ROW_TYPE;
    }

    public ArrayList<ParseSong> getAddedSongs() {
        return addedSongs;
    }

    @Override
    public int getItemCount() {
        // rows plus the setlist header and the closing separator.
        return rows.size() + 2;
    }

    /**
     * Implemented by the Fragment passed to the constructor; only row clicks and selection changes
     * are reported.
     */
    public interface AdapterListener {
        void onRowClicked(Object object, int position);

        void onSelectionChanged(int size);
    }

    /**
     * Marks the start of a letter group in rows.
     */
    private class Header {

        char headerChar;

        Header(char headerChar) {
            this.headerChar = headerChar;
        }

        /**
         * Returns the letter uppercased as a one-character String for the header view.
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
         * The checkbox is always shown, while the more button is hidden and disabled.
         */
        SongViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.songNameView);
            detailsView = (TextView) itemView.findViewById(R.id.detailsView);
            addCheckBox = (CheckBox) itemView.findViewById(R.id.addCheckBox);
            moreButton = (ImageView) itemView.findViewById(R.id.moreButton);
            addCheckBox.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            moreButton.setEnabled(false);
            item = itemView;
        }

        /**
         * Called through ItemTouchHelperViewHolder: the background turns black while selected and
         * is reset to color 0 afterwards.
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

    public static class SetlistHeaderHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numberView;
        CircleImageView imageView;

        /**
         * Looks up the name, count and circular image views that onBindViewHolder fills.
         */
        SetlistHeaderHolder(View itemView, String name, int numberOfSongs) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            numberView = (TextView) itemView.findViewById(R.id.numberView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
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
