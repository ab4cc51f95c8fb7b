/*
 * Shows the loaded setlist or rhythm on a metronome screen: a header that opens a load menu, a
 * list of the setlist's songs, and an accent strip for the selected song's first section. Data
 * arrives by three paths: the stored LoadedParseSetlist read from the Parse local datastore when
 * the view is created, a sticky LoadSetlistEvent that replaces what is stored, and a sticky
 * ReloadSetlistEvent that onSongSelected posts. Each path rebuilds the PresetSetlistAdapter and
 * the header, and reports to the parent MetronomeFragment. The fragment must be a child of
 * MetronomeFragment, because getParentFragment() is cast to it.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetlistOrSongActivity;
import com.fendebex.pulse.adapters.PresetSetlistAdapter;
import com.fendebex.pulse.eventbus.LoadSetlistEvent;
import com.fendebex.pulse.eventbus.ReloadSetlistEvent;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.pojos.Rhythm;
import com.fendebex.pulse.views.AccentViewLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's SelectionListener, so a song picked in the list comes back through
 * onSongSelected.
 */
public class PresetFragment extends Fragment implements PresetSetlistAdapter.SelectionListener {

    /**
     * Bundle key under which newInstance stores the preset rhythm and onCreate reads it back.
     */
    private static final String RHYTHM = "rhythm";

    RecyclerView recyclerView;

    LoadedParseSetlist loadedSetlist;
    PresetSetlistAdapter adapter;
    TextView headerTextView;
    TextView messageView;
    AccentViewLayout accentsView;
    /**
     * Rhythm from the arguments; it is null when no arguments were set. When non-null it is
     * applied to the accent view at creation and again, last, in setUpAccentsView.
     */
    private Rhythm presetRhythm;

    /**
     * Both flags are set only by the background counts in onCreate and are never reset to false.
     * Until a count returns they read false, so a header tap that comes earlier shows the
     * empty-library snackbar.
     */
    private boolean hasSongs;
    private boolean hasSetlists;

    /**
     * Set in onSongSelected just before it posts a ReloadSetlistEvent. onEvent(ReloadSetlistEvent)
     * then skips rebuilding the adapter for that selection. Delivery happens inside postSticky,
     * because greenrobot onEvent methods run on the posting thread.
     */
    private boolean justLoaded;

    public static PresetFragment newInstance(Rhythm presetRhythm) {
        PresetFragment fragment = new PresetFragment();
        Bundle args = new Bundle();
        args.putParcelable(RHYTHM, presetRhythm);
        fragment.setArguments(args);
        return fragment;
    }

    public PresetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, for example when the no-arg constructor is used directly,
        // presetRhythm stays null.
        if (getArguments() != null) {
            presetRhythm = getArguments().getParcelable(RHYTHM);
        }

        // The song count ignores the error, while the setlist count below needs e == null. A
        // failed song count simply leaves hasSongs false.
        ParseQuery<ParseSong> songParseQuery = ParseQuery.getQuery(ParseSong.class);
        songParseQuery.fromLocalDatastore();
        songParseQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (i > 0) {
                    hasSongs = true;
                }
            }
        });

        ParseQuery<ParseSetlist> setlistParseQuery = ParseQuery.getQuery(ParseSetlist.class);
        setlistParseQuery.fromLocalDatastore();
        setlistParseQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (e == null && i > 0) {
                    hasSetlists = true;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_preset, container, false);


        headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        final ImageView moreButton = (ImageView) view.findViewById(R.id.moreButton);

        messageView = (TextView) view.findViewById(R.id.messageView);

        // Loaded once here and captured by the empty-state callback, which slides the message in.
        final Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.message_translate);

        RelativeLayout loadButton = (RelativeLayout) view.findViewById(R.id.headerView);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // With songs, a popup anchored on moreButton offers loading. Its menu resource
                // depends on hasSetlists, so the setlist entry only appears when setlists exist.
                if (hasSongs) {
                    PopupMenu menu = new PopupMenu(getActivity(), moreButton);
                    if (hasSetlists) {
                        menu.getMenuInflater().inflate(R.menu.menu_preset_loader,
                                                       menu.getMenu());
                    } else {
                        menu.getMenuInflater()
                            .inflate(R.menu.menu_preset_loader_no_setlists, menu.getMenu());
                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                // Both entries open SetlistOrSongActivity and differ only in the
                                // intent action string.
                                case R.id.loadRhythm:
                                    Intent loadRhythmIntent =
                                            new Intent(getActivity(), SetlistOrSongActivity.class);
                                    loadRhythmIntent.setAction(
                                            "com.fendebex.pulse.ACTION_LOAD_RHYTHM");
                                    startActivity(loadRhythmIntent);
                                    return true;
                                case R.id.loadSetlist:
                                    Intent loadSetlistIntent =
                                            new Intent(getActivity(), SetlistOrSongActivity.class);
                                    loadSetlistIntent.setAction(
                                            "com.fendebex.pulse.ACTION_LOAD_SETLIST");
                                    startActivity(loadSetlistIntent);
                                    return true;
                                default:
                                    // Returning false leaves any other item unhandled by this
                                    // listener.
                                    return false;
                            }
                        }
                    });
                    menu.show();
                } else {
                    showNoRhythmsMessage();
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm =
                new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);
        // Starts with an empty adapter (null setlist), so the list has an adapter before the
        // background query below replaces it.
        adapter = new PresetSetlistAdapter(this, null, false);
        recyclerView.setAdapter(adapter);

        // True when a LoadSetlistEvent is still pending as a sticky event. registerSticky in
        // onResume will deliver it, so the stored setlist must not be shown over it.
        boolean loadReceived =
                EventBus.getDefault().getStickyEvent(LoadSetlistEvent.class) == null ? false : true;
        // When a ReloadSetlistEvent is sticky, the datastore read is skipped, because onResume's
        // registerSticky redelivers that event and onEvent(ReloadSetlistEvent) rebuilds the view
        // from it.
        if (EventBus.getDefault().getStickyEvent(ReloadSetlistEvent.class) == null) {
            ParseQuery<LoadedParseSetlist> query = ParseQuery.getQuery(LoadedParseSetlist.class);
            query.fromLocalDatastore();
            final boolean finalLoadReceived = loadReceived;
            // Inside the anonymous callback, this would refer to the GetCallback, so the fragment
            // is captured here for the adapter constructor.
            final PresetFragment presetFragment = this;
            query.getFirstInBackground(new GetCallback<LoadedParseSetlist>() {
                @Override
                public void done(LoadedParseSetlist loadedParseSetlist, ParseException e) {
                    // Only a stored setlist with at least one song is shown. One that exists but
                    // has zero songs matches neither branch, leaving the empty adapter and the
                    // message as inflated.
                    if (e == null && loadedParseSetlist != null &&
                        loadedParseSetlist.getSongs().size() > 0) {

                        try {
                            if (!finalLoadReceived) {
                                // Refreshes the object's fields from the datastore before its name
                                // and songs are read.
                                loadedParseSetlist.fetchFromLocalDatastore();
                                adapter = new PresetSetlistAdapter(presetFragment,
                                                                   loadedParseSetlist, false);
                                messageView.setVisibility(View.INVISIBLE);
                                recyclerView.setAdapter(adapter);
                                final String name = loadedParseSetlist.getName();

                                // A named setlist gets the formatted setlist prefix. Without a
                                // name, the rhythm label is set, and only when the header does not
                                // already show it.
                                if (name != null) {
                                    headerTextView.setText(String.format(
                                            getResources()
                                                    .getString(R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_SETLIST),
                                            name));
                                } else {
                                    String rhythmString = getResources()
                                            .getString(
                                                    R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_RHYHTM);
                                    if (!headerTextView.getText().toString()
                                                       .equals(rhythmString)) {
                                        headerTextView.setText(rhythmString);
                                    }
                                }
                                // Accents come from the first section of the selected song. An
                                // empty section list throws here and ends in the catch below.
                                ParseSection section =
                                        (ParseSection) loadedParseSetlist.getSelectedSong()
                                                                         .getSections().get(0);
                                section.fetchFromLocalDatastore();
                                int numerator = section.getNumerator();
                                ArrayList<Integer> accents = section.getAccents();

                                // The parent gets the selected song before setUpAccentsView, which
                                // afterwards calls informPresetIsLoaded on the same parent.
                                MetronomeFragment parent = (MetronomeFragment) getParentFragment();
                                parent.setPresetRhythm(loadedParseSetlist.getSelectedSong());

                                setUpAccentsView(numerator, accents);
                            }
                        } catch (Exception exception) {
                            System.out.println(
                                    "exception while fetching preset " + exception.getMessage());
                        }
                    } else if (e != null || loadedParseSetlist == null) {
                        // Re-checks the sticky LoadSetlistEvent at callback time, since one may
                        // have been posted after onCreateView read it. The empty state is shown
                        // only when no load is pending by either check.
                        if (EventBus.getDefault().getStickyEvent(LoadSetlistEvent.class) == null &&
                            !finalLoadReceived) {
                            adapter = new PresetSetlistAdapter(presetFragment, null, false);
                            recyclerView.setAdapter(adapter);
                            // The visibility change and the animation are queued on the view's
                            // message queue instead of being run directly in the callback.
                            messageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    messageView.setVisibility(View.VISIBLE);
                                    messageView.startAnimation(animation);
                                }
                            });
                        }
                    }
                }
            });
        }

        accentsView = (AccentViewLayout) view.findViewById(R.id.presetAccentView);
        // The argument rhythm is shown at once. A stored setlist loaded later overwrites it, but
        // setUpAccentsView reapplies presetRhythm afterwards.
        if (presetRhythm != null) {
            accentsView.init(presetRhythm.getNumerator(), presetRhythm.getAccents());
        }
        // Accent edits are not kept here. Each change is forwarded to the parent, together with
        // its beat index.
        accentsView.setOnAccentChangeListener(new AccentViewLayout.OnAccentChangeListener() {
            @Override
            public void onAccentChanged(int index, int accent) {
                MetronomeFragment parent = (MetronomeFragment) getParentFragment();
                parent.onPresetAccentChanged(index, accent);
            }
        });

        return view;
    }

    /**
     * Delegates to the current adapter, which is assigned in onCreateView. Calling this before the
     * view exists throws NullPointerException.
     */
    public void saveChanges(Rhythm rhythm) {
        adapter.saveChanges(rhythm);
    }

    /**
     * Uses getView(), so it needs the view to exist. Its only caller is the header click listener,
     * which can only fire while the view exists.
     */
    private void showNoRhythmsMessage() {
        Snackbar snackbar = Snackbar
                .make(getView(), getResources().getString(
                               R.string.METRONOME_LOAD_POPUP_LOAD_FROM_EMPTY_LIBRARY),
                       Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sticky registration at once delivers the latest LoadSetlistEvent and ReloadSetlistEvent,
        // so events posted while the fragment was paused arrive on resume. unregister in onPause
        // pairs with it.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        if (adapter != null) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Both navigation methods are no-ops until onCreateView has created an adapter.
     */
    public void onNextButtonPressed() {
        if (adapter != null) {
            adapter.selectNext();
        }
    }

    public void onPreviousButtonPressed() {
        if (adapter != null) {
            adapter.selectPrevious();
        }
    }

    /**
     * Forwards the beat tick to the accent view, which exists only after onCreateView.
     */
    public void tick(int measure, int timeout, int color) {
        accentsView.tick(measure, timeout, color);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onSongSelected(LoadedParseSetlist setlist) {
        // Set before the work below, so that the ReloadSetlistEvent posted at the end finds it
        // true and does not rebuild the adapter that made this selection.
        justLoaded = true;
        if (setlist.getSongs().size() > 0) {
            try {
                ParseSection section =
                        (ParseSection) setlist.getSelectedSong().getSections().get(0);
                section.fetchFromLocalDatastore();
                ArrayList<Integer> accents = section.getAccents();
                int numerator = ((ParseSection) setlist.getSelectedSong().getSections().get(0))
                        .getNumerator();
                // Copies only numerator entries. For example, numerator 3 with accents [2,0,1,0]
                // gives [2,0,1]. If accents has fewer than numerator entries, get throws, and the
                // catch clears justLoaded.
                int[] accs = new int[numerator];
                for (int i = 0; i < numerator; i++) {
                    accs[i] = accents.get(i);
                }
                accentsView.init(numerator, accs);
                if (accentsView.getVisibility() != View.VISIBLE) {
                    accentsView.setVisibility(View.VISIBLE);
                }
                // The parent is informed before the sticky event is posted, so it already has the
                // song when the event handlers run.
                MetronomeFragment parent = (MetronomeFragment) getParentFragment();
                parent.onSongSelected(setlist);
                // Posted sticky, so after a pause and resume registerSticky redelivers it.
                // justLoaded is false then, so that delivery rebuilds the list and the accents.
                EventBus.getDefault().postSticky(new ReloadSetlistEvent(setlist, false));
            } catch (Exception e) {
                justLoaded = false;
                System.out.println("Exception occured while fetching section");
            }
        } else {
            // A setlist without songs hides the accent strip and does not notify the parent or
            // post an event.
            justLoaded = false;
            accentsView.setVisibility(View.INVISIBLE);
        }
    }

    public void onEvent(final LoadSetlistEvent event) {
        // Save this setlist to the local store
        ParseQuery<LoadedParseSetlist> query = ParseQuery.getQuery(LoadedParseSetlist.class);
        // Removes every stored LoadedParseSetlist and then pins the new one, so the read in
        // onCreateView's getFirstInBackground finds this setlist. The pin starts after the deletes
        // are started, even if no list or an error came back.
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<LoadedParseSetlist>() {
            @Override
            public void done(List<LoadedParseSetlist> list, ParseException e) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).deleteInBackground();
                    }
                }
                event.setlist.pinInBackground();
            }
        });

        loadedSetlist = event.setlist;
        // Removing the sticky event stops it from being redelivered on the next onResume.
        // onCreateView's loadReceived check then stops treating it as pending.
        EventBus.getDefault().removeStickyEvent(event);

        if (loadedSetlist != null) {
            messageView.clearAnimation();
            messageView.setVisibility(View.INVISIBLE);
            // The event's reset flag is passed through to the new adapter. Accents are not set
            // here, unlike the ReloadSetlistEvent path.
            adapter = new PresetSetlistAdapter(this, loadedSetlist, event.reset);
            recyclerView.setAdapter(adapter);

            final String name = loadedSetlist.getName();

            if (name != null) {
                headerTextView.setText(String.format(
                        getResources().getString(R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_SETLIST),
                        name));
            } else {
                String rhythmString = getResources().getString(
                        R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_RHYHTM);
                if (!headerTextView.getText().toString()
                                   .equals(rhythmString)) {
                    headerTextView.setText(rhythmString);
                }
            }
        }
    }

    /**
     * Copies every accent, unlike onSongSelected, which copies numerator entries. For example,
     * accents [1,0,0,0] give a four-entry array even when numerator is 3. When presetRhythm is
     * set, the second init replaces the song's accents with the preset's numerator and accents.
     */
    private void setUpAccentsView(int numerator, ArrayList<Integer> accents) {
        int[] accentArray = new int[accents.size()];
        for (int i = 0; i < accents.size(); i++) {
            accentArray[i] = accents.get(i);
        }
        accentsView.init(numerator, accentArray);
        accentsView.setVisibility(View.VISIBLE);
        MetronomeFragment parent = (MetronomeFragment) getParentFragment();
        parent.informPresetIsLoaded();
        if (presetRhythm != null) {
            accentsView.init(presetRhythm.getNumerator(), presetRhythm.getAccents());
        }
    }
    /**
     * Handles both the redelivery on resume and the synchronous delivery from onSongSelected. The
     * message view is hidden in either case.
     */
    public void onEvent(ReloadSetlistEvent event) {

        messageView.clearAnimation();
        messageView.setVisibility(View.GONE);

        loadedSetlist = event.setlist;
        // Skipped for the event that onSongSelected itself just posted. Its selection is already
        // on screen and the parent has already been told.
        if (!justLoaded) {
            if (loadedSetlist != null) {
                if (messageView.getVisibility() == View.VISIBLE) {
                    messageView.setVisibility(View.INVISIBLE);
                }
                final String name = loadedSetlist.getName();

                if (name != null) {
                    headerTextView.setText(String.format(getResources()
                                                                 .getString(
                                                                         R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_SETLIST),
                                                         name));
                } else {
                    String rhythmString =
                            getResources().getString(
                                    R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_RHYHTM);
                    if (!headerTextView.getText().toString()
                                       .equals(rhythmString)) {
                        headerTextView.setText(rhythmString);
                    }
                }

                adapter = new PresetSetlistAdapter(this, event.setlist, event.reset);
                recyclerView.setAdapter(adapter);

                // Reads the first section of the selected song without a datastore fetch. It needs
                // a selected song with at least one section; otherwise an exception leaves this
                // handler uncaught.
                int numerator = ((ParseSection) loadedSetlist.getSelectedSong()
                                                             .getSections().get(0))
                        .getNumerator();
                ArrayList<Integer> accents =
                        ((ParseSection) loadedSetlist.getSelectedSong().getSections().get(0))
                                .getAccents();

                setUpAccentsView(numerator, accents);
            }
        }
        // Cleared on every delivery, so only the one event posted right after a selection is
        // skipped. A later redelivery rebuilds the list.
        justLoaded = false;
    }
}
