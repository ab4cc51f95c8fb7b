/*
 * Lists songs from the Parse local datastore and turns a tap into a sticky LoadSetlistEvent for
 * that single song, then finishes the host activity. onCreateView starts a background query, and
 * its callback builds and attaches the adapter. The load argument decides whether the fragment
 * registers sticky for AddToSetlistEvent.
 */
package com.fendebex.pulse.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetlistOrSongActivity;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.SongPickerAdapter;
import com.fendebex.pulse.eventbus.AddToSetlistEvent;
import com.fendebex.pulse.eventbus.LoadSetlistEvent;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SongPickerFragment extends Fragment
        implements SongPickerAdapter.AdapterListener {

    private static final int THE_LOADER = 1;
    private static final String LOAD = "load";

    private RecyclerView recyclerView;
    SongPickerAdapter songPickerAdapter;

    private ParseSong song;
    private boolean load = false;

    public static SongPickerFragment newInstance(boolean load) {
        SongPickerFragment fragment = new SongPickerFragment();
        Bundle args = new Bundle();
        args.putBoolean(LOAD, load);
        fragment.setArguments(args);
        return fragment;
    }

    public SongPickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the bundle from newInstance; the bare constructor leaves arguments null.
        load = getArguments().getBoolean(LOAD);
        if(!load) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_song_picker, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.setlistsView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);

        DividerDecoration decoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(decoration);

        // fromLocalDatastore limits results to locally pinned songs, and include("sections")
        // fetches each song's related sections in the same query.
        ParseQuery<ParseSong> query = ParseQuery.getQuery(ParseSong.class);
        query.fromLocalDatastore();
        query.include("sections");
        // Captured because this inside the callback would refer to the anonymous FindCallback, not
        // the fragment.
        final SongPickerFragment fragment = this;
        query.findInBackground(new FindCallback<ParseSong>() {
            public void done(List<ParseSong> songs, ParseException e) {
                // On an error or a null list, no adapter is set and the list stays empty.
                if (e == null && songs != null) {
                    ArrayList<ParseSong> adapterData = new ArrayList<>(songs);
                    songPickerAdapter = new SongPickerAdapter(fragment, adapterData);
                    recyclerView.setAdapter(songPickerAdapter);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens SetlistOrSongActivity to create a new setlist; other items return false so other
        // handlers can process them.
        if (item.getItemId() == R.id.addAction) {
                Intent intent_upd = new Intent(getActivity(), SetlistOrSongActivity.class);
                intent_upd.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
                startActivity(intent_upd);
                return true;
        }
        return false;
    }

    @Override
    public void onRowClicked(Object object, int position) {
        ParseSong song = (ParseSong) object;
        LoadedParseSetlist lSetlist = new LoadedParseSetlist();
        lSetlist.setSong(song);
        lSetlist.setSelectedIndex(0);
        LoadSetlistEvent event = new LoadSetlistEvent(lSetlist, true);
        EventBus.getDefault().postSticky(event);
        getActivity().finish();
    }

    public void onEvent(AddToSetlistEvent event) {
        song = event.song;
        // Clears every sticky event on the bus, not just this one.
        EventBus.getDefault().removeAllStickyEvents();
    }

}
