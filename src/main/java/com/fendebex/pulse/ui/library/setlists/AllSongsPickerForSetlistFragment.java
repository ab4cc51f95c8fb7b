/*
 * Shows a searchable list of the standard library's songs so the user can tick songs to add to a
 * setlist. onCreateView loads the songs from the local Parse datastore in the background, sorts
 * them and builds the adapter. The setlist itself arrives separately through SongEventHub once the
 * view exists. Typed search text filters the shown songs by name, and each selection change
 * updates the header subtitle. Saving passes the ticked songs and the isNewSetlist flag to
 * addSongsToSetlist, or emits an empty added-songs event, and then finishes the activity.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseQuery;
import com.fendebex.commons.R;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.pojos.SongComparator;
import com.fendebex.pulse.extensions.LibraryParseExtensionsKt;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SearchEdittext;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.data.Library;
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UnknownFormatConversionException;
import java.util.stream.Collectors;

import kotlin.Unit;

public class AllSongsPickerForSetlistFragment extends Fragment implements AllSongsPickerForSetlistAdapter.AdapterListener{
private TextView nameView;
private ImageView imageView;
private TextView numberView;
private RecyclerView recyclerView;
private Setlist setlist;
AllSongsPickerForSetlistAdapter songsListAdapter;
private List<Song> songs;
private SearchEdittext edtSearch;
private HeaderView headerView;
private LinearLayout noResultsFound;
private boolean lightTheme;
boolean isNewSetlist;

/**
 * Stores the flag in the arguments under "new", where onCreate reads it back.
 */
public static AllSongsPickerForSetlistFragment newInstance(boolean isNewSetlist) {
  AllSongsPickerForSetlistFragment fragment = new AllSongsPickerForSetlistFragment();
  Bundle bundle = new Bundle();
  bundle.putBoolean("new", isNewSetlist);
  fragment.setArguments(bundle);
  return fragment;
}

public AllSongsPickerForSetlistFragment() {
  songs = new ArrayList<>();
  lightTheme = false;
  isNewSetlist = false;
}

@Override
public void onAttach(Context context) {
  super.onAttach(context);
}

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // getArguments is not null-checked here, so the fragment must be created through newInstance or
  // otherwise given arguments.
  isNewSetlist = getArguments().getBoolean("new", false);
}

@Override
public void onStart() {
  super.onStart();
  // The activity's header is hidden while this fragment is started and shown again on stop,
  // because the fragment shows its own headerView.
  updateToolbar(false);
}

@Override
public void onStop() {
  super.onStop();
  updateToolbar(true);
}

@Override
public void onResume() {
  super.onResume();
  if (getActivity() instanceof SetlistOrSongActivity) {
    SetlistOrSongActivity activity = (SetlistOrSongActivity) getActivity();
    activity.setLibrarySurfaceBackground(R.attr.neutral200);
    activity.setCloseNavigationMode(true);
  }
  // recyclerView is assigned in onCreateView, which runs before onResume; the query callback uses
  // this flag to pick the placeholder cover.
  lightTheme = ColorsUtil.INSTANCE.isSystemLight(recyclerView.getContext());
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  // Inflate the layout for this fragment

  final AllSongsPickerForSetlistFragment fragment = this;
  View view = inflater.inflate(com.fendebex.pulse.R.layout.fragment_all_songs_for_setlist, container, false);

  headerView = view.findViewById(com.fendebex.pulse.R.id.headerView);

  edtSearch = view.findViewById(com.fendebex.pulse.R.id.edtSearch);
  edtSearch.setSurfaceBackgroundAttr(com.fendebex.commons.R.attr.neutral100);

  imageView = view.findViewById(com.fendebex.pulse.R.id.imageView);
  nameView = view.findViewById(com.fendebex.pulse.R.id.nameView);
  numberView = view.findViewById(com.fendebex.pulse.R.id.numberView);
  noResultsFound = view.findViewById(com.fendebex.pulse.R.id.noResultsFound);
  recyclerView = view.findViewById(com.fendebex.pulse.R.id.songListView);
  recyclerView.setHasFixedSize(true);
  LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
  recyclerView.setLayoutManager(layoutManager);
  // Fetches only songs of the standard library that are not marked deletedLocally, from the local
  // datastore, with their sections included so the adapter can read the first section.
  ParseQuery<Song> query = ParseQuery.getQuery(Song.class);
  query.fromLocalDatastore();
  query.whereEqualTo("deletedLocally", false);
  query.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
  query.include("sections");
  query.findInBackground((list, e) -> {
    if (e == null) {
      // On a query error nothing happens: the list stays empty, there is no adapter, and
      // updateSearchSong returns early.
      songs.clear();
      if (list != null) {
        songs.addAll(list);

        // Every filtered subset keeps the order SongComparator sets here, because filtering
        // streams over this sorted list.
        Collections.sort(songs, new SongComparator());
        songsListAdapter = new AllSongsPickerForSetlistAdapter(fragment);

        songsListAdapter.setSongs(songs);
        recyclerView.setAdapter(songsListAdapter);
        // A search typed before the adapter existed is applied now.
        updateSearchSong(edtSearch.getText().trim().toLowerCase(Locale.getDefault()));
        // The cover bytes load in the background and the Glide load is posted to the image view;
        // if there is no setlist or no cover, a light or dark placeholder icon is shown instead.
        if (setlist != null && setlist.getCoverFile() != null) {
          setlist.getCoverFile().getDataInBackground((data, e1) -> {
            if (data == null) {
              return;
            }

            imageView.post(() -> {
              Glide.with(imageView.getContext()).load(data).into(imageView);
            });
          });
        } else {
          if (lightTheme) {
            imageView.setImageResource(com.fendebex.pulse.R.drawable.ic_setlist_light);
          } else {
            imageView.setImageResource(com.fendebex.pulse.R.drawable.ic_setlist_dark);
          }
        }

        // The name and count are shown only if the setlist event has already arrived when the
        // query finishes.
        if (setlist != null) {
          nameView.setText(setlist.getName());

          int numberOfSongs = 0;
          if (setlist.getSongs() != null) {
            numberOfSongs = setlist.getSongs().size();
          }
          String plurals = null;
          // If formatting the plural string fails, the count is put in front of a plain string and
          // a non-fatal issue is logged; for example, 5 gives "5 " followed by that string.
          try {
            plurals = fragment.getResources().getQuantityString(R.plurals.LIBRARY_RHYTHMS, numberOfSongs, numberOfSongs);
          } catch (UnknownFormatConversionException unknownFormatConversionException) {
            plurals = numberOfSongs + " " + fragment.getResources().getString(R.string.LIBRARY_RHYTHMS_NO_NUMBER);
            SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals");
          }

          numberView.setText(plurals);


        }


      }
    }
  });


  // initAction uses headerView and edtSearch, so it runs after both are found above.
  initAction();
  return view;
}

@Override
public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
  super.onViewCreated(view, savedInstanceState);

  // Shows "0 songs selected" before anything is ticked; getViewLifecycleOwner is only available
  // once the view exists, so the event subscription starts here.
  updateSubtitleView(0);
  observeRequestSongEvents();
}

@Override
public void onRowClicked(Object object, int index) {


}

@Override
public void onSelectionChanged(int selectionCount) {

  updateSubtitleView(selectionCount);
}

private void updateSubtitleView(int count) {
  // The count goes into a fixed English phrase; for example, 3 gives "3 songs selected".
  String subtitle = String.format("%d songs selected", count);
  if (headerView != null) {
    headerView.setSubtitle(subtitle);
  }
}

private void observeRequestSongEvents() {
  SongEventHub.observeRequestSong(getViewLifecycleOwner(), requestSong -> {
    // Stores the requested setlist for the save action and for the header fields drawn in the
    // query callback.
    AllSongsPickerForSetlistFragment.this.setlist = requestSong.getSetlist();

    SongEventHub.clearRequestSongReplayCache();
    return Unit.INSTANCE;
  });
}

private void updateToolbar(boolean visible) {
  if (getActivity() instanceof SetlistOrSongActivity) {
    ((SetlistOrSongActivity) getActivity()).setHeaderViewVisible(visible);
  }
}

private void initAction() {
  headerView.setHeaderListener(action -> {
    switch (action) {
      case CLOSE: {
        getActivity().finish();
        break;
      }
      case SAVE: {
        // Save added songs to this setlist
        if (songsListAdapter != null && songsListAdapter.getAddedSongs().size() > 0) {
          LibraryParseExtensionsKt.addSongsToSetlist(setlist, songsListAdapter.getAddedSongs(), isNewSetlist);
        } else {
          SetlistEventHub.emitAddedSongsToSetlist(null, null);
        }

        getActivity().finish();
        break;
      }
      default:
        break;
    }

    return null;
  });

  // Each text change trims the query and lower-cases it in the default locale, the same way as the
  // initial search in the query callback.
  edtSearch.setOnTextChangedListener(s -> {
    String filterSearch = s.trim().toLowerCase(Locale.getDefault());
    updateSearchSong(filterSearch);
  });
}

private void updateSearchSong(String filterSearch) {
  // Until the query callback builds the adapter there is nothing to filter; the callback then
  // applies the current search text itself.
  if (songsListAdapter == null) {
    return;
  }
  boolean shouldAllSong = filterSearch.isEmpty();
  if (shouldAllSong) {

    noResultsFound.setVisibility(View.GONE);
    // Show all song
    songsListAdapter.setSongs(songs);
  } else {
    // Filter search
    List<Song> tempList = songs.stream().filter(song -> {
      // A song without a name never matches a non-empty search; matching is a substring test, so
      // "ro" matches "Groove".
      if (song.getName() == null) {

        return false;
      }

      return song.getName().trim().toLowerCase(Locale.getDefault()).contains(filterSearch);
    }).collect(Collectors.toList());

    noResultsFound.setVisibility(tempList.isEmpty() ? View.VISIBLE : View.GONE);

    songsListAdapter.setSongs(tempList);
  }
}
}
