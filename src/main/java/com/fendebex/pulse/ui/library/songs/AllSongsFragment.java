/*
 * Shows the songs of the standard library as a searchable, sortable list and lets the user create,
 * edit, delete, share, add to a setlist or load a song into the metronome. A local-datastore count
 * decides between the empty view and the list, drives the header subtitle against the song limit,
 * and restarts a Loader whose result fills the shared `songs` list in the current sort order.
 * Events from SongEventHub and SetlistEventHub patch that list in place, and every visible change
 * goes through the adapter. `songs` is the master copy: searches only hand a filtered subset to
 * the adapter.
 */
package com.fendebex.pulse.ui.library.songs;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.parse.ParseQuery;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.commons.util.snackbar_manager.SnackbarPositioning;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.extensions.LibraryParseExtensionsKt;
import com.fendebex.pulse.ui.common.interfaces.OnKeyBackListener;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SearchEdittext;
import com.fendebex.pulse.ui.library.BaseLibraryFragment;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.data.Library;
import com.fendebex.pulse.ui.library.data.SortMode;
import com.fendebex.pulse.ui.library.dialogs.SortByDialog;
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;
import com.fendebex.pulse.ui.library.utils.LibraryUtils;
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub;
import com.fendebex.pulse.ui.subscriptions.PaywallActivity;
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;
import com.fendebex.pulse.utilities.extension.FragmentExtensionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Acts as the adapter's click and selection listener and as the LoaderCallbacks that deliver the
 * loaded songs.
 */
public class AllSongsFragment extends BaseLibraryFragment
    implements AllSongsListAdapter.AdapterListener,
    OnKeyBackListener,
    LoaderManager.LoaderCallbacks<List<Song>> {

  /**
   * Every restartLoader call uses this one id, so each restart replaces the previous load instead
   * of adding a second loader.
   */
  private static final int THE_LOADER = 1;
  private static final String HAS_SONGS = "has_songs";
  private static final String ADD_TO_SETLIST = "add to setlist";
  private boolean addToSetlist = false;
  private HeaderView headerView;
  private Button createSongButton;
  private LinearLayout noResultsFound;
  private SearchEdittext edtSearch;
  private RecyclerView recyclerView;
  LinearLayout emptyView;
  AllSongsListAdapter songsListAdapter;
  /**
   * Master list in the current sort order. It is final because the adapter and the search filter
   * use this same instance, so it is only ever changed in place with clear, addAll, add, remove or
   * sorted insertion.
   */
  private final List<Song> songs = new ArrayList<>();
  /**
   * Set by the receive-song event and used once in onLoadFinished to open that song's edit screen.
   * It is cleared there so later loads do not open it again.
   */
  private Song songFromDeepLink = null;
  /**
   * Result of the last local count, used for the subtitle and the create-limit check. It stays 0
   * until the first count returns.
   */
  private int songCount = 0;

  boolean lightTheme = false;
  Snackbar snackBar;
  /**
   * Set by the count query, the loader result and the add/delete handlers. It gates the reload
   * after the enter animation and the sort button.
   */
  private boolean hasSongs;

  /**
   * Last setlist reported by SetlistEventHub. It is sent with the selected songs when the snackbar
   * action is tapped.
   */
  private Setlist setlist;

  /**
   * Default only until initData replaces it with the persisted choice.
   */
  private SortMode sortMode = SortMode.NAME_ASCENDING;

  /**
   * On enter, reloads the song list. With an animation the reload waits for its end and runs only
   * if the count has already found songs. With nextAnim 0 it reloads at once without checking
   * hasSongs. If the animation resource is missing, the error is logged and the default from super
   * is returned with no reload.
   */
  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    if (enter) {
      if (nextAnim != 0) {
        try {
          Animation anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
          anim.setAnimationListener(
              new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                  // isAdded guards against the fragment having been removed before the animation
                  // ends, since the LoaderManager is tied to this fragment.
                  if (hasSongs && isAdded()) {
                    LoaderManager.getInstance(AllSongsFragment.this)
                        .restartLoader(THE_LOADER, null, AllSongsFragment.this)
                        .forceLoad();
                  }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
              });

          return anim;
        } catch (Resources.NotFoundException e) {
          SbLog.log(e);
        }
      } else if (isAdded()) {
        LoaderManager.getInstance(AllSongsFragment.this)
            .restartLoader(THE_LOADER, null, AllSongsFragment.this)
            .forceLoad();
      }
    }

    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read once. showPopup uses it to pick the light or dark ripple for each menu entry.
    lightTheme = ColorsUtil.INSTANCE.isSystemLight(getContext());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Recounting on every start refreshes the empty state, the subtitle and, when there are songs,
    // the list after returning from other screens.
    countSongInBackground();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Moves focus from the search field to the root view so the field is not focused on return.
    edtSearch.clearFocus();
    if (getView() != null) {
      getView().requestFocus();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    hideKeyboard();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The order matters: initView binds the views that initData, initAction and updateView use,
    // and initData loads sortMode before any loader result is sorted with it.
    View view = inflater.inflate(R.layout.fragment_all_rhythms, container, false);
    initView(view);
    initData();
    initAction(view);
    updateView();

    RecyclerView.LayoutManager recyclerViewLayoutManager =
        new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(recyclerViewLayoutManager);
    noResultsFound.setVisibility(View.GONE);
    // The adapter receives the `songs` reference itself, which is still empty until onLoadFinished
    // fills it.
    songsListAdapter = new AllSongsListAdapter(this, songs, addToSetlist);
    recyclerView.setAdapter(songsListAdapter);
    recyclerView.setLayoutManager(recyclerViewLayoutManager);
    return view;
  }

  /**
   * Counts songs in the local datastore that belong to the standard library and are not marked
   * deletedLocally. The callback switches between the empty view and the search field, stores the
   * count, refreshes the subtitle and, only when the count is above zero, restarts the loader.
   * With zero songs the loader is not restarted.
   */
  private void countSongInBackground() {
    ParseQuery<Song> query = ParseQuery.getQuery(Song.class);
    query.fromLocalDatastore();
    query.whereEqualTo("deletedLocally", false);
    query.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
    query.countInBackground((count, e) -> {
      hasSongs = count > 0;
      if (!hasSongs) {
        emptyView.setVisibility(View.VISIBLE);
        edtSearch.setVisibility(View.GONE);
        // With no songs the hidden search field is emptied and loses focus, and focus moves to the
        // root view.
        edtSearch.setText("");
        edtSearch.clearFocus();
        if (getView() != null) {
          getView().requestFocus();
        }
      } else {
        emptyView.setVisibility(View.GONE);
        edtSearch.setVisibility(View.VISIBLE);
      }
      songCount = count;
      updateSubtitleView();
      if (hasSongs) {
        LoaderManager.getInstance(AllSongsFragment.this)
            .restartLoader(THE_LOADER, null, AllSongsFragment.this)
            .forceLoad();
      }
    });
  }

  private void initView(View view) {
    headerView = view.findViewById(R.id.headerView);
    createSongButton = view.findViewById(R.id.createSongButton);
    noResultsFound = view.findViewById(R.id.noResultsFound);
    edtSearch = view.findViewById(R.id.edtSearch);
    recyclerView = view.findViewById(R.id.songListView);
    emptyView = view.findViewById(R.id.emptyView);
  }

  /**
   * Uses the same "sort_song_by" key that showSortByDialog writes. It falls back to the id of
   * NAME_ASCENDING when nothing is stored.
   */
  private void initData() {
    sortMode =
        SortMode.getById(
            SharedPreferencesUtils.getInt(
                requireContext(),
                "sort_song_by",
                SortMode.NAME_ASCENDING.getId()));
  }

  /**
   * Wires the header, the create button, the search field and the keyboard-dismiss touches. The
   * keyboard is hidden after any header action, on list touches and on taps on the root view.
   */
  private void initAction(View view) {
    headerView.setHeaderListener(
        action -> {
          switch (action) {
            case BACK:
              requireActivity().finish();
              break;
            case SORT:
              showSortByDialog();
              break;
          }
          hideKeyboard();
          // Returning null satisfies the Kotlin Unit-returning listener type.
          return null;
        });
    createSongButton.setOnClickListener(v -> handleClickCreateSongButton());

    edtSearch.setOnTextChangedListener(
        s -> {
          // The query is trimmed and lowercased with the default locale, matching how
          // updateSearchSong normalises song names before comparing.
          String newSearchSong = s.trim().toLowerCase(Locale.getDefault());
          updateSearchSong(newSearchSong);
        });

    recyclerView.setOnTouchListener(
        (v, event) -> {
          hideKeyboard();
          // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
          // still get clicks.
          return false;
        });

    view.setOnClickListener(
        v -> {
          hideKeyboard();
        });

    setOnBackPressedCallBack();
  }

  private void setOnBackPressedCallBack() {
    // Enabled from the start, so it takes back presses and closes the hosting activity.
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        requireActivity().finish();
      }
    };
    // Registering with the view lifecycle owner removes the callback when the view is destroyed,
    // so a recreated view does not add a second one.
    requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
  }

  /**
   * An empty query shows the whole master list with the create-song row. Otherwise songs are kept
   * whose trimmed, lowercased name contains the query, and songs without a name are skipped. For
   * example, the query "rock" matches " Rock Ballad " because it becomes "rock ballad". The filter
   * keeps master-list order, so results stay sorted. The create row is hidden, and "no results"
   * shows when nothing matches.
   */
  private void updateSearchSong(String newSearchSong) {
    if (newSearchSong.isEmpty()) {
      noResultsFound.setVisibility(View.GONE);
      songsListAdapter.setHideItemCreateSong(false);
      songsListAdapter.setSongs(songs);
    } else {
      List<Song> newSearchSongs =
          songs.stream()
              .filter(
                  song -> {
                    if (song.getName() == null) {
                      return false;
                    }
                    return song
                        .getName()
                        .trim()
                        .toLowerCase(Locale.getDefault())
                        .contains(newSearchSong);
                  })
              .collect(Collectors.toList());
      noResultsFound.setVisibility(newSearchSongs.isEmpty() ? View.VISIBLE : View.GONE);
      songsListAdapter.setHideItemCreateSong(true);
      songsListAdapter.setSongs(newSearchSongs);
    }
  }

  /**
   * Opens the create screen only while songCount is below the limit. With a limit of 10 and
   * songCount 10, the limit branch runs: users with the plus entitlement get a full-library
   * dialog, and everyone else goes to the paywall.
   */
  private void handleClickCreateSongButton() {
    if (songCount < ParseUtilities.INSTANCE.getSongLimit()) {
      openCreateSongScreen(false);
    } else {
      if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
        FragmentExtensionsKt.showDialog(
            AllSongsFragment.this,
            getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_TITLE),
            getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_MESSAGE),
            () -> null);
      } else {
        openPaywallScreen("Library-add-song-full");
      }
    }
  }

  /**
   * Both paths start SetlistOrSongActivity with the new-song action. A new song slides in from the
   * bottom, and the edit path starts without that custom animation.
   */
  private void openCreateSongScreen(boolean isEdit) {
    ActivityOptions activityOptions =
        ActivityOptions.makeCustomAnimation(
            requireContext(), com.fendebex.commons.R.anim.slide_in_bottom, 0);

    final Intent createIntent = new Intent(getActivity(), SetlistOrSongActivity.class);
    createIntent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
    if (isEdit) {
      startActivity(createIntent);
    } else {
      startActivity(createIntent, activityOptions.toBundle());
    }
  }

  private void updateView() {
    updateSubtitleView();
  }

  /**
   * Returns early when detached, since getString needs a context. With the plus entitlement the
   * subtitle is "count title", for example "12 <title>". Otherwise it is "count/limit title",
   * drawn red once the count reaches the limit, for example "10/10". The sort button state is
   * refreshed here as well.
   */
  private void updateSubtitleView() {
    Context context = getContext();
    if (context == null) return;
    String title = getString(com.fendebex.commons.R.string.LIBRARY_ITEM_RHYTHM);

    if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
      headerView.setSubtitleColor(com.fendebex.commons.R.attr.neutral800);
      headerView.setSubtitle(String.format("%d %s", songCount, title));
    } else {
      int limit = ParseUtilities.INSTANCE.getSongLimit();
      if (songCount < limit) {
        headerView.setSubtitleColor(com.fendebex.commons.R.attr.neutral800);
      } else {
        headerView.setSubtitleColor(com.fendebex.commons.R.attr.SBRedTextColor);
      }
      headerView.setSubtitle(String.format("%d/%d %s", songCount, limit, title));
    }
    updateSortButtonVisibility();
  }

  /** Enables the sort button only when there are songs. */
  private void updateSortButtonVisibility() {
    headerView.setEnableSortButton(hasSongs);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // One indefinite snackbar is built here and reused by onSelectionChanged for the selection
    // count.
    snackBar =
        Snackbar.make(
            SnackbarPositioning.windowHost(view),
            "",
            Snackbar.LENGTH_INDEFINITE);
    SnackbarPositioning.apply(snackBar);
    snackBar.getView().setBackgroundResource(R.drawable.shape_background_snack_bar);
    snackBar.setAction(
        getResources().getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Nothing happens until at least one song is selected. Then the selected songs go to
            // the chosen setlist and the activity closes.
            if (songsListAdapter.getAddedSongs().size() > 0) {
              SetlistEventHub.emitAddedSongsToSetlist(
                  setlist, songsListAdapter.getAddedSongs());
              getActivity().finish();
            }
          }
        });
    // The observers are bound to the view lifecycle, so they stop when the view is destroyed.
    observeSongEvents();
    observeSetlistSelection();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Request code 7 matches the edit screens started in onRowClicked and onLoadFinished. If that
    // screen reports the song was loaded into the metronome, this activity also returns OK and
    // closes, passing the result up.
    if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
      updateView();
    } else if ((requestCode == 7)
        && (resultCode == Activity.RESULT_OK)
        && (data != null)) {
      boolean isLoadedInMetronome =
          data.getBooleanExtra("com.fendebex.pulse.LOAD_IN_METRONOME_RESULT", false);
      if (isLoadedInMetronome && getActivity() != null) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
      }
    }
  }

  @Override
  public void onButtonClicked(Object object, View view, int position) {
    // Dispatches on the clicked view's id. The row's more button opens the action menu, and the
    // create row goes through the same limit checks as the create button.
    if (view.getId() == R.id.moreButton) {
      showPopup(view, (Song) object, position);
    } else if (view.getId() == R.id.createButtonRow) {
      handleClickCreateSongButton();
    }
  }

  /**
   * Builds the per-song action menu. Each entry gets a themed ripple and closes the popup before
   * acting. Without a context the entries keep their layout backgrounds.
   */
  public void showPopup(final View view, final Song song, final int position) {
    LayoutInflater inflater =
        (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    View popupView = inflater.inflate(R.layout.popup_menu_layout, null);
    final PopupWindow popupWindow =
        new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    final LinearLayout loada_in_metronome_layout = popupView.findViewById(R.id.lout_load_in_metro);
    final LinearLayout edit_layout = popupView.findViewById(R.id.lout_edit);
    final LinearLayout add_setlist_layout = popupView.findViewById(R.id.lout_add_setlist);
    final LinearLayout share_layout = popupView.findViewById(R.id.lout_share);
    final LinearLayout delete_layout = popupView.findViewById(R.id.lout_delete);

    if (getContext() != null) {
      if (lightTheme) {
        loada_in_metronome_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_light));
        edit_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_light));
        add_setlist_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_light));
        share_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_light));
        delete_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_light));
      } else {
        loada_in_metronome_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_dark));
        edit_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_dark));
        add_setlist_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_dark));
        share_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_dark));
        delete_layout.setBackground(
            ContextCompat
                .getDrawable(getContext(), R.drawable.ripple_popup_menu_dark));
      }
    }

    loada_in_metronome_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        loadInMetronome(song);
      }
    });

    edit_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // Over the limit, editing is replaced by the paywall. Otherwise the song is first emitted
        // on the hub and then the song screen is opened.
        if (isSongCountExceedLimit(songCount)) {
          PaywallActivity.Companion.launch(
              requireActivity(),
              188,
              true,
              "Library-edit-song-capacity-exceeded",
              "Library");
        } else {
          SongEventHub.emitEditSong(song, position, 2);
          openCreateSongScreen(true);
        }
      }
    });

    add_setlist_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // Emits the song on the hub before starting the add-to-setlist screen, the same
        // emit-then-start order the edit action uses.
        SetlistEventHub.emitAddSongToSetlist(song);
        final Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
        intent.setAction("com.fendebex.pulse.ACTION_ADD_TO_SETLIST");
        startActivity(intent);

      }
    });

    share_layout.setOnClickListener(
        v -> {
          popupWindow.dismiss();
          handleShareSong(song);
        });

    delete_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // After confirmation the song is removed from its setlists and deleted. This listener does
        // not touch `songs` or the adapter: the list changes only in handleDeleteSong, on a delete
        // event from the hub.
        String songTitle = song.getName();
        String message = "Are you sure you want to delete the song \"" + songTitle + "\"?";

        if (getActivity() != null) {
          BasicMaterialDialog dialog = BasicMaterialDialog
              .Companion
              .getInstance(
                  getString(com.fendebex.commons.R.string.LIBRARY_ACTIONSHEET_TITLE_DELETE_RHYTHM),
                  message,
                  null,
                  getString(com.fendebex.commons.R.string.GENERAL_ACTION_DELETE),
                  getString(com.fendebex.commons.R.string.GENERAL_DECLINE),
                  ContextCompat.getColor(
                      requireActivity(),
                      ColorsUtil.INSTANCE.getExpiredDealsValidationTextColor(
                          requireActivity())));
          dialog.setAction1ClickListener(
              new Function0<Unit>() {
                @Override
                public Unit invoke() {
                  LibraryParseExtensionsKt.removeFromSetlistsAndDelete(
                      song, position, requireContext(), false);
                  // Returning null satisfies the Kotlin Unit type.
                  return null;
                }
              });
          dialog.show(requireActivity().getSupportFragmentManager(),
              "onDeleteSetlistClicked");
        }
      }
    });

    // Clear the default translucent background
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // With a background drawable set, taps outside the popup dismiss it.
    popupWindow.setOutsideTouchable(true);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Redraws every row once the menu closes.
        songsListAdapter.notifyDataSetChanged();
      }
    });

    // The popup is measured unconstrained to get its natural width. Its right edge is then placed
    // at the anchor's horizontal centre, just below the anchor. For example, an anchor at x=900
    // that is 48 wide and a 400-wide popup give x = 900 - (400 - 24) = 524, and 524 + 400 = 924 is
    // the anchor's centre.
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    popupWindow.showAtLocation(view,
        Gravity.TOP | Gravity.LEFT,
        location[0] - (popupView.getMeasuredWidth() - view.getWidth() / 2),
        location[1] + view.getHeight());
  }

  /**
   * Wraps the single song in a loaded setlist at index 0, switches to the metronome tab, emits it
   * and closes this screen with RESULT_OK.
   */
  void loadInMetronome(Song song) {
    LoadedParseSetlist loadedParseSetlist = new LoadedParseSetlist();
    loadedParseSetlist.setSong(song);
    loadedParseSetlist.setSelectedIndex(0);
    MetronomeEventHub.INSTANCE.emitMetronomeTab(true, true);
    SetlistEventHub.emitLoadSetlist(loadedParseSetlist, true);
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }

  @Override
  public void onRowClicked(Object object, int position) {
    // The song-updated observer never clears its own replay cache, so it is cleared here before a
    // new edit starts.
    SongEventHub.clearSongUpdatedReplayCache();
    SongEventHub.emitEditSong((Song) object, position, 1);
    final Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
    intent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
    startActivityForResult(intent, 7);
  }

  @Override
  public void onRowDoubleClicked(Object object, int position) {
    loadInMetronome((Song) object);
  }

  @Override
  public void onSelectionChanged(int selectedItemCount) {
    // The text is updated on every change. The snackbar shows while any song is selected and is
    // dismissed at zero.
    snackBar.setText(selectedItemCount + " songs have been added");
    if (selectedItemCount > 0) {
      snackBar.show();
    } else {
      snackBar.dismiss();
    }
  }

  @NonNull
  @Override
  public Loader<List<Song>> onCreateLoader(int id, @Nullable Bundle args) {
    // The id and args are ignored, and every load creates a fresh SongsLoader.
    return new SongsLoader(getContext());
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Song>> loader, List<Song> data) {
    if (data != null) {
      List<Song> updateData = LibraryUtils.Companion.sortSongBySortMode(data, sortMode);
      songs.clear();
      songs.addAll(updateData);
      hasSongs = !songs.isEmpty();
      updateSortButtonVisibility();
      songsListAdapter.setHideItemCreateSong(false);
      songsListAdapter.setSongs(songs);
      if (songFromDeepLink != null) {
        int index = data.indexOf(songFromDeepLink);
        SongEventHub.emitEditSong(songFromDeepLink, index, 1);
        final Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
        intent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
        startActivityForResult(intent, 7);
        songFromDeepLink = null;
      }
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Song>> loader) {
    // Detaches the adapter so the list no longer shows data from the reset loader.
    recyclerView.setAdapter(null);
  }

  /**
   * Each handler except song-updated clears its hub's replay cache after handling, so a recreated
   * view does not handle the same event again. A received song is only stored, and the next
   * onLoadFinished opens it.
   */
  private void observeSongEvents() {
    SongEventHub.observeNewSongs(
        getViewLifecycleOwner(),
        song -> {
          handleNewSong(song);
          SongEventHub.clearNewSongReplayCache();
          return Unit.INSTANCE;
        });

    SongEventHub.observeDeleteSongs(
        getViewLifecycleOwner(),
        payload -> {
          handleDeleteSong(payload.getSong(), payload.getPosition(),
              payload.getAffectedSetlists());
          SongEventHub.clearDeleteSongReplayCache();
          return Unit.INSTANCE;
        });

    SongEventHub.observeSongUpdated(
        getViewLifecycleOwner(),
        payload -> {
          handleSongUpdated(payload.getSong(), payload.getPosition());
          return Unit.INSTANCE;
        });

    SongEventHub.observeAddedSetlists(
        getViewLifecycleOwner(),
        payload -> {
          showSBTealSnackBarMsgFromLibrary(
              String.format(
                  getString(com.fendebex.commons.R.string.LIBRARY_SONG_ADDED_TO_SETLIST),
                  payload.getNumber()));
          SongEventHub.clearAddedSetlistsReplayCache();
          return Unit.INSTANCE;
        });

    SongEventHub.observeReceiveSong(
        getViewLifecycleOwner(),
        payload -> {
          songFromDeepLink = payload.getSong();
          SongEventHub.clearReceiveSongReplayCache();
          return Unit.INSTANCE;
        });
  }

  /**
   * Reveals the list if the empty view was showing. It inserts the song at its sorted position (a
   * plain add into an empty list) and tells the adapter. It then recounts to refresh the subtitle
   * and reload, and bumps the review-prompt counter.
   */
  private void handleNewSong(Song song) {
    showSBTealSnackBarMsgFromLibrary(
        getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_SAVED_TO_LIBRARY));

    if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.GONE);
      edtSearch.setVisibility(View.VISIBLE);
    }
    if (songs.isEmpty()) {
      songs.add(song);
    } else {
      LibraryUtils.Companion.insertSongBySortMode(songs, song, sortMode);
    }
    hasSongs = true;
    updateSortButtonVisibility();
    songsListAdapter.insertSong(song, sortMode);

    countSongInBackground();
    SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(
        getContext(), "song_successfully_created");
  }

  private void handleDeleteSong(Song song, int position, List<Setlist> affectedSetlists) {
    // The context is taken now because the undo action and the dismiss callback can run later.
    Context context = requireContext();
    showSBTealSnackBarMsgFromLibrary(
        getResources().getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_DELETED),
        v -> {
          // Undo restores the song and its setlist links. The contains check keeps a song that is
          // already back from being inserted twice.
          LibraryParseExtensionsKt.restoreDeletedLocally(song, affectedSetlists, context);
          if (!songs.contains(song)) {
            LibraryUtils.Companion.insertSongBySortMode(songs, song, sortMode);
            songsListAdapter.insertSong(song, sortMode);
            hasSongs = true;
            updateSortButtonVisibility();
            countSongInBackground();
          }
        },
        new Snackbar.Callback() {
          @Override
          public void onDismissed(Snackbar snackbar, int event) {
            // Any dismissal other than the undo action, such as a timeout, makes the deletion
            // final. An undo dismissal arrives as DISMISS_EVENT_ACTION and is skipped.
            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
              LibraryParseExtensionsKt.finalizePendingDeletedLocally(
                  song, affectedSetlists, context);
            }
          }
        });

    songsListAdapter.removeSong(song);
    songs.remove(song);
    hasSongs = !songs.isEmpty();
    updateSortButtonVisibility();

    // An active search is refiltered so the removed song also disappears from the filtered view.
    // An empty search needs no refilter because the adapter had the song removed above.
    String searchText = edtSearch.getText().trim().toLowerCase(Locale.getDefault());
    if (!searchText.isEmpty()) {
      updateSearchSong(searchText);
    }

    countSongInBackground();
  }

  private void handleSongUpdated(Song song, int position) {
    showSBTealSnackBarMsgFromLibrary(
        getString(com.fendebex.commons.R.string.LIBRARY_POPUP_RHYTHM_SAVED_TO_LIBRARY));
    // Clears the song's accent and subdivision, then removes and reinserts the song, so a rename
    // moves it to its new sorted place.
    song.setAccentAndSubdivision(null);
    songs.remove(song);
    LibraryUtils.Companion.insertSongBySortMode(songs, song, sortMode);

    String searchText = edtSearch.getText().trim().toLowerCase(Locale.getDefault());
    // Called even with an empty query, so the adapter is always refreshed from the reordered
    // master list.
    updateSearchSong(searchText);

    SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(
        getContext(), "song_successfully_edited");
  }

  private void observeSetlistSelection() {
    SetlistEventHub.observeSetlistSelected(
        getViewLifecycleOwner(),
        payload -> {
          // Only remembered here. The snackbar action in onViewCreated uses it.
          setlist = payload.getSetlist();
          return Unit.INSTANCE;
        });
  }

  @Override
  public boolean onBackPressed() {
    // Reports every back press as handled.
    return true;
  }

  private void hideKeyboard() {
    InputMethodManager imm =
        (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the search field's window token. requireContext throws if the fragment is detached.
    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
  }

  private void showSortByDialog() {
    SortByDialog dialog = SortByDialog.newInstance(sortMode);
    // Stores the chosen mode and persists it under the key initData reads. It re-sorts the master
    // list in place, then reapplies the current search text so the adapter shows the new order,
    // filtered or not.
    dialog.setListener((mode) -> {
      sortMode = mode;
      SharedPreferencesUtils.setInt(
          requireContext(), "sort_song_by", mode.getId());
      List<Song> sortedSongs = LibraryUtils.Companion.sortSongBySortMode(songs, mode);
      songs.clear();
      songs.addAll(sortedSongs);
      updateSearchSong(edtSearch.getText().trim().toLowerCase(Locale.getDefault()));
      showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_SORTED));
    });

    dialog.show(getChildFragmentManager(), "SortByDialog");
  }

}
