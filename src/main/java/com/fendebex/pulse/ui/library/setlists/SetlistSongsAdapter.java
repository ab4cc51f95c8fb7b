/*
 * Shows one setlist in a RecyclerView as a header row, a separator, one row per song and a closing
 * separator. Song i therefore sits at adapter position i + 2, and the list has songs.size() + 3
 * rows, or none when there is no setlist. The songs list comes from the Setlist and is edited in
 * place by inserts, removals and drag moves. onItemDropped writes the current order back to the
 * setlist and saves it. The header's details view is cached when bound, so later edits can refresh
 * the song count without rebinding, and row taps and menus go to the AdapterListener with song
 * indexes.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperAdapter;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.utilities.FontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UnknownFormatConversionException;

public class SetlistSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    public static final int HEADER_TYPE = 0;
    public static final int SONG_TYPE = 1;
    public static final int SEPARATOR_TYPE = 2;
    HashMap<Integer, Integer> positions = new HashMap<>();
    /**
     * Adapter position of a song tracked across drag moves, with -1 meaning none; onItemMove
     * shifts it when rows pass over it.
     */
    int preListeningSong = -1;
    RecyclerView recyclerView;
    /**
     * The header's details view, cached when the header is bound; it is null until then, which is
     * why each edit checks it before refreshing the count.
     */
    TextView countView;
    ImageView setlistImageView;
    /**
     * Set from the system theme in onAttachedToRecyclerView and used to pick the header
     * placeholder icon.
     */
    boolean lightTheme = false;
    ArrayList<Song> songs;
    Setlist setlist;
    Typeface noteTypeface;
    Typeface accentTypeface;
    /**
     * Song count as read at construction or in setSetlist; the constructor reads it before
     * unreadable songs are dropped.
     */
    int numberOfRhythms;
    /**
     * Also cast to Fragment in getDetailsText to reach resources, so the listener passed in must
     * be a Fragment.
     */
    private final AdapterListener mAdapterListener;

    /**
     * Re-reads the song list from the current setlist, falling back to an empty list when either
     * is null, and refreshes the count text.
     */
    public void updateSetlist() {
        if (setlist == null) {
            songs = new ArrayList<>();

            if (countView != null) {
                countView.setText(getDetailsText());
            }

            notifyDataSetChanged();
        } else {
            songs = setlist.getSongs();
            if (songs == null) {
                songs = new ArrayList<>();
            }

            if (countView != null) {
                countView.setText(getDetailsText());
            }

            // The song count may have changed, so every row is refreshed.
            notifyDataSetChanged();
        }
    }

    public void insert(Song song) {
        insert(song, songs.size());
    }

    public void insert(Song song, int position) {
        // Clamps the song index into 0..songs.size(), so a negative index inserts at the front and
        // a large one appends; for example, 9 with 4 songs becomes 4.
        position = Math.max(0, Math.min(position, songs.size()));

        songs.add(position, song);

        if (countView != null) {
            countView.setText(getDetailsText());
        }

        // Adapter positions are song indexes plus 2 for the header and first separator; rows from
        // the insert point to the last song are rebound so their contents match their new index.
        notifyItemInserted(position + 2);
        notifyItemRangeChanged(position + 2, songs.size() - position);
    }

    /**
     * Replaces the setlist and takes its song list, refreshing the count text; unlike setSetlist,
     * it leaves numberOfRhythms unchanged.
     */
    public void setSongs(Setlist setlist) {
        this.setlist = setlist;
        if (setlist == null) {
            songs = new ArrayList<>();
        } else {
            songs = setlist.getSongs();

            if (songs == null) {
                songs = new ArrayList<>();
            }
        }

        if (countView != null) {
            countView.setText(getDetailsText());
        }

        notifyDataSetChanged();
    }

    /**
     * position is a song index, not an adapter position; an index outside the list throws from
     * ArrayList.remove before any notification is sent.
     */
    public void removeAt(int position) {
        songs.remove(position);
        notifyItemRemoved(position + 2);
        // After removal, songs.size() - position rows from the old position onward are rebound;
        // for example, removing index 1 of 4 songs rebinds adapter positions 3 and 4.
        notifyItemRangeChanged(position + 2, songs.size() - position);

        if (countView != null) {
            countView.setText(getDetailsText());
        }
    }

    /**
     * Position arguments passed to the row callbacks are song indexes, already reduced by the two
     * leading rows.
     */
    public interface AdapterListener {
        void onRowClicked(Object obj, int position);

        void onRowLongClicked(Object obj, int position);

        void onHeaderMoreButtonClicked(View view, Setlist setlist);

        void onRowMoreButtonClicked(View view, Song song, int position);

        void onLoadInMetronomeButtonClicked();
    }

    /**
     * A non-null setlist is expected to return a song list here; only a null setlist falls back to
     * an empty list.
     */
    public SetlistSongsAdapter(AdapterListener adapterListener, Setlist setlist) {
        if (setlist != null) {
            songs = setlist.getSongs();
            numberOfRhythms = songs.size();

            this.setlist = setlist;
        } else {
            songs = new ArrayList<>();
        }

        mAdapterListener = adapterListener;

        // Drop songs whose data can't be read and save the cleaned setlist
        ArrayList<Integer> unreadableSongIndices = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            try {
                // getName is called only to see whether it fails: a song whose data can't be read
                // throws, and its index is collected.
                songs.get(i).getName();
            } catch (Exception e) {
                unreadableSongIndices.add(i);
            }
        }

        if (unreadableSongIndices.size() > 0) {
            // Removes from the highest index down, so earlier removals don't shift the indices
            // still to be removed. unreadableSongIndices can only be non-empty when setlist was
            // non-null, so the save below has a setlist.
            for (int j = unreadableSongIndices.size() - 1; j >= 0; j--) {
                // For example, unreadable indices [1, 3] remove index 3 first, then 1; the int
                // cast selects remove(int) rather than remove(Object).
                songs.remove((int) unreadableSongIndices.get(j));
            }
            setlist.setSongs(songs);
            setlist.pinInBackground();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Typefaces are reloaded for every created holder and kept in fields that song binding
        // reads.
        noteTypeface = FontUtils.INSTANCE.getNoteTypeface(parent.getContext());
        accentTypeface = FontUtils.INSTANCE.getAccentTypeface(parent.getContext());
        if (viewType == SONG_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_song_in_setlist, parent, false);
            return new SetlistViewHolder(view);
        } else if (viewType == HEADER_TYPE) {
            // Both branches inflate the same header layout; the header is filled in only at bind
            // time, when a setlist exists.
            if (setlist != null) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_setlist, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_setlist, parent, false);
                return new HeaderViewHolder(view);
            }
        } else if (viewType == SEPARATOR_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
            return new SeparatorViewHolder(view);
        }

        // getItemViewType returns only the three types above, so this is reached only for other
        // view types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SetlistViewHolder) {
            // Any exception while reading the song, its section or their fields clears the details
            // text, and the listeners below are not set in that pass; the name may already have
            // been set.
            try {
                SetlistViewHolder setlistViewHolder = (SetlistViewHolder) holder;
                // Adapter position minus 2 gives the song index; only the first section's tempo,
                // meter, first subdivision and accents are shown.
                setlistViewHolder.songNameView.setText(songs.get(position - 2).getName());
                SongSection section = songs.get(position - 2).getSections().get(0);
                // Refreshes the section from the local datastore before its fields are read.
                section.fetchFromLocalDatastore();
                String tempo = RhythmUtilities.getBpmAsPresentableString(section.getBpm()) + " | " + section.getNumerator() + "/" + section.getDenominator() + " | ";
                String note = com.fendebex.pulse.utilities.RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(section.getDenominator(), (Integer) section.getSubdivisions().get(0));
                StringBuilder accents = new StringBuilder();
                for (int i = 0; i < section.getAccents().size(); i++) {
                    accents.append(String.valueOf(section.getAccents().get(i)));
                    accents.append(" ");
                }
                SpannableStringBuilder spannableString = new SpannableStringBuilder(tempo + note + " | " + accents);
                // Span offsets follow the text layout tempo + note + " | " + accents: the note
                // font covers the note, and the accent font starts 3 characters later, past the "
                // | ". For example, a 12-character tempo and a 1-character note give a note span
                // of 12 to 13 and an accent span starting at 16.
                spannableString.setSpan(new CustomTypefaceSpan("", noteTypeface), tempo.length(), tempo.length() + note.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", accentTypeface), tempo.length() + note.length() + 3, tempo.length() + note.length() + 3 + accents.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                setlistViewHolder.detailsView.setText(spannableString);

                setlistViewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at click time, so a row moved after binding
                        // still reports the song now under it.
                        int position = setlistViewHolder.getLayoutPosition();
                        mAdapterListener.onRowClicked(songs.get(position - 2), position - 2);
                    }
                });
                setlistViewHolder.item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = setlistViewHolder.getLayoutPosition();
                        mAdapterListener.onRowLongClicked(songs.get(position - 2), position - 2);
                        return true;
                    }
                });
                setlistViewHolder.moreButton.setBackgroundColor(ContextCompat.getColor(setlistViewHolder.moreButton.getContext(), com.fendebex.commons.R.color.transparent));
                setlistViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the adapter position, whereas the row click and long click use the
                        // layout position.
                        int adapterPosition = setlistViewHolder.getAdapterPosition();
                        mAdapterListener.onRowMoreButtonClicked(setlistViewHolder.moreButton, songs.get(adapterPosition - 2), adapterPosition - 2);
                        v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.shape_more_btn_bg));
                    }
                });
            } catch (Exception e) {
                ((SetlistViewHolder) holder).detailsView.setText("");
            }

        } else if (holder instanceof HeaderViewHolder) {

            // The header is left unbound when there is no setlist; getItemCount then returns 0, so
            // no rows are shown anyway.
            if (setlist != null) {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.setlistNameView.setText(setlist.getName());
                headerViewHolder.detailsView.setText(getDetailsText());

                // Cached so that insert, removeAt, setSongs and updateSetlist can update the count
                // text directly.
                countView = headerViewHolder.detailsView;


                // recyclerView is set in onAttachedToRecyclerView, which must have run before the
                // header is bound.
                if (setlist.existCoverImage(recyclerView.getContext())) {
                    setlist.showCoverImage(recyclerView.getContext(), headerViewHolder.imageView);
                } else {
                    if (lightTheme) {
                        headerViewHolder.imageView.setImageResource(R.drawable.ic_setlist_light);
                    } else {
                        headerViewHolder.imageView.setImageResource(R.drawable.ic_setlist_dark);
                    }
                }

                // Keeps the header image view in a field after each header bind.
                setlistImageView = headerViewHolder.imageView;

                headerViewHolder.moreButton.setBackgroundColor(headerViewHolder.moreButton.getContext().getResources().getColor(com.fendebex.commons.R.color.transparent));
                headerViewHolder.moreButton.setOnClickListener(v -> {
                    mAdapterListener.onHeaderMoreButtonClicked(headerViewHolder.moreButton, setlist);
                    v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.shape_more_btn_bg));
                });
                headerViewHolder.loadInMetronomeButton.setOnClickListener(v -> {
                    if (mAdapterListener != null) {
                        mAdapterListener.onLoadInMetronomeButtonClicked();
                    }
                });
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView setlistNameView;
        TextView detailsView;
        ImageView imageView;
        ImageView moreButton;
        Button loadInMetronomeButton;

        HeaderViewHolder(View itemView) {
            super(itemView);

            setlistNameView = (TextView) itemView.findViewById(R.id.setlistNameView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            detailsView = (TextView) itemView.findViewById(R.id.setlistDetailsView);
            moreButton = (ImageView) itemView.findViewById(R.id.moreButton);
            loadInMetronomeButton = (Button) itemView.findViewById(R.id.loadInMetronomeButton);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            // Resets the header background to the theme's neutral100 colour when a drag or swipe
            // interaction ends.
            itemView.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(itemView.getContext(), com.fendebex.commons.R.attr.neutral100));
        }
    }

    public static class SetlistViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView songNameView;
        TextView detailsView;
        ImageView moreButton;
        View item;

        SetlistViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.songNameView);
            detailsView = (TextView) itemView.findViewById(R.id.detailsView);
            moreButton = (ImageView) itemView.findViewById(R.id.moreButton);
            item = itemView;
        }

        @Override
        public void onItemSelected() {
            int color = itemView.getSolidColor();
        }

        @Override
        public void onItemClear() {
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Layout is 0 for the header, 1 for a separator, 2..songs.size()+1 for songs and
        // songs.size()+2 for the closing separator; for example, with 3 songs, positions 2 to 4
        // are songs and 5 is a separator.
        if (position == 0) {
            return HEADER_TYPE;
        } else if (position == 1 || position == songs.size() + 2) {
            return SEPARATOR_TYPE;
        }
        return SONG_TYPE;
    }

    @Override
    public int getItemCount() {
        // Three fixed rows are added to the songs; with no setlist the list is empty, header
        // included.
        if (setlist != null) {
            return songs.size() + 3;
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The theme is sampled once on attach; header binding reads it for the placeholder icon.
        lightTheme = ColorsUtil.INSTANCE.isSystemLight(recyclerView.getContext());
    }

    @Override
    public void onItemDismiss(int position) {
        // Only song rows are removed, at list index position - 2; the header and separators are
        // put back.
        if (getItemViewType(position) != SONG_TYPE) {
            notifyItemChanged(position);
            return;
        }
        // Only the in-memory list changes here; onItemDropped is where the list is written back to
        // the setlist.
        songs.remove(position - 2);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemDropped() {
        // Writes the current order back to the setlist and pins it to the Parse local datastore in
        // the background; setlist must be non-null.
        setlist.setSongs(songs);
        setlist.pinInBackground();
    }

    public String getDetailsText() {
        String final_str = "";
        try {
            // Uses the plural resource with the song count as both quantity and format argument,
            // so 1 song picks the singular form. If formatting throws
            // UnknownFormatConversionException, it falls back to the count followed by a plain
            // label and logs a non-fatal issue.
            final_str = ((Fragment) mAdapterListener).getResources().getQuantityString(com.fendebex.commons.R.plurals.LIBRARY_RHYTHMS, songs.size(), songs.size());
        } catch (UnknownFormatConversionException nfe) {
            final_str = String.valueOf(songs.size()) + " " + ((Fragment) mAdapterListener).getResources().getString(com.fendebex.commons.R.string.LIBRARY_RHYTHMS_NO_NUMBER);
            SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals");
        }
        return final_str;
    }

    public void notifyCoverImageChanged() {
        // Rebinds only the header, which reloads the cover image.
        notifyItemChanged(0);
    }

    public ArrayList<Song> getSongs() {
        // Returns the list the adapter renders, so edits made through it reach the rows only after
        // a notify call.
        return songs;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Drops onto the header or either separator are ignored but still reported as handled, so
        // those rows never move.
        if (toPosition == 0 || toPosition == 1 || toPosition == songs.size() + 2) {
            return true;
        }

        // Each drag step swaps the two songs at the given adapter positions minus 2.
        Collections.swap(songs, fromPosition - 2, toPosition - 2);
        notifyItemMoved(fromPosition, toPosition);

        if (preListeningSong != -1) {
            // Keeps the tracked position pointing at the same row: a row dragged from after it to
            // at or before it pushes it down one (5 becomes 6), and the reverse pulls it up one.
            if (fromPosition > preListeningSong && toPosition <= preListeningSong) {
                preListeningSong++;
            } else if (fromPosition < preListeningSong && toPosition >= preListeningSong) {
                preListeningSong--;
            }
        }

        return true;
    }

    /**
     * Like setSongs, but also resets numberOfRhythms and leaves the cached count text as it is.
     */
    public void setSetlist(Setlist setlist) {
        this.setlist = setlist;
        if (setlist == null) {
            songs = new ArrayList<>();
            numberOfRhythms = 0;
        } else {
            songs = setlist.getSongs();
            if (songs == null) {
                songs = new ArrayList<>();
            }
            numberOfRhythms = songs.size();
        }
        this.notifyDataSetChanged();
    }
}
