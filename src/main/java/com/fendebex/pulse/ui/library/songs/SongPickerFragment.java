/*
 * Lets the user pick a song from the standard library kept in the local Parse datastore.
 * onCreateView starts a background query, and its callback sorts the results by the saved sort
 * mode, keeps them in songs and hands them to the adapter. Search text filters songs by a
 * case-insensitive substring of the name without changing songs itself. The sort dialog re-sorts
 * songs and reapplies the current search. Picking a row wraps the song in a LoadedParseSetlist,
 * emits it through SetlistEventHub and finishes the host activity.
 */
package com.fendebex.pulse.ui.library.songs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.ui.common.views.SearchEdittext;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.data.Library;
import com.fendebex.pulse.ui.library.data.SortMode;
import com.fendebex.pulse.ui.library.dialogs.SortByDialog;
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub;
import com.fendebex.pulse.ui.library.utils.LibraryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SongPickerFragment extends Fragment implements SongPickerAdapter.AdapterListener {

    private static final String LOAD = "load";

    private RecyclerView recyclerView;
    SongPickerAdapter songPickerAdapter;
    private SearchEdittext edtSearch;
    private LinearLayout noResultsFound;
    private SortMode sortMode = SortMode.NAME_ASCENDING;
    private boolean load = false;
    /**
     * Holds the full sorted result of the query. Search results are derived from it and passed to
     * the adapter, but they are never stored back into it.
     */
    private final List<Song> songs = new ArrayList<>();



    public static SongPickerFragment newInstance(boolean load) {
        SongPickerFragment fragment = new SongPickerFragment();

        Bundle args = new Bundle();
        args.putBoolean(LOAD, load);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments such as newInstance sets; without them getArguments returns null and
        // this line throws.
        load = getArguments().getBoolean(LOAD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_song_picker, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.setlistsView);
        edtSearch = (SearchEdittext) view.findViewById(R.id.edtSearch);
        noResultsFound = (LinearLayout) view.findViewById(R.id.noResultsFound);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        songPickerAdapter = new SongPickerAdapter(this);
        recyclerView.setAdapter(songPickerAdapter);

        final String key = "sort_song_by";
        // Reads the saved sort mode id, falling back to name ascending when none is stored.
        int sortBy = SharedPreferencesUtils.getInt(requireContext(), key, SortMode.NAME_ASCENDING.getId());
        sortMode = SortMode.getById(sortBy);

        ParseQuery<Song> query = ParseQuery.getQuery(Song.class);
        query.fromLocalDatastore();
        // Keeps only songs not flagged as deleted locally and belonging to the standard library.
        // Including sections lets the adapter read each song's first section from the query
        // result.
        query.whereEqualTo("deletedLocally", false);
        query.whereEqualTo("libraryId", (new Library()).getStandardLibrary().getUniqueId());
        query.include("sections");

        // On error, the callback logs the exception and leaves the list as it was. A null result
        // is treated as empty, which leaves only the two separators on screen.
        query.findInBackground((objects, e) -> {
            if (e != null) {
                SbLog.log(e);
                return;
            }

            if (objects == null) {
                objects = new ArrayList<>();
            }
            List<Song> list = LibraryUtils.Companion.sortSongBySortMode(objects, sortMode);

            // Clears and refills the same final list, so searches and later sorts keep working on
            // this one object.
            songs.clear();
            songs.addAll(list);
            songPickerAdapter.setSongs(songs);
        });

        edtSearch.setOnTextChangedListener(text -> {
            // Trimming and lower-casing with Locale.ROOT matches the way updateSearchSong
            // normalises song names.
            String searchText = text.trim().toLowerCase(Locale.ROOT);
            updateSearchSong(searchText);
        });

        // Returning false lets the RecyclerView still scroll and handle clicks after the keyboard
        // is hidden.
        recyclerView.setOnTouchListener((view1, event) -> {
            hideKeyboard();
            return false;
        });

        view.setOnClickListener(view1 -> {
            hideKeyboard();
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addAction) {
            Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
            // Opens SetlistOrSongActivity with the new-setlist action.
            intent.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
            startActivity(intent);

            return true;
        }

        return false;
    }

    @Override
    public void onRowClicked(Object object, int position) {
        Song song = (Song) object;

        // The clicked song is sent as a LoadedParseSetlist with index 0. The row position is not
        // used.
        LoadedParseSetlist logSong = new LoadedParseSetlist();
        logSong.setSong(song);
        logSong.setSelectedIndex(0);

        SetlistEventHub.emitLoadSetlist(logSong,true);
        getActivity().finish();

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
    }

    private void updateSearchSong(final String searchText) {
        // An empty query restores the full list and hides the no-results view.
        if (searchText.isEmpty()) {
            noResultsFound.setVisibility(View.GONE);
            songPickerAdapter.setSongs(songs);
            return;
        }
        // Songs with a null name never match. Otherwise the trimmed, lower-cased name must contain
        // the query, so "love" matches " Lovely Day".
        List<Song> part = songs.stream().filter(object -> {
            if (object.getName() == null)
                return false;
            return object.getName().trim().toLowerCase(Locale.ROOT).contains(searchText);

        }).collect(Collectors.toList());

        // The no-results view appears only when a non-empty query matches nothing.
        noResultsFound.setVisibility(part.isEmpty() ? View.VISIBLE : View.GONE);
        songPickerAdapter.setSongs(part);
    }



    public void showSortByDialog(String key) {
        // Showing a dialog after the fragment manager has saved its state throws, so the method
        // returns without showing anything in that case or when the fragment is detached.
        if (!isAdded() || getChildFragmentManager().isStateSaved()) {
            return;
        }
        final SortByDialog s = SortByDialog.newInstance(sortMode);
        s.setListener(sortType -> {
            if (!isAdded()) {
                return;
            }
            final Context context = requireContext();

            // The new mode is kept, saved under the caller's key, and used to re-sort songs.
            sortMode = sortType;
            SharedPreferencesUtils.setInt(context, key, sortType.getId());

            List<Song> list = LibraryUtils.Companion.sortSongBySortMode(songs, sortType);

            songs.clear();
            songs.addAll(list);

            // The adapter is refreshed only through updateSearchSong, which applies the current
            // search text to the re-sorted list.
            if (edtSearch != null) {
                updateSearchSong(edtSearch.getText().trim().toLowerCase(Locale.ROOT));
            }
        });
        s.show(getChildFragmentManager(), "SortByDialog");

    }
}
