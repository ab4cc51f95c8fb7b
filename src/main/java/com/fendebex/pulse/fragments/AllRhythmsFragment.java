/*
 * Shows the locally stored songs in a list and, when opened in add-to-setlist mode, lets the user
 * pick songs for the setlist most recently received through a sticky SetlistEvent. A background
 * count of local songs and the end of the enter animation together decide when the SongsLoader
 * starts, and the shared hasSongs and enterEnded flags let whichever of the two happens last start
 * it. Loaded songs replace the adapter, and EventBus events from other screens then insert, remove
 * or update single rows. Row menus hand songs to the metronome, to the add-to-setlist and edit
 * screens, or to the host's delete service. The snackbar collects the picked songs and posts them
 * back in one AddedToSetlistEvent.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.MetronomeActivity;
import com.fendebex.pulse.activities.SetlistOrSongActivity;
import com.fendebex.pulse.adapters.AllSongsListAdapter;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.eventbus.AddToSetlistEvent;
import com.fendebex.pulse.eventbus.AddedToSetlistEvent;
import com.fendebex.pulse.eventbus.DeleteSongEvent;
import com.fendebex.pulse.eventbus.EditSongEvent;
import com.fendebex.pulse.eventbus.LoadSetlistEvent;
import com.fendebex.pulse.eventbus.NewSongEvent;
import com.fendebex.pulse.eventbus.SetlistEvent;
import com.fendebex.pulse.eventbus.SongUpdateEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.interfaces.OnKeyBackListener;
import com.fendebex.pulse.loaders.SongsLoader;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllRhythmsFragment extends Fragment implements AllSongsListAdapter.AdapterListener, OnKeyBackListener, LoaderManager.LoaderCallbacks<List<ParseSong>> {
    /**
     * newInstance never writes this key, so getBoolean returns its default of false unless some
     * other caller set it.
     */
    private static final String HAS_SONGS = "has_songs";
    /**
     * When true, the adapter is built in pick mode and the floating add button is hidden.
     */
    private static final String ADD_TO_SETLIST = "add to setlist";
    /**
     * One id for every restart, so each restartLoader call replaces the previous SongsLoader
     * instead of adding a second one.
     */
    private static final int THE_LOADER = 1;
    LinearLayout emptyView;
    OnFragmentInteractionListener mListener;
    AllSongsListAdapter songsListAdapter;
    Snackbar snackBar;
    /**
     * hasSongs is written by the arguments, the count callback and onListEmpty, and read when the
     * enter animation ends.
     */
    private boolean addToSetlist = false, hasSongs;
    // True once the current enter animation has ended, so a later positive count starts the load.
    private boolean enterEnded;
    private RecyclerView recyclerView;
    private ArrayList<ParseSong> addedSongs;
    /**
     * Set only by a SetlistEvent and null until one arrives; it becomes the target setlist in the
     * AddedToSetlistEvent posted from the snackbar.
     */
    private ParseSetlist setlist;

    public AllRhythmsFragment() {
        // Required empty public constructor
        super();
        addedSongs = new ArrayList<>();
    }

    /**
     * Every instance built here has arguments, which onCreate reads without a null check.
     */
    public static AllRhythmsFragment newInstance(boolean addToSetlist) {
        AllRhythmsFragment fragment = new AllRhythmsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ADD_TO_SETLIST, addToSetlist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            enterEnded = false;
            // A zero nextAnim means no animation resource, so no onAnimationEnd will follow and
            // the load starts here at once; enterEnded then stays false, so the count callback
            // will not start a second load.
            if (nextAnim != 0) {
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), nextAnim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // hasSongs holds whichever value the arguments, the background count or
                        // onListEmpty set last. A count that has not returned by now starts the
                        // load itself when it reports songs.
                        enterEnded = true;
                        if (hasSongs)
                            getLoaderManager().restartLoader(THE_LOADER, null, AllRhythmsFragment.this).forceLoad();
                    }
                });
                return animation;
            } else {
                getLoaderManager().restartLoader(THE_LOADER, null, this).forceLoad();
            }
        }

        // Reached only when there is no custom animation to return, whether entering without an
        // animation resource or exiting.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addToSetlist = getArguments().getBoolean(ADD_TO_SETLIST);
        hasSongs = getArguments().getBoolean(HAS_SONGS);
        // A sticky registration delivers the last posted sticky event of each handled type right
        // away, so a SetlistEvent posted before this fragment existed still sets setlist.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_all_rhythms, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // mListener is already set here, because onAttach runs before onCreateView.
        mListener.onDrawerToggleEnable(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.LIBRARY_NAVTITLE_RHYTHM_LIBRARY));

        recyclerView = (RecyclerView) view.findViewById(R.id.songListView);

        recyclerView.setHasFixedSize(true);

        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Create the adapter with an empty array data
        ArrayList<ParseSong> songs = new ArrayList<>();
        // Starts empty; onLoadFinished swaps in a new adapter holding the loaded songs.
        songsListAdapter = new AllSongsListAdapter(this, songs, addToSetlist);

        DividerDecoration decoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(songsListAdapter);

        recyclerView.setLayoutManager(linearLayoutManager);

        ParseQuery<ParseSong> songParseQuery = ParseQuery.getQuery(ParseSong.class);
        songParseQuery.fromLocalDatastore();
        // Counts only locally stored songs, and the callback runs on the main thread. A positive
        // count sets hasSongs, and starts the load only if the enter animation has already ended
        // without one; it does not hide the empty view.
        songParseQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (count > 0) {
                    // Example: if the count returns 3 before the animation ends, enterEnded is
                    // false, nothing restarts, hasSongs becomes true and onAnimationEnd starts the
                    // load; if it returns after the end, enterEnded is true and hasSongs false, so
                    // the load starts here, once.
                    if (enterEnded && !hasSongs) restartLoader();
                    hasSongs = true;
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });


        FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
                intent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
                startActivity(intent);
            }
        });

        // In pick mode only existing songs can be chosen, so the add button is hidden.
        if (addToSetlist) {
            floatingActionButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The snackbar is made once, stays until dismissed, and gets its text from
        // onSelectionChanged.
        snackBar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(getResources().getString(R.string.GENERAL_ACKNOWLEDGE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection of whichever adapter is current; onLoadFinished builds a new
                // adapter, so picks made before a reload do not carry over.
                if (songsListAdapter.getAddedSongs().size() > 0) {
                    EventBus.getDefault().post(new AddedToSetlistEvent(setlist, songsListAdapter.getAddedSongs()));
                    // The event is posted normally rather than sticky, so only subscribers
                    // registered at this moment receive it before the activity closes.
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    @Override
    public void onButtonClicked(Object object, View view, final int position) {
        // Only the row's more button opens the menu; other views passed in are ignored.
        if (view.getId() == R.id.moreButton) {

            final ParseSong song = (ParseSong) object;

            PopupMenu menu = new PopupMenu(getActivity(), view);

            menu.getMenuInflater().inflate(R.menu.menu_all_songs_row, menu.getMenu());
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.loadInMetronome:
                            // Load into metronome
                            LoadedParseSetlist lSetlist = new LoadedParseSetlist();
                            lSetlist.setSong(song);
                            lSetlist.setSelectedIndex(0);
                            LoadSetlistEvent event = new LoadSetlistEvent(lSetlist, true);
                            // Sticky, so a subscriber that registers after the interaction call
                            // still receives the loaded song.
                            EventBus.getDefault().postSticky(event);
                            mListener.onFragmentInteraction(0);
                            return true;
                        case R.id.addToAList:
                            // Posted sticky before the activity starts, so the new screen can pick
                            // the song up once it registers.
                            EventBus.getDefault().postSticky(new AddToSetlistEvent(song));
                            Intent addToSetlistIntent = new Intent(getActivity(), SetlistOrSongActivity.class);
                            addToSetlistIntent.setAction("com.fendebex.pulse.ACTION_ADD_TO_SETLIST");
                            startActivity(addToSetlistIntent);
                            return true;
                        case R.id.edit:
                            // The same new-song action as the floating button is used; the sticky
                            // EditSongEvent carrying the song and its row position is what
                            // differs.
                            EventBus.getDefault().postSticky(new EditSongEvent(song, position));
                            Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
                            intent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
                            startActivity(intent);
                            return true;
                        case R.id.delete:
                            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
                            builder.setMessage("Do you want to delete \"" + song.getName() + "\" ?");
                            builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((MetronomeActivity) getActivity()).getParseService().deleteSong(song, position);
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
    }

    @Override
    public void onRowClicked(Object object, int position) {
    }

    @Override
    public void onSelectionChanged(int selectionCount) {
        snackBar.setText(selectionCount + " songs have been added");
        // The snackbar is visible only while at least one song is picked and is dismissed when the
        // count drops to zero.
        if (selectionCount > 0) {
            snackBar.show();
        } else {
            snackBar.dismiss();
        }
    }

    @Override
    public void onListEmpty(boolean empty) {
        // Keeps hasSongs in step with the adapter, so the animation-end check sees the list's
        // latest state.
        hasSongs = !empty;

        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<List<ParseSong>> onCreateLoader(int id, Bundle args) {
        SongsLoader songsLoader = new SongsLoader(getContext());
        return songsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<ParseSong>> loader, List<ParseSong> data) {
        // Null data leaves the current adapter and rows untouched; otherwise a copy of the list
        // goes into a new adapter that keeps the pick-mode flag.
        if (data != null) {
            ArrayList<ParseSong> adapterData = new ArrayList<>(data);
            songsListAdapter = new AllSongsListAdapter(this, adapterData, addToSetlist);
            recyclerView.setAdapter(songsListAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ParseSong>> loader) {
        // Detaches the adapter so the list no longer shows data from the loader being reset.
        recyclerView.setAdapter(null);
    }

    private void restartLoader() {
        // forceLoad asks the new loader to fetch immediately; results arrive in onLoadFinished.
        getLoaderManager().restartLoader(THE_LOADER, null, this).forceLoad();
    }

    public void onEvent(NewSongEvent event) {
        // The null check covers events that arrive after onCreate registration but before
        // onCreateView has found the empty view.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        songsListAdapter.insert(event.song);
    }

    public void onEvent(DeleteSongEvent event) {
        // The position must match a row in the current adapter.
        songsListAdapter.removeAt(event.position);
    }

    public void onEvent(SongUpdateEvent event) {
        // Replaces the song at the given row in the current adapter.
        songsListAdapter.updateAt(event.position, event.song);
    }

    public void onEvent(SetlistEvent event) {
        this.setlist = event.setlist;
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
