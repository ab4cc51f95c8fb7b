/*
 * Feeds a RecyclerView that edits one setlist: a header row for the name, cover photo and actions,
 * one row per song, and a trailing separator row. Song rows sit at adapter positions 1 to
 * songs.size(), so each song index is its adapter position minus one. Each edit (insert, remove,
 * drag move, rename) changes the shared songs list, writes it back into the Setlist, and calls the
 * listener's onSetlistChanged. Song rows can be slid left to reveal a remove panel, and only one
 * row is tracked as open at a time. onAttachedToRecyclerView must run before any header bind,
 * because that bind reads the RecyclerView's context.
 */
package com.fendebex.pulse.ui.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.parse.ParseFile;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.common.interfaces.ItemSwipeAbleViewHolder;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperAdapter;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.utilities.FontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UnknownFormatConversionException;

public class NewSetlistSongsAdapter extends Adapter<ViewHolder> implements ItemTouchHelperAdapter {

  /**
   * View types from getItemViewType: position 0 is HEADER_TYPE, the last position is
   * SEPARATOR_TYPE, and every position between is NORMALTYPE.
   */
  public static final int HEADER_TYPE = 0;
  public static final int NORMALTYPE = 1;
  public static final int SEPARATOR_TYPE = 2;
  static final String
      setNameCharAmountLimitFormat = "%d/%d";
  /**
   * Counts the header and separator rows that sit around the songs, so an empty setlist still
   * shows two rows.
   */
  private static final int EXTRA_ITEM_NUMBER = 2;
  private static final String[] subdivisions =
      new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"};
  final private AdapterListener mAdapterListener;
  ArrayList<Song> songs;
  Setlist setlist;
  TextView countView;
  Typeface noteTypeface;
  Typeface accentTypeface;
  ImageView setlistImageView;
  ParseFile imageData;
  RecyclerView recyclerView;
  int numberOfRhythms;
  private boolean isEditMode = false;
  /**
   * Adapter position of the song row whose remove panel is slid into view, or -1 when none is
   * open.
   */
  private int itemShowRemoveButtonIndex = -1;
  private int librarySongCount = 0;

  /**
   * With a null setlist the songs list starts empty and setlist stays null, so a header bind fails
   * until setSetlist supplies one.
   */
  public NewSetlistSongsAdapter(AdapterListener adapterListener, Setlist setlist) {
    this.songs = new ArrayList<>();
    if (setlist != null) {
      this.songs = setlist.getSongs();
      this.numberOfRhythms = this.songs.size();
      this.setlist = setlist;
    }
    mAdapterListener = adapterListener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewHolder viewHolder = null;
    // The typefaces are reloaded each time a holder is created and are shared by every later bind
    // of song rows.
    noteTypeface = FontUtils.INSTANCE.getNoteTypeface(parent.getContext());
    accentTypeface = FontUtils.INSTANCE.getAccentTypeface(parent.getContext());

    if (viewType == NORMALTYPE) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.row_song, parent, false);
      viewHolder = new SetlistViewHolder(view);
    } else if (viewType == HEADER_TYPE) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_header_new_setlist, parent, false);
      viewHolder = new HeaderViewHolder(view);
    } else if (viewType == SEPARATOR_TYPE) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
      viewHolder = new SeparatorViewHolder(view);
    }

    // An unrecognised view type leaves viewHolder null.
    return viewHolder;
  }

  @SuppressLint("DefaultLocale")
  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int position) {
    if (viewHolder instanceof SetlistViewHolder) {
      final SetlistViewHolder setlistViewHolder = (SetlistViewHolder) viewHolder;

      // Only the first section of each song feeds the details line, and for the subdivision only
      // its first entry.
      setlistViewHolder.songNameView.setText(songs.get(position - 1).getName());
      SongSection songSection = (SongSection) songs.get(position - 1).getSections().get(0);
      String bpmText = RhythmUtilities.getBpmAsPresentableString(songSection.getBpm());

      // With 120 bpm in 4/4 this gives "120 | 4/4 | ", assuming the BPM string is "120". That text
      // is 12 characters long, and the accent span starts there.
      String leftText = bpmText +
          " | " +
          songSection.getNumerator() +
          "/" +
          songSection.getDenominator() +
          " | ";
      String rightText = com.fendebex.pulse.utilities.RhythmUtilities
          .getStringForDenominatorAndSubdivisionIdentifier(songSection.getDenominator(),
              (Integer) songSection.getSubdivisions().get(0));

      // Each accent is followed by a space, so accents 1 and 0 give "1 0 " with a length of 4.
      StringBuilder accentsText = new StringBuilder();
      for (int i = 0; i < songSection.getAccents().size(); i++) {
        accentsText.append(String.valueOf(songSection.getAccents().get(i))).append(" ");
      }
      SpannableStringBuilder spannableStringBuilder =
          new SpannableStringBuilder(leftText + accentsText + " | " + rightText);
      // In the example the accent typeface covers characters 12 to 16.
      spannableStringBuilder.setSpan(new CustomTypefaceSpan("", accentTypeface), leftText.length(),
          leftText.length() + accentsText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      // The 3 skips the " | " separator, so in the example the note typeface starts at 19 and runs
      // for the length of rightText.
      spannableStringBuilder.setSpan(new CustomTypefaceSpan("", noteTypeface),
          leftText.length() + accentsText.length() + 3,
          leftText.length() + accentsText.length() + 3 + rightText.length(),
          Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      setlistViewHolder.detailsView.setText(spannableStringBuilder);
      setlistViewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mAdapterListener.onStartDrag(setlistViewHolder);
          }
          // Returning false lets the touch keep going to the view's normal handling after the drag
          // has started.
          return false;
        }
      });

      setlistViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Read at click time, so rows moved by a drag report the song they show.
          int current = setlistViewHolder.getBindingAdapterPosition();
          mAdapterListener.onRowMoreButtonClicked(setlistViewHolder.moreButton,
              songs.get(current - 1), current - 1);
        }
      });
      // Recycled holders may still be slid open from an earlier bind, so every bind moves the row
      // back to its resting place.
      setlistViewHolder.parentView.animate().translationX(0).translationY(0).setDuration(100);
      setlistViewHolder.minusIconView.setOnClickListener(v -> {
        // Only opens this row when no row is open. If another row is open, the tap just closes
        // that one, and a second tap is needed to open this row.
        if (itemShowRemoveButtonIndex < 0) {
          // Slides the row left by exactly the remove panel's width, which setupLayout placed just
          // past the right edge.
          setlistViewHolder.parentView.animate()
              .translationX(-setlistViewHolder.removeParentView.getLayoutParams().width)
              .translationY(0).setDuration(200);
          itemShowRemoveButtonIndex = setlistViewHolder.getBindingAdapterPosition();
        } else {
          hideRemoveView();
        }
      });

      setlistViewHolder.parentView.setOnClickListener(v -> {
        hideRemoveView();
      });

      // The song and its index are captured before removeAt, so the listener gets the removed song
      // and the index it had.
      setlistViewHolder.removeParentView.setOnClickListener(v -> {
        hideRemoveView();
        int index = setlistViewHolder.getBindingAdapterPosition() - 1;
        Song song = this.songs.get(index);
        removeAt(index);
        mAdapterListener.onSongRemoved(song, index);
      });
    } else if (viewHolder instanceof HeaderViewHolder) {
      final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
      // Takes off the previous bind's watcher before setText, so loading the stored name does not
      // count as a user edit. Without this, watchers would also pile up on the reused EditText.
      if (headerViewHolder.nameWatcher != null) {
        headerViewHolder.setlistEditName.removeTextChangedListener(headerViewHolder.nameWatcher);
      }
      headerViewHolder.setlistEditName.setText(setlist.getName());
      headerViewHolder.updateAmountLimitView(headerViewHolder.setlistEditName.getText().length());

      if (isEditMode) {
        // hide keyboard
        headerViewHolder.setlistEditName.post(() -> {
          InputMethodManager imm = (InputMethodManager) recyclerView.getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(headerViewHolder.setlistEditName.getWindowToken(), 0);
        });
        headerViewHolder.deleteSetlistButton.setVisibility(View.VISIBLE);
      } else {
        headerViewHolder.deleteSetlistButton.setVisibility(View.GONE);

      }
      // The label above the song list shows only when the setlist has at least one song.
      if (songs != null && songs.size() > 0) {
        headerViewHolder.setlistLabelTextView.setVisibility(View.VISIBLE);
      } else {
        headerViewHolder.setlistLabelTextView.setVisibility(View.GONE);
      }
      // The add-from-library entry shows only when librarySongCount is above zero.
      if (librarySongCount > 0) {
        headerViewHolder.addSongToSetlistView.setVisibility(View.VISIBLE);
      } else {
        headerViewHolder.addSongToSetlistView.setVisibility(View.GONE);
      }
      headerViewHolder.nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Each keystroke writes the name straight into the setlist, updates the counter and
          // reports a change.
          setlist.setName(s.toString());
          headerViewHolder.updateAmountLimitView(s.length());
          mAdapterListener.onSetlistChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      };
      headerViewHolder.setlistEditName.addTextChangedListener(headerViewHolder.nameWatcher);
      headerViewHolder.setlistPhotoImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mAdapterListener.onPhotoClicked(v);
        }
      });
      headerViewHolder.createNewSongView.setOnClickListener(v -> {
        mAdapterListener.onCreateNewSongClicked();
      });
      headerViewHolder.addSongToSetlistView.setOnClickListener(v -> {
        mAdapterListener.onAddFromSongLibClicked();
      });
      headerViewHolder.deleteSetlistButton.setOnClickListener(v -> {
        mAdapterListener.onDeleteSetlistClicked();
      });
      imageData = setlist.getCoverFile();
      // Without a cover image, a placeholder that matches the light or dark system theme is shown,
      // along with a camera icon.
      if (setlist.existCoverImage(recyclerView.getContext())) {
        setlist.showCoverImage(recyclerView.getContext(), headerViewHolder.setlistPhotoImageView);
      } else {
        if (ColorsUtil.INSTANCE.isSystemLight(recyclerView.getContext())) {
          headerViewHolder.setlistPhotoImageView.setImageResource(R.drawable.ic_setlist_light);
          headerViewHolder.setListCameraIconImageView.setImageResource(
              R.drawable.ic_camera_setlist_light);

        } else {
          headerViewHolder.setlistPhotoImageView.setImageResource(R.drawable.ic_setlist_dark);
          headerViewHolder.setListCameraIconImageView.setImageResource(
              R.drawable.ic_camera_setlist_dark);

        }
      }

      // Keeps the most recently bound header's photo view.
      setlistImageView = headerViewHolder.setlistPhotoImageView;

    }
  }

  private void hideRemoveView() {
    // The bounds check guards against a stored position left out of range after the list shrank.
    // notifyItemChanged rebinds that row, and the bind slides it back.
    if (itemShowRemoveButtonIndex >= 0 && itemShowRemoveButtonIndex < getItemCount()) {
      notifyItemChanged(itemShowRemoveButtonIndex);
      itemShowRemoveButtonIndex = -1;
    }
  }

  public int getItemViewType(int position) {
    if (position == 0) {
      return HEADER_TYPE;
    } else if (position == getItemCount() - 1) {
      return SEPARATOR_TYPE;
    } else {
      return NORMALTYPE;
    }
  }

  /**
   * Replaces the list reference instead of copying it, so the adapter and the setlist then share
   * the caller's list.
   */
  public void insert(ArrayList<Song> songs) {
    this.songs = songs;
    notifyDataSetChanged();
    setlist.setSongs(this.songs);
    mAdapterListener.onSetlistChanged();
  }

  public void insert(Song song) {
    insert(song, songs.size());
  }

  public void insert(Song song, int position) {
    // Clamps the index into 0 to size. With 3 songs, a position of 10 becomes 3 (append) and -2
    // becomes 0.
    position = Math.max(0, Math.min(position, this.songs.size()));
    this.songs.add(position, song);
    if (countView != null) {
      countView.setText(getDetailsText());
    }

    // Adds one for the header row. The range refresh after it rebinds the rows that follow.
    notifyItemInserted(position + 1);
    notifyItemRangeChanged(position + 1, this.songs.size());
    setlist.setSongs(this.songs);
    mAdapterListener.onSetlistChanged();
  }

  public Setlist getSetlist() {
    return setlist;
  }

  /**
   * Takes a song index, not an adapter position. Index 0 removes adapter row 1.
   */
  public void removeAt(int index) {
    songs.remove(index);
    notifyItemRemoved(index + 1);
    notifyItemRangeChanged(index + 1, this.songs.size());
    if (countView != null) {
      countView.setText(getDetailsText());
    } else {
      SbLog.log("it is null");
    }
    setlist.setSongs(this.songs);
    mAdapterListener.onSetlistChanged();
  }

  public String getDetailsText() {
    try {
      // Assumes the listener is a Fragment and reads its resources. The plural string takes the
      // song count both to pick the form and as its argument.
      return ((Fragment) mAdapterListener).getResources()
          .getQuantityString(com.fendebex.commons.R.plurals.LIBRARY_RHYTHMS, songs.size(),
              songs.size());
    } catch (UnknownFormatConversionException e) {
      // Fallback for a plural string whose format fails: the count, a space and an unnumbered
      // label, with a non-fatal issue logged.
      String result =
          songs.size() + " " + ((Fragment) mAdapterListener).getResources()
              .getString(com.fendebex.commons.R.string.LIBRARY_RHYTHMS_NO_NUMBER);
      SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals");
      return result;
    }
  }

  public void notifyCoverImageChanged() {
    notifyItemChanged(0);
  }

  public ArrayList<Song> getSongs() {
    return this.songs;
  }

  @Override
  public int getItemCount() {
    return songs.size() + EXTRA_ITEM_NUMBER;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  @Override
  public void onItemDismiss(int position) {
    this.songs.remove(position);
    this.notifyItemRemoved(position);
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Positions are adapter positions and become song indices through the minus one. The header
    // can't be a target, and a target of songs.size() + 1 (the separator) fails the range check.
    // The two songs are swapped, not shifted.
    if (toPosition != 0 && fromPosition - 1 < songs.size() && toPosition - 1 < songs.size()) {
      Collections.swap(songs, fromPosition - 1, toPosition - 1);
      notifyItemMoved(fromPosition, toPosition);
      this.setlist.setSongs(songs);
      mAdapterListener.onSetlistChanged();
      return true;
    } else {
      // Returns true without moving anything when the target is the header, and false for the rows
      // outside the song range.
      return toPosition == 0;
    }
  }

  /**
   * Needs a non-null setlist and refreshes the whole list.
   */
  public void setSetlist(Setlist setlist) {
    this.songs = setlist.getSongs();
    this.numberOfRhythms = this.songs.size();
    this.setlist = setlist;
    this.notifyDataSetChanged();
  }

  /**
   * Only stores the flag: the delete button and keyboard hiding change on the header's next bind.
   */
  public void setEditMode(boolean editMode) {
    this.isEditMode = editMode;
  }

  public void setLibrarySongCount(int librarySongCount) {
    this.librarySongCount = librarySongCount;
    // Rebinds the header so the add-from-library entry shows or hides.
    this.notifyItemChanged(0);
  }

  @Override
  public void onItemDropped() {

  }

  /**
   * Callbacks from rows and the header to the screen that hosts the list. getDetailsText also
   * needs the implementer to be a Fragment.
   */
  public interface AdapterListener {

    void onHeaderMoreButtonClicked(View view, Setlist setlist);

    void onRowMoreButtonClicked(View view, Song song, int songIndex);

    void onPhotoClicked(View view);

    void onStartDrag(ViewHolder viewHolder);

    void onCreateNewSongClicked();

    void onAddFromSongLibClicked();

    void onDeleteSetlistClicked();

    void onSetlistChanged();

    void onSongRemoved(Song song, int position);
  }

  public static class SetlistViewHolder extends RecyclerView.ViewHolder implements
      ItemSwipeAbleViewHolder {

    TextView songNameView;
    TextView detailsView;
    ImageView moreButton;
    ImageView handleView;
    View minusIconView, parentView, mainView, removeParentView;
    View item;

    SetlistViewHolder(View view) {
      super(view);
      songNameView = view.findViewById(R.id.songNameView);
      detailsView = view.findViewById(R.id.detailsView);
      handleView = view.findViewById(R.id.reorderImage);
      moreButton = view.findViewById(R.id.moreButton);
      minusIconView = view.findViewById(R.id.iv_minus);
      parentView = view.findViewById(R.id.list_item);
      mainView = view.findViewById(R.id.mainView);
      removeParentView = view.findViewById(R.id.removeParentView);
      item = view;
      setupLayout();
    }

    /**
     * The main content fills the screen width less 16dp spacing on each side, and the outer row is
     * wider by the remove panel's width. For example, 1080 px with 48 px spacing gives 984 px, and
     * a 200 px panel makes the row 1184 px.
     */
    private void setupLayout() {
      int spacing = itemView.getResources()
          .getDimensionPixelSize(com.fendebex.commons.R.dimen.spacing_16dp);
      // The cast needs the holder to be inflated with an Activity context.
      mainView.getLayoutParams().width =
          getScreenWidth((Activity) itemView.getContext()) - spacing * 2;
      parentView.getLayoutParams().width =
          mainView.getLayoutParams().width + removeParentView.getLayoutParams().width;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static int getScreenWidth(Activity activity) {
      int width;
      // On API 30 and above, the width is the window bounds minus the left and right system-bar
      // insets, taken whether or not the bars are visible. Older versions use the display's full
      // pixel width.
      if (android.os.Build.VERSION.SDK_INT >= 30) {
        WindowMetrics newMetrix = activity.getWindowManager().getCurrentWindowMetrics();
        Insets insets = newMetrix.getWindowInsets().getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars());
        width = newMetrix.getBounds().width() - insets.left - insets.right;
      } else {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
      }
      return width;
    }

    @Override
    public void onItemSelected() {
      itemView.getSolidColor();
    }

    @Override
    public void onItemClear() {

    }

    @Override
    public boolean isSwipeAble() {
      // Song rows can't be swiped away, only dragged by their handle.
      return false;
    }
  }

  public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

    SeparatorViewHolder(View separatorView) {
      super(separatorView);
    }
  }

  public static class HeaderViewHolder extends RecyclerView.ViewHolder implements
      ItemSwipeAbleViewHolder {

    EditText setlistEditName;
    ImageView setlistPhotoImageView;
    ImageView setListCameraIconImageView;
    Button deleteSetlistButton;
    View createNewSongView;
    View addSongToSetlistView;
    TextView nameCharacterAmountLimitTv, setlistLabelTextView;
    TextWatcher nameWatcher;

    HeaderViewHolder(View view) {
      super(view);
      setlistEditName = view.findViewById(R.id.setlistNameEditText);
      setlistPhotoImageView = view.findViewById(R.id.setlistPhotoImageView);
      setListCameraIconImageView = view.findViewById(R.id.setListCameraIconImageView);
      deleteSetlistButton = view.findViewById(R.id.deleteSetlistButton);
      createNewSongView = view.findViewById(R.id.createNewSongView);
      addSongToSetlistView = view.findViewById(R.id.addSongToSetlistView);
      nameCharacterAmountLimitTv = view.findViewById(R.id.nameCharacterAmountLimitTv);
      setlistLabelTextView = view.findViewById(R.id.setlistLabelTextView);
    }

    /**
     * Shows "count/25", for example "7/25". The text turns red at 25 characters or more and uses
     * the neutral colour below that.
     */
    public void updateAmountLimitView(int charNumber) {
      nameCharacterAmountLimitTv.setText(
          String.format(setNameCharAmountLimitFormat, charNumber, 25));
      int color = charNumber >= 25 ? ContextUtils.resolveColorAttr(
          itemView.getContext(), com.fendebex.commons.R.attr.SBRedTextColor)
          : ContextUtils.resolveColorAttr(itemView.getContext(),
              com.fendebex.commons.R.attr.neutral800);
      nameCharacterAmountLimitTv.setTextColor(color);
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    @Override
    public boolean isSwipeAble() {
      return false;
    }
  }
}
