/*
 * Shows the locally stored setlists in a reorderable list and opens the creation, metronome and
 * setlist-detail screens from it. A local count runs first; a positive count is followed by a find
 * limited to that count that fills the adapter, and a zero count shows the empty view. Later
 * changes made elsewhere reach the list as EventBus events that insert or remove single rows.
 * Tapping a row posts a sticky SetlistEvent, which AllRhythmsFragment keeps as its target setlist
 * when it registers sticky. A drag helper wraps the adapter so rows can be moved by touch.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.MetronomeActivity;
import com.fendebex.pulse.activities.SetlistOrSongActivity;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.SetlistListAdapter;
import com.fendebex.pulse.eventbus.DeleteSetlistEvent;
import com.fendebex.pulse.eventbus.LoadSetlistEvent;
import com.fendebex.pulse.eventbus.NewSetlistEvent;
import com.fendebex.pulse.eventbus.SetlistEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.interfaces.OnKeyBackListener;
import com.fendebex.pulse.interfaces.SimpleItemTouchHelperCallback;
import com.fendebex.pulse.loaders.SetlistsLoader;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSetlist;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllSetlistsFragment extends Fragment implements SetlistListAdapter.AdapterListener, OnKeyBackListener, LoaderManager.LoaderCallbacks<List<ParseSetlist>> {

    /**
     * newInstance passes an empty bundle, so this reads false unless another caller supplied the
     * key.
     */
    private static final String HAS_SETLISTS = "has_setlists";
    /**
     * One loader id, so each restart replaces the previous SetlistsLoader.
     */
    private static final int THE_LOADER = 1;
    LinearLayout emptyView;
    SetlistListAdapter setlistListAdapter;
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    /**
     * Built in onCreateView; onSongsRearranged relies on it existing before any drag starts.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Tracks whether the adapter currently holds rows, updated through onListIsEmpty.
     */
    private boolean hasSetlists = false;

    public AllSetlistsFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, so onCreateView's null check always passes for instances made
     * here.
     */
    public static AllSetlistsFragment newInstance() {
        AllSetlistsFragment fragment = new AllSetlistsFragment();
        Bundle args = new Bundle();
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
        // Plain registration, unlike the sticky one in AllRhythmsFragment: only events posted
        // while this fragment is registered arrive.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // mListener was set in onAttach, which precedes onCreateView.
        mListener.onDrawerToggleEnable(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.LIBRARY_CELL_SETLIST_LIBRARY));

        View view = inflater.inflate(R.layout.fragment_all_setlists, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.setlistsView);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);

        recyclerView.setHasFixedSize(true);

        ArrayList<ParseSetlist> adapterData = new ArrayList<>();
        setlistListAdapter = new SetlistListAdapter(this, adapterData, false);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(llm);

        // The callback wraps the adapter, so drag and swipe gestures on the attached list are
        // handled through the adapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(setlistListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        DividerDecoration decoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(setlistListAdapter);

        // Guards fragments built without arguments; the default stays false.
        if (getArguments() != null) {
            hasSetlists = getArguments().getBoolean(HAS_SETLISTS);
        }

        ParseQuery<ParseSetlist> setlistParseQuery = ParseQuery.getQuery(ParseSetlist.class);
        setlistParseQuery.fromLocalDatastore();
        // When the count fails, neither the find nor the empty view runs, so the list stays empty
        // and the empty view stays as the layout set it.
        setlistParseQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (e == null) {
                    if (count > 0) {
                        ParseQuery<ParseSetlist> query = ParseQuery.getQuery(ParseSetlist.class);
                        // Rows follow the stored position field, lowest first. All counted setlists
                        // are fetched, with each setlist's songs and their sections included.
                        query.orderByAscending("position");
                        query.fromLocalDatastore();
                        // Parse queries return at most 100 results by default; using the count as
                        // the limit, such as 150, lets all 150 come back.
                        query.setLimit(count);
                        // Fetching nested pointers here means the setlists' songs and their
                        // sections arrive with the setlists.
                        query.include("songs.sections");

                        query.findInBackground(new FindCallback<ParseSetlist>() {
                            @Override
                            public void done(List<ParseSetlist> list, ParseException e) {
                                // On a find error the adapter keeps its empty initial data.
                                if (e == null) {
                                    ArrayList<ParseSetlist> data = new ArrayList<ParseSetlist>(list);
                                    setlistListAdapter.setData(data);
                                }
                            }
                        });
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        // Opens the creation screen with the same new-setlist action as the add menu item.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
                intent.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super to pair with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Only the add item is handled; every other item returns false without calling super.
        if (item.getItemId() == R.id.addAction) {
            Intent intent = new Intent(this.getActivity(), SetlistOrSongActivity.class);
            intent.setAction("com.fendebex.pulse.ACTION_NEW_SETLIST");
            startActivity(intent);
            handled = true;
        }

        return handled;
    }


    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onSongsRearranged(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag by hand for the given row, through the helper attached in onCreateView.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onRowClicked(Object object, int position) {
        // Sticky, so the rhythm list, which registers sticky, still receives this setlist when it
        // is created after this post.
        EventBus.getDefault().postSticky(new SetlistEvent((ParseSetlist) object));
        mListener.onFragmentInteraction(36);
    }

    @Override
    public void onRowLongClicked(Object object, int position) {
    }

    @Override
    public void onMoreButtonClicked(View view, final ParseSetlist setlist, final int position) {
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenuInflater().inflate(R.menu.menu_all_setlists_row, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.loadInMetronome:
                        // Load into metronome
                        setlist.setSelectedIndex(0);
                        LoadedParseSetlist lSetlist = new LoadedParseSetlist();
                        lSetlist.setSetList(setlist);
                        LoadSetlistEvent event = new LoadSetlistEvent(lSetlist, true);
                        // Sticky, so a subscriber registered after the interaction call still gets
                        // the loaded setlist.
                        EventBus.getDefault().postSticky(event);
                        mListener.onFragmentInteraction(0);
                        return true;
                    case R.id.edit:
                        return true;
                    case R.id.delete:
                        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
                        builder.setMessage("Do you want to delete \"" + setlist.getName() + "\" ?");
                        builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE,
                                new DialogInterface.OnClickListener() {
                                    // The host must be a MetronomeActivity; the row itself is
                                    // removed only when a DeleteSetlistEvent arrives.
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((MetronomeActivity) getActivity()).getParseService().deleteSetlist(setlist, position);
                                    }
                                });

                        /**
                         * Dismiss the dialog
                         */
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        /**
                         * Show the dialog
                         */
                        builder.create().show();
                        return true;
                }
                // Items not handled above return false, leaving the click unconsumed.
                return false;
            }
        });
        menu.show();
    }

    @Override
    public void onListIsEmpty(boolean empty) {
        // Keeps hasSetlists and the empty view in step with the adapter's row count.
        hasSetlists = !empty;

        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<List<ParseSetlist>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; every call returns a new SetlistsLoader.
        SetlistsLoader setlistsLoader = new SetlistsLoader(getContext());
        return setlistsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<ParseSetlist>> loader, List<ParseSetlist> data) {
        // Copies the loaded list and hands it to the existing adapter, keeping the touch helper
        // bound to the same adapter.
        ArrayList<ParseSetlist> adapterData = new ArrayList<ParseSetlist>(data);
        setlistListAdapter.setData(adapterData);
    }

    @Override
    public void onLoaderReset(Loader<List<ParseSetlist>> loader) {
        // Detaches the adapter so the list stops showing data from the loader being reset.
        recyclerView.setAdapter(null);
    }

    private void restartLoader() {
        // forceLoad asks the new loader to fetch immediately; results arrive in onLoadFinished.
        getLoaderManager().restartLoader(THE_LOADER, null, this).forceLoad();
    }

    public void onEvent(NewSetlistEvent event) {
        // The null check covers events that arrive between registration in onCreate and
        // onCreateView.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        setlistListAdapter.insert(event.setlist);
    }

    public void onEvent(DeleteSetlistEvent event) {
        // The position must match a row in the current adapter.
        setlistListAdapter.removeAt(event.position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its old host.
        mListener = null;
    }
}
