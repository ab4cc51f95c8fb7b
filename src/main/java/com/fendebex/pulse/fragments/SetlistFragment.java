/*
 * Shows one setlist's songs in a RecyclerView. Menu choices on its rows and header become sticky
 * EventBus posts, activity launches, or calls on the hosting MetronomeActivity's Parse service.
 * The setlist arrives as a sticky SetlistEvent while onCreate registers, onCreateView builds the
 * adapter from it, and onCreateAnimation attaches that adapter to the list. Later events (new
 * setlist, removed, added or new songs, song updates) change the shared setlist field and adapter,
 * and four of the six handlers clear their sticky event once handled. The host must implement
 * OnFragmentInteractionListener, which is checked in onAttach and used to toggle the drawer and to
 * switch screens after a load request.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.desmond.squarecamera.CameraActivity;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.MetronomeActivity;
import com.fendebex.pulse.activities.SetlistOrSongActivity;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.adapters.SetlistSongsAdapter;
import com.fendebex.pulse.eventbus.AddToSetlistEvent;
import com.fendebex.pulse.eventbus.AddedToSetlistEvent;
import com.fendebex.pulse.eventbus.EditSongEvent;
import com.fendebex.pulse.eventbus.LoadSetlistEvent;
import com.fendebex.pulse.eventbus.NewSetlistEvent;
import com.fendebex.pulse.eventbus.NewSongEvent;
import com.fendebex.pulse.eventbus.RemoveSongEvent;
import com.fendebex.pulse.eventbus.RequestSongEvent;
import com.fendebex.pulse.eventbus.SetlistEvent;
import com.fendebex.pulse.eventbus.SongUpdateEvent;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.interfaces.OnKeyBackListener;
import com.fendebex.pulse.interfaces.SimpleItemTouchHelperCallback;
import com.fendebex.pulse.pojos.LoadedParseSetlist;
import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.utilities.ImageUtilities;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SetlistFragment extends Fragment implements OnKeyBackListener, SetlistSongsAdapter.AdapterListener {
    /**
     * Set in onAttach and cleared in onDetach, so onCreateView and the load-in-metronome menu
     * actions need the fragment to be attached.
     */
    OnFragmentInteractionListener mListener;
    /**
     * Filled by SetlistEvent or NewSetlistEvent; if neither has arrived by onCreateView, the
     * adapter is built with whatever this holds, including null.
     */
    ParseSetlist setlist;

    private RecyclerView recyclerView;
    SetlistSongsAdapter songsListAdapter;
    /**
     * Built in onCreateView around the same adapter; onStartDrag uses it to begin manual drags.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * The argument bundle stays empty because the setlist reaches this fragment through the sticky
     * SetlistEvent, not through arguments.
     */
    public static SetlistFragment newInstance() {
        SetlistFragment fragment = new SetlistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SetlistFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky registration hands over any pending SetlistEvent here. Handlers other than
        // NewSetlistEvent and SongUpdateEvent use songsListAdapter without a null check, so their
        // events must arrive only after onCreateView.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setlist_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.VIEW_SETLIST));
        // Relies on onAttach having run first, which Android guarantees before onCreateView.
        mListener.onDrawerToggleEnable(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.songsView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);

        DividerDecoration decoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(decoration);

        // The adapter is built here but not set on the RecyclerView; onCreateAnimation sets it
        // (when an enter animation ends, or at once without one).
        songsListAdapter = new SetlistSongsAdapter(this, setlist);

        // The drag and swipe callback wraps the adapter directly, so moves reach it even though
        // the RecyclerView only gets the adapter later.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(songsListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        Animation result;
        // With an enter animation the adapter is set when it ends; without one it is set at once.
        if (enter && nextAnim != 0) {
            result = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            result.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The adapter is attached only once the enter animation has finished
                    recyclerView.setAdapter(songsListAdapter);
                }
            });
        } else {
            result = super.onCreateAnimation(transit, enter, nextAnim);
            // An exit transition without a custom animation leaves the adapter as it is.
            if (enter) {
                recyclerView.setAdapter(songsListAdapter);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Pairs with registerSticky in onCreate so the bus stops delivering events to this
        // fragment and drops its reference.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Always reports the back press as consumed, so the host does not apply its own back handling.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }


    private void goBack() {
    }

    @Override
    public void onButtonClicked(Object object, int buttonId, int position) {
    }

    /**
     * Called by the adapter to start a drag through the touch helper from onCreateView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    @Override
    public void onRowLongClicked(Object object, int position) {

    }

    @Override
    public void onRowClicked(Object setlist, int position) {
    }

    /**
     * Builds a per-song popup whose actions carry the tapped song and its adapter position.
     */
    @Override
    public void onRowMoreButtonClicked(View view, final ParseSong song, final int position) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_setlist_rhythm_row, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        // Posting sticky before startActivity lets SetlistOrSongActivity pick up
                        // the song and position even though it subscribes after the post.
                        EventBus.getDefault().postSticky(new EditSongEvent(song, position));
                        Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
                        intent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
                        startActivity(intent);
                        return true;
                    case R.id.addToAList:
                        EventBus.getDefault().postSticky(new AddToSetlistEvent(song));
                        Intent intent1 = new Intent(getActivity(), SetlistOrSongActivity.class);
                        intent1.setAction("com.fendebex.pulse.ACTION_ADD_TO_SETLIST");
                        startActivity(intent1);
                        return true;
                    // Casts the host to MetronomeActivity, so another host would throw
                    // ClassCastException. In this file's code, the adapter drops a row only when a
                    // RemoveSongEvent arrives.
                    case R.id.remove:
                        ((MetronomeActivity)getActivity()).getParseService().removeSong(setlist, song, position);
                        return true;
                    case R.id.loadInMetronome:
                        // Wraps the single song as a LoadedParseSetlist starting at index 0, posts
                        // it sticky, then asks the host to switch to screen 0.
                        LoadedParseSetlist lSetlist = new LoadedParseSetlist();
                        lSetlist.setSong(song);
                        lSetlist.setSelectedIndex(0);
                        LoadSetlistEvent event = new LoadSetlistEvent(lSetlist, true);
                        EventBus.getDefault().postSticky(event);
                        mListener.onFragmentInteraction(0);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    @Override
    public void onHeaderMoreButtonClicked(View view, final ParseSetlist headerSetlist) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_setlist_header_row, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.changeName:
                        // The input's third argument, false, disallows empty input, so the
                        // callback never sees an empty string before trimming.
                        new MaterialDialog.Builder(getActivity())
                                .title("Change Setlist Name")
                                .input("", setlist.getName(), false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                                        // Trimming before comparing skips needless edits, e.g.
                                        // typing "  Gig  " while the name is "Gig" yields "Gig",
                                        // which matches, so no rename call is made.
                                        String newName = charSequence.toString().trim();
                                        if (!newName.equals(headerSetlist.getName())) {
                                            ((MetronomeActivity) getActivity()).getParseService().editSetlistNameLocally(headerSetlist, newName);
                                        }
                                    }
                                })
                                .positiveText(R.string.GENERAL_ACKNOWLEDGE)
                                .show();
                        return true;
                    case R.id.changePhoto:
                        // Launched through the activity's startActivityForResult with request code
                        // 0, so the result lands in the activity and reaches this fragment's
                        // onActivityResult only if the host passes it on.
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        getActivity().startActivityForResult(intent, 0);
                        return true;
                    case R.id.addRhythm:
                        Intent addIntent = new Intent(getActivity(), SetlistOrSongActivity.class);
                        addIntent.setAction("com.fendebex.pulse.ACTION_ADD_SONG");
                        // The sticky RequestSongEvent hands the target setlist to the song picker
                        // in SetlistOrSongActivity.
                        RequestSongEvent setlistEvent = new RequestSongEvent(headerSetlist);
                        EventBus.getDefault().postSticky(setlistEvent);
                        startActivity(addIntent);
                        return true;
                    case R.id.newRhythm:
                        // Unlike addRhythm, no setlist event is posted before launching.
                        Intent addNewIntent = new Intent(getActivity(), SetlistOrSongActivity.class);
                        addNewIntent.setAction("com.fendebex.pulse.ACTION_NEW_SONG");
                        startActivity(addNewIntent);
                        return true;
                    case R.id.loadInMetronome:
                        // Loads the whole setlist, selecting its first song at index 0.
                        LoadedParseSetlist lSetlist = new LoadedParseSetlist();
                        lSetlist.setSetList(headerSetlist);
                        lSetlist.setSelectedIndex(0);
                        LoadSetlistEvent event = new LoadSetlistEvent(lSetlist, true);
                        EventBus.getDefault().postSticky(event);
                        mListener.onFragmentInteraction(0);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Uri photoUri = data.getData();
                    byte[] inputData = ImageUtilities.getBytesFromUri(getContext(), photoUri);
                    setlist.setImageData(inputData);
                    songsListAdapter.setImage(inputData);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onEvent(SetlistEvent event) {
        // Delivered during registerSticky in onCreate, so the field is set before onCreateView
        // builds the adapter.
        setlist = event.setlist;
        // Removing the sticky event stops a later registrant from receiving the same setlist
        // again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(NewSetlistEvent event) {
        // This event is not removed from the sticky store, so it can arrive on registration before
        // the adapter exists; hence the null check.
        setlist = event.setlist;
        if (songsListAdapter != null) {
            songsListAdapter.setSetlist(setlist);
        }
    }

    public void onEvent(RemoveSongEvent event) {
        // event.position indexes the adapter's current rows; a position no longer valid after
        // other changes would remove the wrong row or fail.
        songsListAdapter.removeAt(event.position);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(AddedToSetlistEvent event) {
        // Replaces the adapter's songs from the event's setlist instead of inserting one by one.
        songsListAdapter.setSongs(event.setlist);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(NewSongEvent event) {
        // The adapter is updated before the pin, so the new song shows even if saving locally
        // fails; a failure is only printed. Requires setlist and its songs list to be non-null.
        songsListAdapter.insert(event.song);
        ArrayList<ParseSong> songs = setlist.getSongs();
        songs.add(event.song);
        setlist.setSongs(songs);
        setlist.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    System.out.println(e.getMessage());
                }
            }
        });
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(SongUpdateEvent event) {
        // Guarded like NewSetlistEvent, because the adapter may not exist yet when this arrives.
        if (songsListAdapter != null) {
            songsListAdapter.updateSetlist();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a message naming the activity, so a host that does not implement the
            // interface fails at attach time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity; any later use of
        // mListener would throw NullPointerException.
        mListener = null;
    }
}
