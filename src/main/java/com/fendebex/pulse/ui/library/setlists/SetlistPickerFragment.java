/*
 * Shows a searchable list of setlists in one of two modes, chosen by the LOAD argument. In load
 * mode, tapping a row finishes the host activity and emits the tapped setlist, with index 0
 * selected, through SetlistEventHub. In add mode, a song arrives from the add-song-to-setlist
 * event stream. The header then shows that song's first section: tempo, meter, accents and
 * subdivision. Checked setlists collect in a selection list, and onSave adds the song to each of
 * them. A loader fills setlistsData, which the search box filters without regard to case before
 * handing it to the adapter.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.util.RhythmUtilities;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.extensions.LibraryParseExtensionsKt;
import com.fendebex.pulse.ui.common.interfaces.SimpleItemTouchHelperCallback;
import com.fendebex.pulse.ui.common.views.SearchEdittext;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;
import com.fendebex.pulse.utilities.FontUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kotlin.Unit;

public class SetlistPickerFragment extends Fragment
    implements SetlistPickerAdapter.AdapterListener, LoaderManager.LoaderCallbacks<List<Setlist>> {

  /**
   * Argument key for the mode flag: true means picking a setlist to load, false means adding a
   * song to setlists.
   */
  private static final String LOAD = "load";
  /**
   * Loader id used when restarting the loader in onCreateView.
   */
  private static final int THE_LOADER = 1;

  private SearchEdittext edtSearch;
  private RecyclerView recyclerView;
  SetlistPickerAdapter setlistPickerAdapter;
  private LinearLayout noResultsFound;
  private ItemTouchHelper mItemTouchHelper;

  private TextView songNameView;
  private TextView detailsView;
  private LinearLayout loutSongContent;
  private Song song;
  private Typeface accentTypeface;
  private Typeface noteTypeface;
  private TextView titleTextView;
  private TextView tvSetlistLibrary;

  /**
   * Mode flag read from the arguments in onCreate; the adapter receives its negation.
   */
  private boolean load = false;
  /**
   * Setlists the user has checked in add mode; onRowClicked keeps duplicates out and onSave reads
   * it.
   */
  private List<Setlist> setlists = new ArrayList<>();

  /**
   * Full loaded list, final so the loader callbacks refill the same object in place and the search
   * filter always reads current data.
   */
  private final List<Setlist> setlistsData = new ArrayList<>();

  public static SetlistPickerFragment newInstance(boolean load) {
    SetlistPickerFragment fragment = new SetlistPickerFragment();
    Bundle args = new Bundle();
    args.putBoolean(LOAD, load);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Expects creation through newInstance, which is what stores the LOAD flag in the arguments.
    load = getArguments().getBoolean(LOAD);
    // Lets onCreateOptionsMenu add the add-setlist action.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_setlist_picker, container, false);

    edtSearch = view.findViewById(R.id.edtSearch);
    noResultsFound = view.findViewById(R.id.noResultsFound);

    // For the cards
    recyclerView = view.findViewById(R.id.setlistsView);
    // Tells the RecyclerView that item changes do not change its own size.
    recyclerView.setHasFixedSize(true);

    // For the linear LayoutManager - as opposed to grid or staggered
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    if (isAdded()) {
      // restartLoader drops any earlier loader with this id, and forceLoad starts loading at once;
      // the results arrive in onLoadFinished.
      LoaderManager.getInstance(this).restartLoader(THE_LOADER, null, this).forceLoad();
    }

    setlistPickerAdapter = new SetlistPickerAdapter(this, setlistsData, !load);
    recyclerView.setAdapter(setlistPickerAdapter);
    // The drag callback works on the adapter, and onSongsRearranged starts drags through
    // mItemTouchHelper.
    SimpleItemTouchHelperCallback mCallback = new SimpleItemTouchHelperCallback(setlistPickerAdapter);
    mItemTouchHelper = new ItemTouchHelper(mCallback);
    mItemTouchHelper.attachToRecyclerView(recyclerView);

    edtSearch.setOnTextChangedListener(search -> {
      // Query and names are both trimmed and lowercased with Locale.ROOT, so the query "  Rock "
      // matches a setlist named "Classic ROCK".
      String searchQuery = search.trim().toLowerCase(Locale.ROOT);
      boolean isQueryEmpty = searchQuery.isEmpty();
      // An empty or blank query restores the full list and hides the no-results view.
      if (isQueryEmpty) {
        noResultsFound.setVisibility(View.GONE);
        setlistPickerAdapter.setData(setlistsData);
        return;
      }
      List<Setlist> filteredSetlists =
          setlistsData
              .stream()
              .filter(
                  setlist -> {
                    // Setlists without a name never match a non-empty query.
                    if (setlist.getName() == null) {
                      return false;
                    }
                    return setlist.getName().trim().toLowerCase(Locale.ROOT).contains(searchQuery);
                  })
              .collect(Collectors.toList());
      // The no-results view shows only when a non-empty query matches nothing.
      noResultsFound.setVisibility(
          filteredSetlists.isEmpty() ? View.VISIBLE : View.GONE);
      setlistPickerAdapter.setData(filteredSetlists);
    });

    // Returns false so scrolling and row touches still reach the RecyclerView after the keyboard
    // is hidden.
    recyclerView.setOnTouchListener((v, event) -> {
      hideKeyboard();
      return false;
    });

    view.setOnClickListener(v -> hideKeyboard());

    // Song header views, typefaces and the song event observer are set up only in add mode.
    if (!load) {
      songNameView = view.findViewById(R.id.songNameView);
      detailsView = view.findViewById(R.id.detailsView);
      loutSongContent = view.findViewById(R.id.lout_song_content);
      titleTextView = view.findViewById(R.id.titleTextView);
      tvSetlistLibrary = view.findViewById(R.id.tvSetlistLibrary);


      songNameView.setVisibility(View.VISIBLE);
      detailsView.setVisibility(View.VISIBLE);
      loutSongContent.setVisibility(View.VISIBLE);
      titleTextView.setVisibility(View.VISIBLE);
      tvSetlistLibrary.setVisibility(View.VISIBLE);

      noteTypeface = FontUtils.INSTANCE.getNoteTypeface(requireContext());

      accentTypeface = FontUtils.INSTANCE.getAccentTypeface(requireContext());

      // The observer that sets song is registered before initAddToSetlist reads song, so that read
      // sees only a song already delivered by then.
      observeAddSongToSetlistEvents();
      initAddToSetlist();
    }

    return view;
  }

  private void initAddToSetlist() {
    // Only a SetlistOrSongActivity host gets the title, save button, zero-count subtitle and close
    // icon.
    if (getActivity() instanceof SetlistOrSongActivity) {
      ((SetlistOrSongActivity) getActivity()).setTitleView(getString(
          com.fendebex.commons.R.string.LIBRARY_ADD_SONGS_TO_SETLIST));
      ((SetlistOrSongActivity) getActivity()).setShowSaveBtn(true);
      ((SetlistOrSongActivity) getActivity()).setSubtitle(
          String.format(getString(com.fendebex.commons.R.string.LIBRARY_SETLISTS_SELECTED), 0));
      ((SetlistOrSongActivity) getActivity()).setBackBtnDrawable(
          ContextCompat.getDrawable(requireContext(), R.drawable.ic_close));

      // Any exception raised while building the header, such as a null song or an empty section
      // list, is swallowed and leaves the header text unset.
      try {
        songNameView.setText(song.getName());

        // Only the first section, and below only its first subdivision, are shown.
        SongSection songSection = song.getSections().get(0);

        String bpmAsPresentableString =
            RhythmUtilities.getBpmAsPresentableString(songSection.getBpm());

        // With numerator 4 and denominator 4, this yields the bpm text followed by " | 4/4 | ".
        String firstPart =
            bpmAsPresentableString
                + " | "
                + songSection.getNumerator()
                + "/"
                + songSection.getDenominator()
                + " | ";

        String lastPart =
            com.fendebex.pulse.utilities.RhythmUtilities
                .getStringForDenominatorAndSubdivisionIdentifier(
                    songSection.getDenominator(), songSection.getSubdivisions().get(0));

        StringBuilder middlePart = new StringBuilder();
        // Each accent is followed by a space, so accents 1, 0, 2 give "1 0 2 ".
        for (int i = 0; i < songSection.getAccents().size(); i++) {
          middlePart.append(String.valueOf(songSection.getAccents().get(i))).append(" ");
        }

        String fullString = firstPart + middlePart + " | " + lastPart;

        SpannableStringBuilder finalStringToDisplay = new SpannableStringBuilder(fullString);

        // The accent font covers exactly middlePart, starting right after firstPart.
        finalStringToDisplay.setSpan(new CustomTypefaceSpan("", accentTypeface), firstPart.length(),
            firstPart.length() + middlePart.length(),
            SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        // The 3 skips the " | " separator placed between middlePart and lastPart, so the note font
        // covers exactly lastPart.
        finalStringToDisplay.setSpan(new CustomTypefaceSpan("", noteTypeface),
            firstPart.length() + middlePart.length() + 3,
            firstPart.length() + middlePart.length() + 3 + lastPart.length(),
            SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

        detailsView.setVisibility(View.VISIBLE);
        detailsView.setText(finalStringToDisplay);
      } catch (Exception ignored) {

      }
    }
  }


  public void onSave() {
    // With nothing checked, no setlist changes, but the activity still finishes and the event
    // reports 0.
    if (setlists.size() > 0) {
      ArrayList<Song> songs = new ArrayList<>();
      songs.add(song);
      // The same one-song list is added to every checked setlist.
      LibraryParseExtensionsKt.addSongsToEachSetlist(setlists, songs);
    }
    getActivity().finish();
    // Emits the number of checked setlists after the activity is told to finish.
    SongEventHub.emitAddedSetlists(setlists.size());
  }

  @Override
  public void onSongsRearranged(RecyclerView.ViewHolder viewHolder) {
    mItemTouchHelper.startDrag(viewHolder);
  }

  @Override
  public void onRowClicked(Setlist setlist, int position, Boolean isChecked) {
    // In add mode a check adds the setlist, contains() stops it from being added twice, and an
    // uncheck removes it. The subtitle then shows the new count.
    if (!load) {
      if (isChecked) {
        if (!setlists.contains(setlist)) {
          setlists.add(setlist);
        }
      } else {
        setlists.remove(setlist);
      }
      ((SetlistOrSongActivity) getActivity()).setSubtitle(
          String.format(getString(com.fendebex.commons.R.string.LIBRARY_SETLISTS_SELECTED), setlists.size()));
    } else {
      // In load mode a tap ends the host activity and emits the setlist wrapped with selected
      // index 0.
      getActivity().finish();

      LoadedParseSetlist loadedParseSetlist = new LoadedParseSetlist();
      loadedParseSetlist.setSetList(setlist);
      loadedParseSetlist.setSelectedIndex(0);
      SetlistEventHub.emitLoadSetlist(loadedParseSetlist, true);
    }
  }

  @Override
  public void onRowDoubleClicked(Object context, int position) {
  }

  @Override
  public void onListIsEmpty(boolean isEmpty) {

  }

  @Override
  public void onMoreButtonClicked(View view, Setlist setlist, int position) {

  }

  @Override
  public Loader<List<Setlist>> onCreateLoader(int id, Bundle args) {
    return new SetlistsLoader(getContext());
  }


  @Override
  public void onLoadFinished(Loader<List<Setlist>> loader, List<Setlist> data) {
    // Replaces the contents rather than the reference, so the search filter keeps reading the same
    // list.
    setlistsData.clear();
    setlistsData.addAll(data);
    setlistPickerAdapter.setData(setlistsData);
  }

  @Override
  public void onLoaderReset(Loader<List<Setlist>> loader) {
    // Empties the list when the loader resets so the adapter stops showing its data.
    setlistsData.clear();
    setlistPickerAdapter.setData(setlistsData);
  }

  private void observeAddSongToSetlistEvents() {
    // Tied to getViewLifecycleOwner, so the observation ends when this fragment's view is
    // destroyed.
    SetlistEventHub.observeAddSongToSetlist(getViewLifecycleOwner(), setlistPayload -> {
      song = setlistPayload.getSong();
      SetlistEventHub.clearAddSongToSetlistReplayCache();

      return Unit.INSTANCE;
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_add, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Other items return false so other handlers can take them.
    if (item.getItemId() == R.id.addAction) {
      Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
      intent.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
      startActivity(intent);
      return true;
    }
    return false;
  }

  private void hideKeyboard() {
    InputMethodManager imm =
        (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the search field's window token; flag 0 hides the keyboard however it was shown.
    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
  }
}
