/*
 * Lists the setlists returned by SetlistsLoader and handles a row tap in one of two modes chosen
 * by the load argument. In add mode the fragment registers sticky to receive a song from
 * AddToSetlistEvent, and a tap adds that song to the chosen setlist through
 * SetlistOrSongActivity's Parse service. In load mode a tap posts a sticky LoadSetlistEvent for
 * the chosen setlist. Either way the host activity then finishes, and the options menu starts a
 * new setlist.
 */
package com.fendebex.pulse.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetlistOrSongActivity;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.SetlistListAdapter;
import com.fendebex.pulse.eventbus.AddToSetlistEvent;
import com.fendebex.pulse.eventbus.LoadSetlistEvent;
import com.fendebex.pulse.interfaces.SimpleItemTouchHelperCallback;
import com.fendebex.pulse.loaders.SetlistsLoader;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SetlistPickerFragment extends Fragment
        implements SetlistListAdapter.AdapterListener, LoaderManager.LoaderCallbacks<List<ParseSetlist>> {

    private static final int THE_LOADER = 1;
    private static final String LOAD = "load";

    private RecyclerView recyclerView;
    SetlistListAdapter setlistListAdapter;

    private ParseSong song;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Read from the arguments in onCreate; it decides both registration and unregistration, so it
     * must not change between onCreate and onDestroy.
     */
    private boolean load = false;

    public static SetlistPickerFragment newInstance(boolean load) {
        SetlistPickerFragment fragment = new SetlistPickerFragment();
        Bundle args = new Bundle();
        args.putBoolean(LOAD, load);
        fragment.setArguments(args);
        return fragment;
    }

    public SetlistPickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the bundle from newInstance; a fragment built through the bare constructor has
        // null arguments and would throw here.
        load = getArguments().getBoolean(LOAD);
        setHasOptionsMenu(true);
        // Only add mode subscribes, because only it needs the song from AddToSetlistEvent.
        if (!load) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_setlists, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.setlistsView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);

        // restartLoader discards any earlier loader under this id and forceLoad starts the load
        // now; results arrive in onLoadFinished.
        getLoaderManager().restartLoader(THE_LOADER, null, this).forceLoad();

        DividerDecoration decoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(decoration);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!load) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens SetlistOrSongActivity to create a new setlist; other items fall through to false
        // so other handlers can process them.
        if (item.getItemId() == R.id.addAction) {
            Intent intent_upd = new Intent(getActivity(), SetlistOrSongActivity.class);
            intent_upd.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
            startActivity(intent_upd);
            return true;
        }
        return false;
    }


    @Override
    public void onSongsRearranged(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper exists only after the first onLoadFinished has built the adapter.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onMoreButtonClicked(View view, ParseSetlist setlist, int position) {
    }

    @Override
    public void onRowClicked(Object object, int position) {
        // In add mode, song is whatever the last AddToSetlistEvent carried, and is null if none
        // arrived.
        if(!load) {
            ArrayList<ParseSong> parseSongs = new ArrayList<>();
            parseSongs.add(song);
            ((SetlistOrSongActivity) getActivity()).getParseService().addToSetlist((ParseSetlist) object, parseSongs, false);
        } else {
            ParseSetlist setlist = (ParseSetlist) object;
            LoadedParseSetlist lSetlist = new LoadedParseSetlist();
            lSetlist.setSetList(setlist);
            lSetlist.setSelectedIndex(0);
            LoadSetlistEvent event = new LoadSetlistEvent(lSetlist, true);
            EventBus.getDefault().postSticky(event);
        }
        // Both modes end the host activity, which returns the user to the previous screen.
        getActivity().finish();
    }


    @Override
    public void onListIsEmpty(boolean isEmpty) {

    }

    @Override
    public void onRowLongClicked(Object object, int position) {

    }


    @Override
    public Loader<List<ParseSetlist>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; every request gets a fresh SetlistsLoader.
        SetlistsLoader setlistsLoader = new SetlistsLoader(getContext());
        return setlistsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<ParseSetlist>> loader, List<ParseSetlist> data) {
        // On the first delivery, builds the adapter from a copy of the data and attaches the drag
        // helper. Later deliveries insert each loaded setlist into the existing adapter instead of
        // replacing it, e.g. a second delivery of the same 3 setlists calls insert 3 more times.
        if (recyclerView.getAdapter() == null) {
            ArrayList<ParseSetlist> adapterData = new ArrayList<>(data);
            setlistListAdapter = new SetlistListAdapter(this, adapterData, true);
            recyclerView.setAdapter(setlistListAdapter);

            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(setlistListAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        } else {
            setlistListAdapter = (SetlistListAdapter) recyclerView.getAdapter();
            for (int i = 0; i < data.size(); i++) {
                setlistListAdapter.insert(data.get(i));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ParseSetlist>> loader) {
        // Clearing the adapter makes the next onLoadFinished take the first branch and rebuild the
        // adapter and drag helper.
        recyclerView.setAdapter(null);
    }

    private void restartLoader() {
        getLoaderManager().restartLoader(THE_LOADER, null, this).forceLoad();
    }

    public void onEvent(AddToSetlistEvent event) {
        song = event.song;
        // Clears every sticky event on the bus, not just this one.
        EventBus.getDefault().removeAllStickyEvents();
    }

}
