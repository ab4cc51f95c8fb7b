/*
 * Shows a list of Setlist objects in a RecyclerView with one extra row before them and one after.
 * Adapter position 0 is the create-setlist button, positions 1 through n map to list indices 0
 * through n-1, and position n+1 is a separator. Binding loads each row's cover over a theme-based
 * placeholder, either from a remote file fetched in the background or from a locally built bitmap.
 * Taps, double taps and the more button go to the AdapterListener, which the constructor also
 * casts to Fragment for its context and resources. Drag and swipe callbacks reorder or remove
 * entries, subtracting one to turn adapter positions into list indices.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperAdapter;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.ui.library.data.SortMode;
import com.fendebex.pulse.ui.library.utils.LibraryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UnknownFormatConversionException;

public class SetlistListAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements ItemTouchHelperAdapter {

  /**
   * Adapter position of the leading create-setlist row, which shifts every setlist row down by
   * one.
   */
  private static final int FIRST_ITEM_POSITION = 0;

  private static final int ROW_TYPE = 1;

  private static final int CREATE_SETLIST_BUTTON_TYPE = 2;

  /**
   * Returned for an empty list and for a hidden create row; onCreateViewHolder has no branch for
   * it, so it inflates the separator layout.
   */
  private static final int NO_TYPE = -1;

  private static final int SEPARATOR_TYPE = 0;

  private final List<Setlist> setlists = new ArrayList<>();
  /**
   * Reference back to the hosting fragment.
   */
  private final AdapterListener mAdapterListener;
  /**
   * Read in getItemViewType, so it only affects rows whose type is looked up after it is set; when
   * true, position 0 gets NO_TYPE instead of the create button.
   */
  private boolean hideItemCreateSetlist;
  Context context;
  /**
   * Handed to each SetlistViewHolder as its hideMoreButton flag, so in add-song mode rows show no
   * more button.
   */
  boolean addSong = false;

  /**
   * Read once in the constructor, so a theme change while this adapter lives does not switch the
   * placeholder icons.
   */
  private boolean lightTheme = false;

  public SetlistListAdapter(
      final AdapterListener adapterListener,
      final List<Setlist> setlistList,
      boolean addSong) {

    this.setlists.addAll(setlistList);
    this.addSong = addSong;
    mAdapterListener = adapterListener;
    // The listener must be a Fragment or this cast throws ClassCastException; getContext returns
    // null if that fragment is not attached.
    context = ((Fragment) mAdapterListener).getContext();
    lightTheme = ColorsUtil.INSTANCE.isSystemLight(context);
  }

  public void setHideItemCreateSetlist(boolean hideItemCreateSetlist) {
    this.hideItemCreateSetlist = hideItemCreateSetlist;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    View itemView;

    if (viewType == CREATE_SETLIST_BUTTON_TYPE) {
      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_create_setlist,
          parent, false);
      viewHolder = new CreateSetlistViewHolder(itemView);
    } else if (viewType == ROW_TYPE) {
      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setlist, parent,
          false);
      viewHolder = new SetlistViewHolder(itemView, addSong);
    } else {
      // Both SEPARATOR_TYPE and NO_TYPE reach this branch.
      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent,
          false);
      viewHolder = new SeparatorViewHolder(itemView);
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    // The create row gets a fresh click listener on each bind; separator holders need no binding.
    if (holder instanceof CreateSetlistViewHolder) {
      ((CreateSetlistViewHolder) holder).createButtonRow
          .setOnClickListener(view -> mAdapterListener
              .onCreateSetlistClicked());
    } else if (holder instanceof SetlistViewHolder) {

      SetlistViewHolder viewHolder = (SetlistViewHolder) holder;

      ParseFile file = null;
      Bitmap defaultCoverBitmap = null;
      Setlist setlist = null;

      // Setlist rows start at adapter position 1, so position 1 reads list index 0.
      if (setlists.get(position - 1) != null) {
        setlist = setlists.get(position - 1);

        // If the lookup or the cast throws, file stays null and the row falls back to the local
        // cover bitmap.
        try {
          file = (ParseFile) setlist.get("coverFile");
        } catch (Exception e) {
          // do nothing
        }

        if (file == null) {
          defaultCoverBitmap = setlist.getLocalCoverBitmap(context);
        }
      }

      // Light theme
      if (lightTheme) {
        viewHolder.imageView.setImageResource(R.drawable.ic_setlist_light);
      } else {
        viewHolder.imageView.setImageResource(R.drawable.ic_setlist_dark);
      }

      // Marks which cover this row expects, so a download finishing after the row was rebound to
      // another setlist is dropped.
      viewHolder.imageView.setTag(R.id.imageView, file);
      if (file != null) {
        ParseFile expectedFile = file;
        // The tag check compares by identity with the file captured for this bind, and post queues
        // the Glide load on the image view's message queue.
        file.getDataInBackground((bytes, e) -> {
          if (bytes != null && viewHolder.imageView.getTag(R.id.imageView) == expectedFile) {
            viewHolder.imageView.post(() -> Glide.with(viewHolder.imageView.getContext())
                .load(bytes).into(viewHolder.imageView));
          }
        });
      } else if (defaultCoverBitmap != null) {
        Glide.with(context).load(defaultCoverBitmap).into(viewHolder.imageView);
      }

      viewHolder.setlistNameView.setText(setlists.get(position - 1).getName());

      String songsCount;
      int numberOfSongs = setlists.get(position - 1).getSongIds().size();

      // getQuantityString picks the plural form for numberOfSongs and formats the number in; if
      // the resource's format throws, the fallback builds, for example, "3 " followed by the
      // number-free label and logs a non-fatal report.
      try {
        songsCount = ((Fragment) mAdapterListener).getResources().getQuantityString(
            com.fendebex.commons.R.plurals.LIBRARY_RHYTHMS,
            numberOfSongs,
            numberOfSongs);
      } catch (UnknownFormatConversionException e) {
        songsCount = String.valueOf(numberOfSongs) + " " + ((Fragment) mAdapterListener)
            .getResources().getString(com.fendebex.commons.R.string.LIBRARY_RHYTHMS_NO_NUMBER);
        SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals");
      }

      viewHolder.numberOfSongsView.setText(songsCount);

      // The setlist is captured at bind time, while the reported position is read at tap time and
      // shifted to a list index.
      Setlist finalSetlist = setlist;
      viewHolder.setTapListener(new SetlistViewHolder.OnTapListener() {
        @Override
        public void onSingleTap() {
          mAdapterListener
              .onRowClicked(finalSetlist, viewHolder.getBindingAdapterPosition() - 1);
        }

        @Override
        public void onDoubleTap() {
          mAdapterListener
              .onRowDoubleClicked(finalSetlist, viewHolder.getBindingAdapterPosition() - 1);
        }
      });

      // Reset on each bind because a click swaps in the rounded more-button background, which a
      // recycled holder would otherwise keep.
      viewHolder.moreButton.setBackgroundColor(
          viewHolder.moreButton.getContext().getResources()
              .getColor(com.fendebex.commons.R.color.transparent));
      // The position is read at click time, so rows moved by a drag report the setlist they show.
      viewHolder.moreButton.setOnClickListener(view -> {
        int current = viewHolder.getBindingAdapterPosition();
        // NO_POSITION means the holder is no longer bound to an adapter item, so the click is
        // ignored.
        if (current == RecyclerView.NO_POSITION) {
          return;
        }
        mAdapterListener.onMoreButtonClicked(viewHolder.moreButton, setlists.get(current - 1),
            current - 1);
        view.setBackground(
            ContextCompat.getDrawable(view.getContext(), R.drawable.shape_more_btn_bg));
      });
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Example with three setlists: position 0 is the create row, 1 to 3 are setlist rows and 4 is
    // the separator; with no setlists both positions get NO_TYPE.
    if (setlists.size() <= 0) {
      return NO_TYPE;
    } else if (position == FIRST_ITEM_POSITION) {
      if (hideItemCreateSetlist) {
        return NO_TYPE;
      } else {
        return CREATE_SETLIST_BUTTON_TYPE;
      }
    } else if (position == setlists.size() + 1) {
      return SEPARATOR_TYPE;
    } else {
      return ROW_TYPE;
    }
  }

  /**
   * Row view for one setlist; it owns a GestureDetector fed by the row's touch listener and
   * forwards confirmed single taps and double taps to the OnTapListener set on each bind.
   */
  public static class SetlistViewHolder
      extends RecyclerView.ViewHolder
      implements ItemTouchHelperViewHolder,
      GestureDetector.OnGestureListener,
      GestureDetector.OnDoubleTapListener {

    ImageView moreButton;
    ImageView imageView;
    TextView setlistNameView;
    TextView numberOfSongsView;
    GestureDetector gestureDetector;
    OnTapListener tapListener;
    View item;

    SetlistViewHolder(View itemView, boolean hideMoreButton) {
      super(itemView);

      imageView = itemView.findViewById(R.id.imageView);
      setlistNameView = itemView.findViewById(R.id.setlistNameView);
      numberOfSongsView = itemView.findViewById(R.id.numberOfSongsView);
      moreButton = itemView.findViewById(R.id.moreButton);
      item = itemView;

      if (hideMoreButton) {
        // GONE removes the more button from the layout rather than leaving an empty gap.
        moreButton.setVisibility(View.GONE);
      }

      gestureDetector = new GestureDetector(itemView.getContext(), this);
      gestureDetector.setOnDoubleTapListener(this);

      item.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    public void setTapListener(OnTapListener tapListener) {
      this.tapListener = tapListener;
    }

    /**
     * Drag highlight: black while the row is held, restored to the theme's neutral200 color in
     * onItemClear.
     */
    @Override
    public void onItemSelected() {
      itemView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onItemClear() {
      itemView.setBackgroundColor(
          ColorsUtil.INSTANCE.resolveColorInt(itemView.getContext(),
              com.fendebex.commons.R.attr.neutral200));
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
    }

    /**
     * GestureDetector calls this only once a double tap has been ruled out, so a double tap never
     * also reports a single tap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
      if (null != tapListener) {
        tapListener.onSingleTap();
      }

      return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
      if (null != tapListener) {
        tapListener.onDoubleTap();
      }

      return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
      return false;
    }

    public interface OnTapListener {

      void onSingleTap();

      void onDoubleTap();

    }
  }


  /**
   * Holds only the clickable area that onBindViewHolder wires to onCreateSetlistClicked.
   */
  class CreateSetlistViewHolder extends RecyclerView.ViewHolder {

    View createButtonRow;

    CreateSetlistViewHolder(View itemView) {
      super(itemView);
      createButtonRow = itemView.findViewById(R.id.createButtonRow);
    }
  }

  public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

    SeparatorViewHolder(View itemView) {
      super(itemView);
    }
  }

  // Two extra rows: the "create setlist" button and the separator
  @Override
  public int getItemCount() {
    // The count is n + 2 even for an empty list, where both rows get NO_TYPE.
    return setlists.size() + 2;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onItemDismiss(int position) {

    // Only setlist rows are removed; their list index is the adapter position minus the create
    // row. Other rows are put back.
    if (getItemViewType(position) != ROW_TYPE) {
      notifyItemChanged(position);
      return;
    }
    removeAt(position - 1);
    // Tells the host once the last setlist has been swiped away.
    if (setlists.isEmpty()) {
      mAdapterListener.onListIsEmpty(true);
    }

  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // The list indices are the adapter positions minus the create row.
    Collections.swap(setlists, fromPosition - 1, toPosition - 1);
    // For example, a drag from position 2 to 3 swapped list indices 1 and 2, and the move is
    // reported in adapter positions.
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  @Override
  public void onItemDropped() {

  }

  /**
   * Takes a list index, not an adapter position: removing index 0 notifies adapter position 1,
   * then rebinds from there so later rows pick up their new positions. Returns null when the index
   * is past the end.
   */
  public Setlist removeAt(int position) {

    if (setlists.size() > position) {
      final Setlist setlist = this.setlists.remove(position);
      notifyItemRemoved(position + 1);
      notifyItemRangeChanged(position + 1, this.setlists.size());

      return setlist;
    }

    return null;
  }

  public void insertSetlist(final Setlist setlist, final SortMode sortMode) {

    // The first setlist is added and an insertion at adapter position 0 is reported.
    if (setlists.isEmpty()) {
      setlists.add(setlist);
      notifyItemInserted(FIRST_ITEM_POSITION);
    } else {
      // The helper places the setlist in sort order; its result is treated as a list index and
      // shifted by one for the create row.
      int position = LibraryUtils.Companion.insertSetlistBySortMode(setlists, setlist, sortMode);

      notifyItemInserted(position + 1);
    }
  }

  /**
   * Replaces the whole list and rebinds every row, with no per-item animation.
   */
  public void setData(List<Setlist> setlists) {

    this.setlists.clear();
    this.setlists.addAll(setlists);
    notifyDataSetChanged();
  }

  /**
   * Implemented by the hosting Fragment; the positions it receives are list indices.
   */
  public interface AdapterListener {

    void onRowClicked(final Setlist setlist, int position);

    void onRowDoubleClicked(Object tag, int position);

    void onMoreButtonClicked(final View moreButton, final Setlist setlist, int position);

    void onSongsRearranged(RecyclerView.ViewHolder viewHolder);

    void onCreateSetlistClicked();

    void onListIsEmpty(boolean isEmpty);
  }

}
