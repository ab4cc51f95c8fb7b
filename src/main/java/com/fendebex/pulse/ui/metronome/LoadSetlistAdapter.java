/*
 * Backs a RecyclerView listing the songs of a loaded setlist and keeps one row selected. The
 * selected index lives in selectedItem and is copied into the setlist after each change, after
 * which the SelectionListener receives the whole setlist. That listener must also be a Fragment,
 * since it is cast to one for its context, resources and added state. Row details come
 * asynchronously from the first song section in the local datastore, while removeAt, saveChanges,
 * selectNext and selectPrevious change the list, the stored section or the selection and refresh
 * the affected rows.
 */
package com.fendebex.pulse.ui.metronome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.GetCallback;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.fendebex.commons.parse.ParseErrorHandler;
import com.fendebex.commons.util.SbLog;
import com.fendebex.devices.Rhythm;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.utilities.FontUtils;
import com.fendebex.pulse.utilities.RhythmUtilities;

import java.util.ArrayList;
import java.util.Date;

public class LoadSetlistAdapter extends RecyclerView.Adapter<LoadSetlistAdapter.SongViewHolder> {

  private final String TAG = this.getClass().getSimpleName();
  private final SelectionListener mListener;
  private int selectedItem = 0;
  private Typeface noteTypeface;
  private RecyclerView mRecyclerView;
  private LoadedParseSetlist setlist;

  /**
   * With autoClick the listener gets the setlist at once, before any row is bound, using the saved
   * selection. A null setlist leaves selection 0 and an empty list, and noteTypeface stays null
   * when the fragment has no context yet.
   */
  public LoadSetlistAdapter(SelectionListener listener,
      LoadedParseSetlist setlist,
      boolean autoClick) {

    this.setlist = setlist;
    mListener = listener;
    if (setlist != null) {
      selectedItem = setlist.getSelectedIndex();

      if (autoClick) {
        listener.onSongSelected(setlist);
      }
    }

    Context context = ((Fragment) this.mListener).getContext();
    if (context != null) {
      noteTypeface = FontUtils.INSTANCE.getNoteTypeface(context);
    }
  }

  /**
   * Returns the setlist's own song list; throws if the adapter was built with a null setlist.
   */
  public ArrayList<Song> getData() {
    return setlist.getSongs();
  }

  @Override public LoadSetlistAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_loaded_song, parent, false);
    return new SongViewHolder(itemView);
  }

  @Override public void onBindViewHolder(final SongViewHolder holder, final int position) {

    // The last row hides its separator; INVISIBLE keeps the separator's space so rows stay the
    // same height.
    if (position == (this.setlist.getSongs().size() - 1)) {
      holder.separator.setVisibility(View.INVISIBLE);
    } else {
      holder.separator.setVisibility(View.VISIBLE);
    }

    if (position == selectedItem) {
      holder.songNameView.setSelected(true);
      holder.detailsView.setSelected(true);
    } else {
      holder.songNameView.setSelected(false);
      holder.detailsView.setSelected(false);
    }
    try {
      if (this.setlist != null && this.setlist.getSongs() != null && !this.setlist.getSongs().isEmpty()) {
        Song song = this.setlist.getSongs().get(position);
        holder.detailsView.setTag(song);
        if (song != null) {
          holder.songNameView.setText(song.getName());

          ArrayList<SongSection> sections = song.getSections();
          if (!sections.isEmpty()) {
            SongSection section = sections.get(0);
            // The details line is filled in only after the first section has been read from the
            // local datastore. Songs with no sections, or a failed read, show no details.
            section.fetchFromLocalDatastoreInBackground((GetCallback<ParseObject>) (object, e) -> {
              // The holder may have been rebound to another song while the read ran; the tag set
              // above lets this drop stale results.
              if (holder.detailsView.getTag() != song) {
                return;
              }
              if (e == null) {
                // E.g. numerator 4 and denominator 4 give the header "4/4 ".
                String header = section.getNumerator().intValue() + "/" + section.getDenominator() + " ";
                int subdivision;
                // Without subdivisions the beat sign is looked up with subdivision 1.
                if (section.getSubdivisions() != null && section.getSubdivisions().size() > 0) {
                  subdivision = section.getSubdivisions().get(0);
                } else {
                  subdivision = 1;
                }
                String beatSign = RhythmUtilities.getStringForDenominatorAndSubdivisionIdentifier(
                    section.getDenominator(), subdivision);
                if (beatSign == null) {
                  beatSign = "";
                }
                String detail = " " + com.fendebex.commons.util.RhythmUtilities.getBpmAsPresentableString(
                    section.getBpm()) + " ";
                // Resources are reachable only while the fragment is added; otherwise the literal
                // label is used.
                if (((Fragment) this.mListener).isAdded()) {
                  String bpmString = ((Fragment) this.mListener).getResources()
                      .getString(R.string.METRONOME_BPM_LABEL);
                  detail += bpmString;
                } else {
                  detail += "BPM";
                }

                SpannableStringBuilder str = new SpannableStringBuilder(header + beatSign + detail);
                // The note font covers only the beat sign: with header "4/4 " (4 chars) and a
                // 1-char sign the span covers chars 4 to 5.
                if (noteTypeface != null) {
                  str.setSpan(new CustomTypefaceSpan("", noteTypeface), header.length(),
                      header.length() + (beatSign != null ? beatSign.length() : 0),
                      Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.detailsView.setText(str);
              } else {
                holder.detailsView.setText("");
                SbLog.loge(TAG, "section.fetchFromLocalDatastoreInBackground");
                ParseErrorHandler.INSTANCE.handleParseError(e);
              }
            });
          } else {
            holder.detailsView.setText("");
          }
        }
      }
    } catch (Exception e) {
      holder.detailsView.setText("");
      SbLog.loge(TAG, e);
    }

    // position is captured at bind time; a click refreshes both the old and the new selected row
    // so only one stays highlighted.
    holder.item.setOnClickListener(view -> {
      int toUpdate = selectedItem;
      selectedItem = position;
      this.setlist.setSelectedIndex(selectedItem);
      mListener.onSongSelected(setlist);

      notifyItemChanged(toUpdate);
      notifyItemChanged(selectedItem);
    });
  }

  /**
   * Keeps the selection on the same song where possible. With 3 songs and index 2 selected,
   * removing index 0 moves the selection to 1, and removing index 2 also moves it to 1 because 2
   * is now past the end. Removing a selected middle row leaves the index, which then points at the
   * following song. The range change rebinds the following rows so their click listeners get their
   * new positions.
   */
  public void removeAt(int index) {
    this.setlist.getSongs().remove(index);
    notifyItemRemoved(index);
    notifyItemRangeChanged(index, this.setlist.getSongs().size());
    if (index < selectedItem
        || (selectedItem >= this.setlist.getSongs().size() && selectedItem > 0)) {
      selectedItem--;
      this.setlist.setSelectedIndex(selectedItem);
      notifyItemChanged(selectedItem);
    }
  }

  /**
   * Writes tempo and accents into the first section of the selected song, stamps the update times
   * and pins the song locally. The row index is captured at call time and refreshed only after the
   * pin succeeds. Assumes a selected song with at least one section.
   */
  public void saveChanges(Rhythm rhythm) {
    int position = selectedItem;
    this.setlist.getSelectedSong().getSections().get(0).setBpm(rhythm.getBpm());

    ArrayList<Integer> accents =
        this.setlist.getSelectedSong().getSections().get(0).getAccents();

    // Copies only as many accents as all three bounds allow: numerator 3, 4 stored and 4 given
    // update indexes 0 to 2 and keep the rest.
    for (int i = 0;
        i < rhythm.getNumerator() && i < accents.size() && i < rhythm.getAccents().length;
        i++) {
      accents.set(i, rhythm.getAccents()[i]);
    }
    this.setlist.getSelectedSong().getSections().get(0).setAccents(accents);
    this.setlist.getSelectedSong().setSongSectionIdsUpdatedAt(new Date());
    this.setlist.getSelectedSong().getSections().get(0).setBpmUpdatedAt(new Date());
    this.setlist.getSelectedSong().getSections().get(0).setAccentsUpdatedAt(new Date());

    this.setlist.getSelectedSong().pinInBackground((SaveCallback) e -> {
      if (e == null) {
        notifyItemChanged(position);
      } else {
        if (e.getMessage() != null) {
          SbLog.logToCloudNonFatalIssue(e.getMessage());
        }
      }
    });
  }

  /**
   * Wraps around: with 3 songs, index 2 moves to 0. With one song or none nothing happens. Needs
   * the adapter attached, since it scrolls mRecyclerView.
   */
  public void selectNext() {
    if (this.setlist == null) {
      return;
    }
    if (this.setlist.getSongs().size() > 1) {

      int position = selectedItem;
      if (selectedItem + 1 < this.setlist.getSongs().size()) {
        selectedItem++;
      } else {
        selectedItem = 0;
      }

      notifyItemChanged(position);
      notifyItemChanged(selectedItem);

      this.setlist.setSelectedIndex(selectedItem);
      this.mListener.onSongSelected(this.setlist);
      mRecyclerView.scrollToPosition(selectedItem);
    }
  }

  /**
   * Wraps the other way, from 0 to the last index.
   */
  public void selectPrevious() {
    if (this.setlist == null) {
      return;
    }
    if (this.setlist.getSongs().size() > 1) {

      int position = selectedItem;
      if (selectedItem - 1 >= 0) {
        selectedItem--;
      } else {
        selectedItem = this.setlist.getSongs().size() - 1;
      }

      notifyItemChanged(position);
      notifyItemChanged(selectedItem);

      this.setlist.setSelectedIndex(selectedItem);
      mListener.onSongSelected(this.setlist);
      mRecyclerView.scrollToPosition(selectedItem);
    }
  }

  /**
   * Appends at the end and leaves the selection unchanged.
   */
  public void insert(Song s) {
    this.setlist.getSongs().add(s);
    notifyItemInserted(this.setlist.getSongs().size() - 1);
  }

  @Override public int getItemCount() {

    if (this.setlist != null) {
      return this.setlist.getSongs().size();
    } else {
      return 0;
    }
  }

  /**
   * Scrolls to the saved selection on attach and keeps the view that selectNext and selectPrevious
   * scroll.
   */
  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    mRecyclerView = recyclerView;
    mRecyclerView.scrollToPosition(selectedItem);
  }

  public int getSelectionPosition() {
    return selectedItem;
  }

  public interface SelectionListener {
    void onSongSelected(LoadedParseSetlist setlist);
  }

  /**
   * item is the whole row view and serves as the click target set in onBindViewHolder.
   */
  public static class SongViewHolder extends RecyclerView.ViewHolder
      implements ItemTouchHelperViewHolder {

    TextView songNameView;
    TextView detailsView;
    View separator;
    View item;

    SongViewHolder(View v) {
      super(v);
      songNameView = v.findViewById(R.id.songNameView);
      detailsView = v.findViewById(R.id.detailsView);
      separator = v.findViewById(R.id.separator);
      item = v;
    }

    /**
     * Called through ItemTouchHelperViewHolder; swaps the background to the view's solid color,
     * and onItemClear resets it to transparent.
     */
    @Override public void onItemSelected() {
      itemView.setBackgroundColor(itemView.getSolidColor());
    }

    @Override public void onItemClear() {
      itemView.setBackgroundColor(Color.TRANSPARENT);
    }
  }
}
