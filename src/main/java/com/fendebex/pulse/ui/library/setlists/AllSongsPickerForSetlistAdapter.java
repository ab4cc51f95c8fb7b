/*
 * Backs a RecyclerView in which the user ticks songs to add to a setlist. setSongs replaces the
 * shown rows, and one separator row always follows them. The ticked songs live in their own list,
 * which setSongs does not touch, so selections survive search filtering. Each song row shows its
 * name and a styled summary of its first section. Ticking the checkbox or tapping the row updates
 * the selection and reports the new count through AdapterListener, and getAddedSongs hands that
 * selection to the caller.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class AllSongsPickerForSetlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type ids returned by getItemViewType; any type other than SONG_TYPE inflates a
     * separator.
     */
    public static final int SONG_TYPE = 1;
    public static final int SEPARATOR_TYPE = 2;

    public interface AdapterListener {

        void onRowClicked(Object object, int index);

        void onSelectionChanged(int selectionCount);

    }

    /**
     * Rows currently shown, possibly a filtered subset; declared as Object, though setSongs only
     * adds Song instances.
     */
    private ArrayList<Object> songs = new ArrayList<>();
    /**
     * Ticked songs, kept apart from the shown rows; membership is tested with contains, so it
     * depends on Song equality.
     */
    private ArrayList<Song> addedSongs = new ArrayList<>();
    private AdapterListener mAdapterListener;
    boolean lightTheme = false;

    private static final int EXTRA_ITEM_NUMBER = 1;
    private Typeface accentTypeface;
    private Typeface noteTypeface;

    public AllSongsPickerForSetlistAdapter(AdapterListener listener) {
        mAdapterListener = listener;
    }

    /**
     * Copies the given songs into the adapter's own list, then redraws every row; the ticked list
     * is left as it is.
     */
    public void setSongs(List<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup parent,
        int viewType
    ) {
        // The typefaces are fetched again from the parent's context each time a holder is created;
        // onBindViewHolder reads them to build its spans.
        noteTypeface = FontUtils.INSTANCE.getNoteTypeface(parent.getContext());
        accentTypeface = FontUtils.INSTANCE.getAccentTypeface(parent.getContext());
        if (viewType == SONG_TYPE) {
            View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_all_song, parent, false);
            view.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(parent.getContext(),
                com.fendebex.commons.R.attr.neutral100));
            return new SongViewHolder(view);
        } else {
            View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_separator, parent, false);
            return new SeparatorViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(
        @NonNull RecyclerView.ViewHolder holder,
        int position
    ) {
        if (!(holder instanceof SongViewHolder)) {
            return;
        }
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        Song song = (Song) songs.get(position);
        try {
            songViewHolder.songNameView.setText(song.getName());
            // Only the first section's bpm, meter, subdivision and accents are shown. Any failure,
            // such as a song with no sections, clears the details text.
            SongSection sec = (SongSection) song.getSections().get(0);
            String accentStr;
            accentStr = "";
            //Append the bpm
            accentStr = accentStr + (RhythmUtilities
                .getBpmAsPresentableString(sec.getBpm())
                + " | ");
            accentStr = accentStr + (sec.getNumerator() + "/" + sec.getDenominator() + " | ");

            String tempResolution = com.fendebex.pulse.utilities.RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(
                sec.getDenominator(),
                (Integer) sec.getSubdivisions().get(0)
            );

            StringBuilder accentsBuilder = new StringBuilder();
            for (int index = 0; index < sec.getAccents().size(); index++) {
                accentsBuilder.append(sec.getAccents().get(index));
                accentsBuilder.append(" ");
            }
            // Builds text shaped like "120 | 4/4 | 2 1  | X", assuming a bpm string of "120" and a
            // resolution string X: the bpm and meter prefix, each accent followed by a space, a
            // three-character " | ", then the resolution.
            SpannableStringBuilder stringBuilder =
                new SpannableStringBuilder(accentStr + accentsBuilder + " | " + tempResolution);
            // The accents get the accent typeface; with the 12-character prefix "120 | 4/4 | " and
            // accents "2 1 " (4 characters), the span covers 12 to 16.
            stringBuilder.setSpan(
                new CustomTypefaceSpan("", accentTypeface),
                accentStr.length(),
                accentStr.length() + accentsBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );
            // The +3 skips the " | " between the accents and the resolution, so in that example
            // the note typeface covers 19 to 19 plus the resolution's length.
            stringBuilder.setSpan(
                new CustomTypefaceSpan("", noteTypeface),
                accentStr.length() + accentsBuilder.length() + 3,
                accentStr.length() + accentsBuilder.length() + 3 + tempResolution.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );
            songViewHolder.detailsView.setText(stringBuilder);
        } catch (Exception exception) {
            songViewHolder.detailsView.setText("");
        }
        // The checkbox is set on every bind because a recycled holder keeps the state of the row
        // it showed before.
        if (addedSongs.contains(songs.get(position))) {
            songViewHolder.addCheckBox.setChecked(true);
        } else {
            songViewHolder.addCheckBox.setChecked(false);
        }

        // The click has already toggled the box, so isChecked gives the new state; the song is
        // looked up by the position captured at bind time.
        songViewHolder.addCheckBox.setOnClickListener(view -> {
            if (songViewHolder.addCheckBox.isChecked()) {
                addedSongs.add((Song) songs.get(position));
            } else {
                addedSongs.remove(songs.get(position));
            }

            mAdapterListener.onSelectionChanged(addedSongs.size());
        });
        // A row tap reports the click, then performClick toggles the checkbox and runs its
        // listener above, so tapping the row and ticking the box update the selection the same
        // way.
        songViewHolder.item.setOnClickListener(view -> {
            mAdapterListener.onRowClicked(song, position);
            songViewHolder.addCheckBox.performClick();
        });
    }

    /**
     * Returns the adapter's own list rather than a copy, so later ticks show through it.
     */
    public ArrayList<Song> getAddedSongs() {
        return addedSongs;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the separator: with 3 songs the count is 4 and position 3 is
        // the separator; with no songs it is position 0.
        return position == getItemCount() - 1 ? SEPARATOR_TYPE : SONG_TYPE;
    }

    @Override
    public int getItemCount() {
        return this.songs.size() + EXTRA_ITEM_NUMBER;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        lightTheme = ColorsUtil.INSTANCE.isSystemLight(recyclerView.getContext());
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        TextView songNameView;
        TextView detailsView;
        CheckBox addCheckBox;
        ImageView moreButton;
        View item;

        SongViewHolder(View itemView) {
            super(itemView);
            songNameView = itemView.findViewById(R.id.songNameView);
            detailsView = itemView.findViewById(R.id.detailsView);
            addCheckBox = itemView.findViewById(R.id.addCheckBox);
            moreButton = itemView.findViewById(R.id.moreButton);

            // INVISIBLE hides the more button but keeps its space in the layout, and disabling it
            // stops clicks.
            addCheckBox.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            moreButton.setEnabled(false);

            item = itemView;
        }

        @Override
        public void onItemSelected() {
            // Black while a touch helper has the item picked up; onItemClear restores the
            // neutral100 colour set when the row was created.
            itemView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(itemView.getContext(),
                com.fendebex.commons.R.attr.neutral100));
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
