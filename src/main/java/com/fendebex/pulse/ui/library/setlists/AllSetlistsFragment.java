/*
 * Shows the standard library's setlists as a searchable, sortable list and handles the actions on
 * each row. The main refresh path is countSetlistInBackground. It queries the local Parse
 * datastore, sorts the results by sortMode, refills setlistData, pushes that list to the adapter
 * (or reapplies the current search), and then updates setlistCount and the header subtitle.
 * Observers on the event hubs patch setlistData in place for new, updated and deleted setlists,
 * then rerun that query. Creating and duplicating a setlist share one limit gate: below the limit
 * the action proceeds; at or above it, Plus users get an alert and everyone else gets the paywall.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.navigation.fragment.FragmentKt;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.extensions.LibraryParseExtensionsKt;
import com.fendebex.pulse.ui.common.interfaces.SimpleItemTouchHelperCallback;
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

public class AllSetlistsFragment extends BaseLibraryFragment
    implements SetlistListAdapter.AdapterListener, LoaderManager.LoaderCallbacks<List<Setlist>> {

  private HeaderView headerView;
  /**
   * Attached to the RecyclerView in onCreateView; onSongsRearranged starts drags through it.
   */
  private ItemTouchHelper mItemTouchHelper;
  private Button createSetlistButton;
  private SearchEdittext edtSearch;

  private LinearLayout noResultsFound;
  LinearLayout emptyView;
  /**
   * The full sorted list, never the filtered one. It is cleared and refilled in place rather than
   * reassigned; search builds separate filtered lists from it.
   */
  private final List<Setlist> setlistData = new ArrayList<>();
  private Setlist setlistFromDeepLink = null;
  /**
   * The size of the last local datastore query result, compared against the setlist limit. It
   * stays 0 until the first query returns, so until then the limit checks treat the library as
   * empty.
   */
  private int setlistCount = 0;
  private RecyclerView recyclerView;
  SetlistListAdapter setlistListAdapter;
  /**
   * Read once per fragment instance; chooses between the light and dark ripple backgrounds in the
   * row popup.
   */
  boolean lightTheme = false;
  /**
   * Replaced in initData by the value persisted under "sort_setlist_by".
   */
  private SortMode sortMode = SortMode.NAME_ASCENDING;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lightTheme = ColorsUtil.INSTANCE.isSystemLight(getContext());
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The order matters: initView must run before initData and initAction, which use the views.
    // The adapter must exist before countSetlistInBackground, whose callback calls it. updateView
    // runs while setlistCount is still 0, so the subtitle first shows a zero count until the query
    // returns.
    View view = inflater.inflate(R.layout.fragment_all_setlists, container, false);
    initView(view);
    initData();
    initAction(view);
    updateView();
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setHasFixedSize(true);
    setlistListAdapter = new SetlistListAdapter(this, setlistData, false);
    // The create-setlist item stays visible while no search is active; updateSearchSetlist hides
    // it for a non-empty query.
    setlistListAdapter.setHideItemCreateSetlist(false);
    // The callback wraps the adapter, so drag moves reach it directly.
    SimpleItemTouchHelperCallback itemTouchHelperCallback = new SimpleItemTouchHelperCallback(setlistListAdapter);
    mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
    mItemTouchHelper.attachToRecyclerView(recyclerView);
    recyclerView.setAdapter(setlistListAdapter);
    countSetlistInBackground();

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registered here and not in onCreateView, because getViewLifecycleOwner throws until
    // onCreateView has returned. Binding to the view lifecycle stops the observers when the view
    // is destroyed.
    observeSetlistEvents();
  }

  private void observeSetlistEvents() {
    // Handles a setlist received from outside and opens its detail screen. The isAdded guard keeps
    // findNavController from running on a detached fragment. Clearing the replay cache after
    // handling keeps a later observer from receiving the same event again.
    SongEventHub.observeReceiveSetlist(getViewLifecycleOwner(), event -> {
      if (!isAdded()) {
        return kotlin.Unit.INSTANCE;
      }
      setlistFromDeepLink = event.getSetlist();
      SetlistEventHub.emitSetlistSelected(setlistFromDeepLink);
      FragmentKt.findNavController(this).navigate(R.id.action_fragmentAllSetList_to_fragmentSetList);
      SongEventHub.clearReceiveSetlistReplayCache();
      return kotlin.Unit.INSTANCE;
    });
    // Each observer handles its event and then clears that event's replay cache, so a recreated
    // view does not apply the same change twice.
    SetlistEventHub.observeNewSetlists(getViewLifecycleOwner(), event -> {
      handleNewSetlist(event.getSetlist(), event.isDuplicate(), event.getShowSnack());
      SetlistEventHub.clearNewSetlistReplayCache();
      return kotlin.Unit.INSTANCE;
    });
    SetlistEventHub.observeUpdateSetlists(getViewLifecycleOwner(), event -> {
      handleUpdateSetlist(event.getSetlist());
      SetlistEventHub.clearUpdateSetlistReplayCache();
      return kotlin.Unit.INSTANCE;
    });
    SetlistEventHub.observeDeleteSetlists(getViewLifecycleOwner(), event -> {
      handleDeleteSetlist(event.getSetlist(), event.getPosition());
      SetlistEventHub.clearDeleteSetlistReplayCache();
      return kotlin.Unit.INSTANCE;
    });
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dismisses the keyboard for the search field when the screen stops being visible.
    hideKeyboard();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 6 with RESULT_OK refreshes. It redraws the subtitle from the last known
    // setlistCount and the current entitlement and limit; no new query is run.
    if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
      updateView();
    }
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Opens the same screen, with the same intent action and slide-in animation, as
    // openCreateSetlistScreen.
    if (item.getItemId() == R.id.addAction) {
      // open the setlist creation screen
      ActivityOptions options =
          ActivityOptions.makeCustomAnimation(requireContext(), com.fendebex.commons.R.anim.slide_in_bottom, 0);
      Intent i = new Intent(getActivity(), SetlistOrSongActivity.class);
      i.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
      startActivity(i, options.toBundle());

      return true;
    }
    return false;
  }

  @Override
  public void onSongsRearranged(RecyclerView.ViewHolder viewHolder) {
    mItemTouchHelper.startDrag(viewHolder);
  }

  @Override
  public void onRowClicked(@NonNull Setlist setlist, int position) {
    // Navigation needs an attached fragment; a click arriving after detach is ignored.
    if (!isAdded()) {
      return;
    }
    SetlistEventHub.emitSetlistSelected(setlist);
    FragmentKt.findNavController(this).navigate(R.id.action_fragmentAllSetList_to_fragmentSetList);
  }

  @Override
  public void onRowDoubleClicked(@NonNull Object model, int position) {
    // The adapter is expected to pass a Setlist here; any other type throws ClassCastException.
    Setlist setlist = (Setlist) model;
    loadInMetronome(setlist);
  }

  @Override
  public void onMoreButtonClicked(@NonNull View parent, @NonNull Setlist setlist, int position) {
    // The position is forwarded so that dismissing the popup can refresh that row.
    showPopup(parent, setlist, position);
  }

  @Override
  public void onListIsEmpty(boolean isEmpty) {
    // An empty list hides the search field and the no-results view. A non-empty list leaves
    // noResultsFound alone, because updateSearchSetlist controls it.
    if (isEmpty) {
      emptyView.setVisibility(View.VISIBLE);
      edtSearch.setVisibility(View.GONE);
      noResultsFound.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      edtSearch.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCreateSetlistClicked() {
    handleClickCreateSetlistButton();
  }

  //region SetlistsLoader
  @NonNull
  @Override
  public Loader<List<Setlist>> onCreateLoader(int id, @Nullable Bundle args) {
    return new SetlistsLoader(getContext());
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Setlist>> loader, List<Setlist> data) {
    // A null result keeps the current list as it is.
    if (data == null) {
      return;
    }
    // The sorted result is copied into setlistData in place before the adapter is updated.
    List<Setlist> sortData = LibraryUtils.Companion.sortSetlistBySortMode(data, sortMode);
    setlistData.clear();
    setlistData.addAll(sortData);
    updateSortButtonVisibility();
    setlistListAdapter.setData(setlistData);
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Setlist>> loader) {
    setlistData.clear();
    updateSortButtonVisibility();
    setlistListAdapter.setData(setlistData);
  }
  //endregion

  //region Event Handlers
  private void handleNewSetlist(@NonNull Setlist setlist, boolean isDuplicate, boolean showSnack) {
    // Leaves the empty state as soon as a setlist arrives, without waiting for the background
    // count to confirm it.
    if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.GONE);
      edtSearch.setVisibility(View.VISIBLE);
    }
    // An empty list just takes the item; otherwise it is inserted at its sorted position.
    if (setlistData.isEmpty()) {
      setlistData.add(setlist);
    } else {
      LibraryUtils.Companion.insertSetlistBySortMode(setlistData, setlist, sortMode);
    }
    updateSortButtonVisibility();
    // The adapter gets the insert separately from setlistData. The search filter is not reapplied
    // here; the countSetlistInBackground callback reapplies it once its query returns.
    setlistListAdapter.insertSetlist(setlist, sortMode);
    // Increment the setlist count to use later for app rating
    if (showSnack) {
      // Counted only when a snackbar is requested, so silent inserts do not feed the review
      // counter.
      SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(getContext(),
          "setlist_successfully_created");
    }

    // Refresh the count on the title bar
    countSetlistInBackground();

    if (showSnack) {
      // A duplicate and a plain save show different snackbar messages.
      if (isDuplicate) {
        showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_DUPLICATED));
      } else {
        showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_SAVED));
      }
    }
  }

  private void handleUpdateSetlist(@NonNull Setlist setlist) {
    // Removing and reinserting moves an edited setlist to its new sorted position, for example
    // after a rename under name sorting.
    setlistData.remove(setlist);
    LibraryUtils.Companion.insertSetlistBySortMode(setlistData, setlist, sortMode);
    String query = edtSearch.getText().trim().toLowerCase(Locale.ROOT);
    // Reapplying the current query sends the adapter the new order; an empty query shows the full
    // list.
    updateSearchSetlist(query);

    countSetlistInBackground();
    showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_SAVED));
  }

  private void handleDeleteSetlist(@NonNull Setlist setlist, int position) {
    // The context is captured now because the snackbar callbacks run later, when requireContext
    // could throw on a detached fragment.
    Context context = requireContext();
    // With a known position, the adapter removes that row and the returned item is dropped from
    // setlistData. With a negative position, the setlist is removed by value and the adapter gets
    // the whole list again.
    if (position >= 0) {
      Setlist removedSetlist = setlistListAdapter.removeAt(position);
      if (removedSetlist != null) {
        setlistData.remove(removedSetlist);
      }
    } else {
      setlistData.remove(setlist);
      setlistListAdapter.setData(setlistData);
    }
    updateSortButtonVisibility();
    countSetlistInBackground();
    // UNDO restores the setlist at its original position. Any other dismissal (timeout, swipe, or
    // replacement by another snackbar) makes the deletion final through onDismissed.
    showSBTealSnackBarMsgFromLibrary(
        getString(com.fendebex.commons.R.string.LIBRARY_POPUP_SETLIST_DELETED),
        v -> LibraryParseExtensionsKt.restoreDeletedLocally(setlist, position, context),
        new Snackbar.Callback() {
          @Override
          public void onDismissed(Snackbar transientBottomBar, int event) {
            // If UNDO was not pressed, ensure the setlist is permanently removed
            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
              LibraryParseExtensionsKt.finalizePendingDeletedLocally(setlist, context);
            }
          }
        });
  }
  //endregion

  private void loadInMetronome(@NonNull Setlist setlist) {
    LoadedParseSetlist loadedParseSetlist = new LoadedParseSetlist();
    loadedParseSetlist.setSetList(setlist);

    // Switch to the metronome tab and load the selected setlist into the metronome
    MetronomeEventHub.INSTANCE.emitMetronomeTab(true, true);
    SetlistEventHub.emitLoadSetlist(loadedParseSetlist, true);
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }

  private void initView(@NonNull View view) {
    headerView = view.findViewById(R.id.headerView);
    createSetlistButton = view.findViewById(R.id.createSetlistButton);
    edtSearch = view.findViewById(R.id.edtSearch);
    noResultsFound = view.findViewById(R.id.noResultsFound);
    recyclerView = view.findViewById(R.id.setlistsView);
    emptyView = view.findViewById(R.id.emptyView);
  }

  private void initData() {
    // The sort mode persists under "sort_setlist_by", defaulting to name ascending.
    // showSortByDialog writes the same key.
    int sortId = SharedPreferencesUtils.getInt(requireContext(),
        "sort_setlist_by", SortMode.NAME_ASCENDING.getId());
    sortMode = SortMode.getById(sortId);
  }

  private void initAction(@NonNull View view) {
    headerView.setHeaderListener(action -> {
      // BACK finishes the whole activity and SORT opens the sort dialog. Every action, including
      // ones not listed here, then hides the keyboard.
      switch (action) {
        case BACK:
          requireActivity().finish();
          break;
        case SORT:
          showSortByDialog();
          break;
      }
      hideKeyboard();
      // The listener is a Kotlin function returning Unit, so returning null from Java is accepted.
      return null;
    });
    createSetlistButton.setOnClickListener(v -> handleClickCreateSetlistButton());
    // The query is trimmed and lowercased with Locale.ROOT, the same as the names in
    // updateSearchSetlist, so matching ignores case. For example, "  Rock " becomes "rock", which
    // matches "Rock Night".
    edtSearch.setOnTextChangedListener(inputText -> updateSearchSetlist(inputText.trim().toLowerCase(Locale.ROOT)));
    recyclerView.setOnTouchListener((v, event) -> {
      hideKeyboard();
      // Returning false leaves scrolling and row touches to the RecyclerView.
      return false;
    });
    // Hide the keyboard when tapping the empty space of the fragment
    view.setOnClickListener(v -> hideKeyboard());

    setOnBackPressedCallBack();
  }

  private void setOnBackPressedCallBack() {
    // Enabled from the start and tied to the view lifecycle, so it is removed with the view. While
    // active, system back finishes the activity instead of popping the navigation stack.
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        requireActivity().finish();
      }
    };

    requireActivity().getOnBackPressedDispatcher()
        .addCallback(getViewLifecycleOwner(), callback);
  }

  private void updateView() {
    updateSubtitleView();
  }

  private void handleClickCreateSetlistButton() {
    // Example with a limit of 5: a count of 4 opens the create screen; a count of 5 shows the
    // full-library alert for Plus users and the paywall for everyone else.
    int setlistLimit = ParseUtilities.INSTANCE.getSetlistLimit();
    if (setlistCount < setlistLimit) {
      openCreateSetlistScreen();
    } else if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
      FragmentExtensionsKt.showDialog(this,
          getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_TITLE),
          getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_MESSAGE), () -> null);
    } else {
      PaywallActivity.Companion.launch(requireActivity(),
          188,
          true,
          "Library-add-setlist-full",
          "Library");
    }
  }

  private void openCreateSetlistScreen() {
    ActivityOptions options =
        ActivityOptions.makeCustomAnimation(requireContext(), com.fendebex.commons.R.anim.slide_in_bottom, 0);
    Intent i = new Intent(getActivity(), SetlistOrSongActivity.class);
    i.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
    startActivity(i, options.toBundle());
  }

  private void updateSubtitleView() {
    String subtitle;
    String containerType = getString(com.fendebex.commons.R.string.LIBRARY_ITEM_SETLIST);
    // Plus users see "N label" in the neutral color. Others see "N/L label", turning red once the
    // count reaches the limit; for example, 5 of 5 shows "5/5" in red.
    if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
      subtitle = String.format("%d %s", setlistCount, containerType);
      headerView.setSubtitleColor(com.fendebex.commons.R.attr.neutral800);
    } else {
      int setlistLimit = ParseUtilities.INSTANCE.getSetlistLimit();
      if (setlistCount < setlistLimit) {
        headerView.setSubtitleColor(com.fendebex.commons.R.attr.neutral800);
      } else {
        headerView.setSubtitleColor(com.fendebex.commons.R.attr.SBRedTextColor);
      }

      subtitle = String.format("%d/%d %s", setlistCount, setlistLimit, containerType);
    }
    headerView.setSubtitle(subtitle);
    // Also refreshes the sort button, since the subtitle is redrawn after each count.
    updateSortButtonVisibility();
  }

  private void updateSortButtonVisibility() {
    // Sorting is enabled whenever the full list has items, even if the current search filter
    // matches none.
    headerView.setEnableSortButton(!setlistData.isEmpty());
  }

  // region Parse calls
  private void countSetlistInBackground() {
    ParseQuery<Setlist> query = ParseQuery.getQuery(Setlist.class);
    // Reads only the on-device datastore, not the server. Setlists flagged deletedLocally (for
    // example, a delete still waiting on its UNDO snackbar) are excluded, as are setlists outside
    // the standard library.
    query.fromLocalDatastore();
    query.whereEqualTo("deletedLocally", false);
    query.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());

    query.findInBackground((List<Setlist> objects, ParseException e) -> {
      // setlistData is cleared first, whether or not the query succeeded.
      setlistData.clear();
      // objects will be a list of Setlists that are in the local datastore and not locally deleted
      if (e == null && objects != null && objects.size() > 0) {
        emptyView.setVisibility(View.GONE);
        edtSearch.setVisibility(View.VISIBLE);
        LibraryUtils.ensureLegacySetlistPlayedAtPinned(objects);
        List<Setlist> sortData = LibraryUtils.Companion.sortSetlistBySortMode(objects, sortMode);
        setlistData.addAll(sortData);
        // A non-empty search is reapplied to the reloaded data so the visible list stays filtered.
        String searchText = edtSearch.getText().trim().toLowerCase(Locale.ROOT);
        if (!searchText.isEmpty()) {
          updateSearchSetlist(searchText);
        } else {
          setlistListAdapter.setData(setlistData);
        }
      } else {
        // On an error or an empty result, the empty state is shown and the search field is reset
        // and unfocused.
        emptyView.setVisibility(View.VISIBLE);
        edtSearch.setVisibility(View.GONE);
        noResultsFound.setVisibility(View.GONE);
        edtSearch.setText("");
        edtSearch.clearFocus();
      }

      // A null result list counts as 0, so the subtitle and limit gates treat the library as
      // empty.
      setlistCount = objects != null ? objects.size() : 0;
      updateSubtitleView();
    });
    // These lines run right after the query starts, before its callback. The list view shows while
    // the query runs, and the callback can switch back to the empty state.
    emptyView.setVisibility(View.GONE);
    edtSearch.setVisibility(View.VISIBLE);
  }
  //endregion

  public void showPopup(View anchor, @NonNull Setlist setlist, int position) {
    View popupView;

    LayoutInflater layoutInflater =
        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent; the PopupWindow supplies its container.
    popupView = layoutInflater.inflate(R.layout.popup_menu_setlist, null);

    final PopupWindow popupWindow =
        new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    LinearLayout btnLoadInMetronome = popupView.findViewById(R.id.lout_load_in_metro);
    LinearLayout btnEdit = popupView.findViewById(R.id.lout_edit);
    LinearLayout btnDuplicate = popupView.findViewById(R.id.lout_duplicate);
    LinearLayout btnShare = popupView.findViewById(R.id.lout_share);
    LinearLayout btnDelete = popupView.findViewById(R.id.lout_delete);

    // lightTheme chooses between the light and dark ripple drawables for all five rows.
    if (lightTheme) {
      btnLoadInMetronome.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_light));
      btnEdit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_light));
      btnDuplicate.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_light));
      btnShare.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_light));
      btnDelete.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_light));
    } else {
      btnLoadInMetronome.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_dark));
      btnEdit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_dark));
      btnDuplicate.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_dark));
      btnShare.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_dark));
      btnDelete.setBackground(
          ContextCompat.getDrawable(requireContext(), R.drawable.ripple_popup_menu_dark));
    }

    btnLoadInMetronome.setOnClickListener(v -> {
      popupWindow.dismiss();
      loadInMetronome(setlist);
    });

    btnEdit.setOnClickListener(v -> {
      popupWindow.dismiss();
      if (isSetlistCountExceedLimit(setlistCount)) {
        openPaywallScreen("Library-edit-setlist-capacity-exceeded");
      } else {
        // The setlist is published on SetlistEventHub before the edit activity starts; the intent
        // itself carries only the action.
        SetlistEventHub.emitSetlistSelected(setlist);
        Intent i = new Intent(getActivity(), SetlistOrSongActivity.class);
        i.setAction("com.fendebex.pulse.ACTION_EDIT_SETLIST");
        startActivity(i);
      }
    });

    btnDuplicate.setOnClickListener(v -> {
      popupWindow.dismiss();
      handleClickDuplicateSetlistButton(setlist);
    });

    btnShare.setOnClickListener(v -> {
      popupWindow.dismiss();
      handleShareSetlist(setlist);
    });

    btnDelete.setOnClickListener(v -> {
      popupWindow.dismiss();

      String deleteDialogTitle1 = getString(com.fendebex.commons.R.string.LIBRARY_ACTION_SHEET_TITLE_DELETE_SETLIST_PART_1);
      String deleteDialogTitle2 = getString(com.fendebex.commons.R.string.LIBRARY_ACTION_SHEET_TITLE_DELETE_SETLIST_PART_2);
      // The title is built from two string resources with the setlist name between them.
      String deleteDialogTitle = deleteDialogTitle1 + setlist.getName() + deleteDialogTitle2;
      // The dialog is only shown while the fragment has an activity; declining does nothing.
      if (getActivity() != null) {
        BasicMaterialDialog deleteDialog =
            BasicMaterialDialog.Companion.getInstance(getString(com.fendebex.commons.R.string.LIBRARY_BUTTON_TITLE_DELETE_SETLIST),
                deleteDialogTitle, null, getString(com.fendebex.commons.R.string.GENERAL_ACTION_DELETE),
                getString(com.fendebex.commons.R.string.GENERAL_DECLINE),
                ContextCompat.getColor(requireActivity(),
                    ColorsUtil.INSTANCE.getExpiredDealsValidationTextColor(requireActivity())));
        deleteDialog.setAction1ClickListener(
            new Function0<kotlin.Unit>() {
              @Override
              public kotlin.Unit invoke() {
                LibraryParseExtensionsKt.deleteLocally(setlist, position, requireContext(), false);
                return null;
              }
            });
        deleteDialog.show(requireActivity().getSupportFragmentManager(), "loutDelete");
      }
    });

    // A non-null background together with setOutsideTouchable lets taps outside the popup dismiss
    // it.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setOutsideTouchable(true);
    // On dismiss, the adapter row one past the reported position is refreshed; for example,
    // position 2 refreshes row 3.
    popupWindow.setOnDismissListener(() -> setlistListAdapter.notifyItemChanged(position + 1));

    int[] xy = new int[2];
    anchor.getLocationOnScreen(xy);
    // Measured with unspecified constraints to get the popup's natural size before placing it.
    popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    // x puts the popup's right edge at the anchor's horizontal center, and y puts it just below
    // the anchor. Example: an anchor at x 900, 40 wide, with a 300-wide popup gives 900 - (300 -
    // 20) = 620, so the right edge lands at 920.
    popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT,
        (xy[0] - (popupView.getMeasuredWidth() - anchor.getWidth() / 2)), (xy[1] + anchor.getHeight()));
  }

  //region Duplicate Setlist
  private void handleClickDuplicateSetlistButton(@NonNull Setlist setlist) {
    // Uses the same limit gate as creating a setlist, since a duplicate adds one more setlist.
    int setlistLimit = ParseUtilities.INSTANCE.getSetlistLimit();
    if (setlistCount < setlistLimit) {
      handleDuplicateSetlist(setlist);
    } else if (PaywallSubscriptionManager.INSTANCE.getHasPlusEntitlement()) {
      FragmentExtensionsKt.showDialog(this,
          getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_TITLE),
          getString(com.fendebex.commons.R.string.PERFORMANCE_FULL_LIBRARY_ALERT_MESSAGE), () -> null);
    } else {
      PaywallActivity.Companion.launch(requireActivity(),
          188,
          true,
          "Library-add-setlist-full",
          "Library");
    }
  }

  private void handleDuplicateSetlist(@NonNull Setlist setlist) {
    // The copy is saved to the local datastore; this method does not change setlistData or the
    // adapter.
    Setlist duplicateSetlist = setlist.duplicate(getContext());
    LibraryParseExtensionsKt.saveLocally(duplicateSetlist, true);
  }
  //endregion

  private void hideKeyboard() {
    // The search field's window token also hides the keyboard when another view in the same window
    // has focus.
    InputMethodManager inputMethodManager =
        (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
  }

  private void updateSearchSetlist(String query) {
    // An empty query restores the full list and the create-setlist item.
    if (query.isEmpty()) {
      noResultsFound.setVisibility(View.GONE);
      setlistListAdapter.setHideItemCreateSetlist(false);
      setlistListAdapter.setData(setlistData);
      return;
    }
    List<Setlist> filteredData =
        setlistData.stream().filter(item -> {
          if (item.getName() == null) {
            return false;
          }
          return item.getName().trim().toLowerCase(Locale.ROOT).contains(query);
        }).collect(Collectors.toList());
    noResultsFound.setVisibility(filteredData.isEmpty() ? View.VISIBLE : View.GONE);
    setlistListAdapter.setHideItemCreateSetlist(true);
    setlistListAdapter.setData(filteredData);
  }

  private void showSortByDialog() {
    SortByDialog dialog = SortByDialog.newInstance(sortMode);
    // The lambda parameter shadows the field, so the assignment needs this. The new mode is
    // persisted, setlistData is re-sorted, and the search filter is reapplied.
    dialog.setListener(sortMode -> {
      this.sortMode = sortMode;
      SharedPreferencesUtils.setInt(requireContext(), "sort_setlist_by",
          sortMode.getId());
      List<Setlist> data = LibraryUtils.Companion.sortSetlistBySortMode(setlistData, sortMode);
      // The clear relies on sortSetlistBySortMode returning a separate list; if it returned
      // setlistData itself, the clear would empty both.
      setlistData.clear();

      setlistData.addAll(data);
      // Reapply the current search filter
      updateSearchSetlist(edtSearch.getText().trim().toLowerCase(Locale.ROOT));
      showSBTealSnackBarMsgFromLibrary(getString(com.fendebex.commons.R.string.LIBRARY_SORTED));

    });
    dialog.show(getChildFragmentManager(), "SortByDialog");
  }
}
