/*
 * Backs a RecyclerView list of songs with a create-song row at position 0, one row per song at
 * positions 1 to n, and a separator row at position n+1, so song index and adapter position differ
 * by one everywhere. The list type is chosen per position by getItemViewType, and
 * onCreateViewHolder inflates the matching layout, sending any other type to the separator layout.
 * Binding formats each song's first section into a styled details line and caches it on the Song.
 * Taps, checkbox toggles and more-button clicks go to the AdapterListener. Checked songs gather in
 * addedSongs.
 */
package com.fendebex.pulse.ui.library.songs;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.library.data.SortMode;
import com.fendebex.pulse.ui.library.utils.LibraryUtils;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.utilities.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class AllSongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int NO_TYPE = -1;
  private static final int ROW_TYPE = 1;
  private static final int SEPARATOR_TYPE = 2;
  private static final int CREATE_SONG_BUTTON_TYPE = 3;
  private static final int FIRST_ITEM_POSITION = 0;

  /**
   * Fixed at construction; SongViewHolder reads it to choose between checkbox selection mode and
   * more-button plus tap-gesture mode.
   */
  private final boolean addToSetlist;
  private List<Song> songs = new ArrayList<>();
  /**
   * Songs whose checkbox is ticked; membership is tested with contains and remove, so it follows
   * Song equality.
   */
  private ArrayList<Song> addedSongs = new ArrayList<>();
  /**
   * Both typefaces are set in onCreateViewHolder, so they are present before any bind builds spans
   * with them.
   */
  private Typeface noteTypeface;
  private Typeface accentTypeface;
  private boolean hideItemCreateSong = false;
  private AdapterListener mAdapterListener;

  public AllSongsListAdapter(AdapterListener listener, List<Song> songsList, boolean addToSetlistPram) {
    this.mAdapterListener = listener;
    addToSetlist = addToSetlistPram;
    setSongs(songsList);
  }

  public void setHideItemCreateSong(boolean hideItemCreateSong) {
    this.hideItemCreateSong = hideItemCreateSong;
  }

  /**
   * Clears the cached details text of every incoming song, so the next bind rebuilds it from
   * current section data. Callers may pass an empty list, but they must not pass null, because
   * size() is called on it.
   */
  public void setSongs(List<Song> songsList) {
    songs.clear();

    if (songsList.size() > 0) {
      songs.addAll(songsList);
      for (Song song : songsList) {
        song.setAccentAndSubdivision(null);
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Typefaces come from the parent's context on each holder creation.
    noteTypeface = FontUtils.INSTANCE.getNoteTypeface(parent.getContext());
    accentTypeface = FontUtils.INSTANCE.getAccentTypeface(parent.getContext());

    if (viewType == ROW_TYPE) {
      View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_all_song, parent, false);
      return new AllSongsListAdapter.SongViewHolder(rowView, addToSetlist);
    } else if (viewType == CREATE_SONG_BUTTON_TYPE) {
      View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_create_song, parent, false);
      return new CreateSongViewHolder(rowView);
    } else {
      View separatorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
      return new AllSongsListAdapter.SeparatorViewHolder(separatorView);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof CreateSongViewHolder) {
      CreateSongViewHolder createSongViewHolder = (CreateSongViewHolder) holder;
      // The create row has no song, so the listener gets null and the bound position, which is 0
      // in the normal layout.
      createSongViewHolder.createButtonRow.setOnClickListener(v -> mAdapterListener.onButtonClicked(null, v, position));
    } else if (holder instanceof AllSongsListAdapter.SongViewHolder) {
      final AllSongsListAdapter.SongViewHolder songViewHolder = (AllSongsListAdapter.SongViewHolder) holder;
      // Shifts past the create row, so position 1 reads songs[0].
      final Song song = songs.get(position - 1);

      try {
        songViewHolder.songNameView.setText(song.getName());
        // Details text is built once per song and kept on the Song, so later binds of the same
        // song reuse it until setSongs clears it.
        if (song.getAccentAndSubdivision() == null) {
          SongSection section = (SongSection) song.getSections().get(0);
          SpannableStringBuilder details = null;

          // This string and the next two are concatenated as bpm + accents + " | " + subdivision.
          // For example, with bpm text "120 | 4/4 | " (12 chars) and accents "a b " (4 chars), the
          // accent span covers offsets 12 to 16. The next span starts at 19, skipping the 3-char "
          // | ", and runs the length of the subdivision text.
          String bpm = RhythmUtilities.getBpmAsPresentableString(section.getBpm()) + " | " + section.getNumerator()
              + "/" +  section.getDenominator() + " | ";
          String subdivision = com.fendebex.pulse.utilities.RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(
                  section.getDenominator(), (Integer) section.getSubdivisions().get(0));
          StringBuilder accents = new StringBuilder();
          // Each accent is followed by a space, so accents.length() includes the trailing space
          // that the span offsets depend on.
          for (int i = 0; i < section.getAccents().size(); i++) {
            accents.append(section.getAccents().get(i)).append(" ");
          }
          details = new SpannableStringBuilder(bpm + accents + " | " + subdivision);
          details.setSpan(new CustomTypefaceSpan("", accentTypeface), bpm.length(), bpm.length() + accents.length(),
              Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
          details.setSpan(
              new CustomTypefaceSpan("", noteTypeface),
              bpm.length() + accents.length() + 3,
              bpm.length() + accents.length() + 3 + subdivision.length(),
              Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

          song.setAccentAndSubdivision(details);
        }
        songViewHolder.detailsView.setText(song.getAccentAndSubdivision());
      } catch (Exception e) {
        songViewHolder.detailsView.setText("");
      }

      // Checkbox and more-button callbacks, like the tap callbacks below, read getAdapterPosition
      // when the tap happens.
      songViewHolder.addCheckBox.setOnClickListener(v -> mAdapterListener.onButtonClicked(song, v, songViewHolder.getAdapterPosition() - 1));

      // Removes the listener left from the recycled holder's earlier song; otherwise setChecked
      // below would add or remove that earlier song.
      songViewHolder.addCheckBox.setOnCheckedChangeListener(null);
      songViewHolder.addCheckBox.setChecked(addedSongs.contains(song));
      songViewHolder.addCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
        if (isChecked) {
          addedSongs.add(song);
        } else {
          addedSongs.remove(song);
        }

        // Reports the total count after each toggle, not the change.
        mAdapterListener.onSelectionChanged(addedSongs.size());
      });

      // Tap callbacks fire only in the non-setlist mode, because only that mode builds a gesture
      // detector.
      songViewHolder.setTapListener(new SongViewHolder.OnTapListener() {
        @Override
        public void onSingleTap() {
          mAdapterListener.onRowClicked(song, songViewHolder.getAdapterPosition() - 1);
        }

        @Override
        public void onDoubleTap() {
          mAdapterListener.onRowDoubleClicked(song, songViewHolder.getAdapterPosition() - 1);
        }
      });

      // Resets the transparent background on every bind, because a more-button click swaps in a
      // highlight drawable that would otherwise stay on a recycled row.
      songViewHolder.moreButton.setBackgroundColor(songViewHolder.moreButton.getContext().getResources().getColor(com.fendebex.commons.R.color.transparent));

      songViewHolder.moreButtonWrapView.setOnClickListener((View view) -> {
        mAdapterListener.onButtonClicked(song, songViewHolder.moreButton, songViewHolder.getAdapterPosition() - 1);
        songViewHolder.moreButton.setBackground(view.getContext().getResources().getDrawable(R.drawable.shape_more_btn_bg));
      });
    }
  }

  /**
   * Any list with at least one song yields CREATE_SONG_BUTTON_TYPE or NO_TYPE at 0, ROW_TYPE at 1
   * to n, and SEPARATOR_TYPE at n+1. An empty list makes every position NO_TYPE.
   */
  @Override
  public int getItemViewType(int position) {
    if (songs.size() > 0) {
      if (position == FIRST_ITEM_POSITION) {
        if (hideItemCreateSong) {
          return NO_TYPE;
        } else {
          return CREATE_SONG_BUTTON_TYPE;
        }
      } else if (position == (songs.size() + 1)) {
        return SEPARATOR_TYPE;
      } else {
        return ROW_TYPE;
      }
    } else {
      return NO_TYPE;
    }
  }

  public void removeSong(Song song) {
    // The index is read before removal, and the +1 converts it to the adapter position.
    int position = songs.indexOf(song);
    songs.remove(song);
    notifyItemRemoved(position + 1);
  }

  /**
   * insert item depending on the sort mode
   *
   * @param song song to insert
   * @param sortMode selected sort mode
   */
  public void insertSong(Song song, SortMode sortMode) {
    // The first insert changes every position's type from NO_TYPE, so the whole list is refreshed
    // instead of one item.
    if (songs.isEmpty()) {
      songs.add(song);
      notifyDataSetChanged();
    } else {
      // shift of one position because the 1st element is the create song button
      notifyItemInserted(LibraryUtils.Companion.insertSongBySortMode(songs, song, sortMode)+1);
    }
  }

  /**
   * Returns the live list that checkbox toggles modify, not a copy.
   */
  public ArrayList<Song> getAddedSongs() {
    return addedSongs;
  }

  @Override
  public int getItemCount() {
    // Two extra slots, one for the create row and one for the separator, even when songs is empty.
    return songs.size() + 2;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  public static class SongViewHolder extends RecyclerView.ViewHolder
      implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    TextView songNameView;
    TextView detailsView;
    CheckBox addCheckBox;
    View item;
    GestureDetector gestureDetector;
    ImageView moreButton;
    View moreButtonWrapView;
    OnTapListener tapListener;

    SongViewHolder(View itemView, boolean addToSetlist) {
      super(itemView);

      songNameView = itemView.findViewById(R.id.songNameView);
      detailsView = itemView.findViewById(R.id.detailsView);
      addCheckBox = itemView.findViewById(R.id.addCheckBox);
      moreButton = itemView.findViewById(R.id.moreButton);
      moreButtonWrapView = itemView.findViewById(R.id.moreButtonWrapView);
      item = itemView;

      // In setlist mode the more button is hidden and disabled and no touch listener is set.
      // Otherwise the checkbox is hidden and disabled, and touches on the whole row go to a
      // gesture detector.
      if (addToSetlist) {
        addCheckBox.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setEnabled(false);
      } else {
        moreButton.setVisibility(View.VISIBLE);
        addCheckBox.setVisibility(View.INVISIBLE);
        addCheckBox.setEnabled(false);
        gestureDetector = new GestureDetector(itemView.getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);
        // The listener returns the detector's result for each touch event.
        item.setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));
      }
    }

    public void setTapListener(OnTapListener onTapListener) {
      tapListener = onTapListener;
    }

    public interface OnTapListener {
      void onSingleTap();

      void onDoubleTap();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      if (tapListener != null) {
        tapListener.onSingleTap();
      }
      return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (tapListener != null) {
        tapListener.onDoubleTap();
      }
      return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
    }
  }

  /**
   * Non-static because the adapter creates it inside its own instance.
   */
  class CreateSongViewHolder extends RecyclerView.ViewHolder {
    View createButtonRow;

    CreateSongViewHolder(View itemView) {
      super(itemView);

      createButtonRow = itemView.findViewById(R.id.createButtonRow);
    }
  }

  public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
    SeparatorViewHolder(View itemView) {
      super(itemView);
    }
  }

  public interface AdapterListener {
    /**
     * Receives null as object for the create row, and a song with its list index for the checkbox
     * and more button.
     */
    void onButtonClicked(Object object, View view, int position);

    void onRowClicked(Object object, int position);

    void onRowDoubleClicked(Object object, int position);

    void onSelectionChanged(int count);
  }
}
