/*
 * Drives the metronome's load tab, which shows the loaded setlist as a list, with a header and an
 * accent view for the selected song. On creation it counts local songs and setlists in the
 * background, and the popup uses those counts. Content then arrives on one of two paths. Without
 * pending sticky events, onCreateView reads the pinned LoadedParseSetlist itself. Otherwise the
 * sticky LoadSetlistEvent and ReloadSetlistEvent handlers rebuild the adapter once onResume
 * registers the fragment. User selections come back through onSongSelected, which reposts a sticky
 * ReloadSetlistEvent. The parent fragment is cast to MetronomeBaseFragment for every player
 * callback.
 */
package com.fendebex.pulse.ui.metronome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.SbLog;
import com.fendebex.commons.util.VersionUtils;
import com.fendebex.devices.Rhythm;
import com.fendebex.library.data.Library;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.data.model.parseobjects.Song;
import com.fendebex.pulse.data.model.parseobjects.SongSection;
import com.fendebex.pulse.ui.library.SetlistOrSongActivity;
import com.fendebex.pulse.ui.library.setlists.eventbus.EditSetlistFromPlayerEvent;
import com.fendebex.pulse.ui.library.setlists.eventbus.LoadSetlistEvent;
import com.fendebex.pulse.ui.library.setlists.eventbus.ReloadSetlistEvent;
import com.fendebex.pulse.ui.metronome.eventbus.LoadSetlistInPlayerEvent;
import com.fendebex.pulse.ui.metronome.views.AccentViewLayout;
import com.fendebex.pulse.ui.metronome.views.PresetLoaderPopup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The adapter calls back into onSongSelected through SelectionListener whenever the user picks an
 * item.
 */
public class LoadFragment extends Fragment implements LoadSetlistAdapter.SelectionListener {
  private final String TAG = LoadFragment.class.getSimpleName();

  private AccentViewLayout accentsView;
  private LoadSetlistAdapter adapter;
  private TextView headerTextView;
  private TextView messageView;
  private RecyclerView recyclerView;
  /**
   * Latest setlist read from the datastore or received by event; handleEditSetlist and
   * checkLoadedSetlistInLibrary read it.
   */
  private LoadedParseSetlist loadedSetlist;

  /**
   * Both flags are only ever set to true, by the count callbacks in onCreate, so they stay false
   * until those background counts return.
   */
  private boolean hasSetlists;
  private boolean hasSongs;
  private boolean justLoaded;

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  public static LoadFragment newInstance() {
    LoadFragment fragment = new LoadFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public LoadFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Counts songs in the standard library that are not marked deleted; a tap before this count
    // arrives shows the empty-library snackbar.
    ParseQuery songQuery = ParseQuery.getQuery(Song.class);
    songQuery.fromLocalDatastore();
    songQuery.whereEqualTo("deletedLocally", false);
    songQuery.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
    songQuery.countInBackground((total, e) -> {
      if (total > 0) {
        this.hasSongs = true;
      }
    });

    ParseQuery setlistQuery = ParseQuery.getQuery(Setlist.class);
    setlistQuery.fromLocalDatastore();
    setlistQuery.whereEqualTo("deletedLocally", false);
    setlistQuery.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
    setlistQuery.countInBackground((total, e) -> {
      if (e == null && total > 0) this.hasSetlists = true;
    });
  }

  /**
   * Passed to PresetLoaderPopup when it is built; checkLoadedSetlistInLibrary refreshes it
   * asynchronously, so the popup may see a stale value.
   */
  private boolean isExistLoadedSetlistInLibrary = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fragment_metronome_load_tab, container, false);

    headerTextView = root.findViewById(R.id.headerTextView);

    final ImageView moreButton = root.findViewById(R.id.moreButton);

    messageView = root.findViewById(R.id.messageView);
    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.message_translate);

    ((RelativeLayout) root.findViewById(R.id.loadRhythmGroup)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no songs known, the popup is replaced by a snackbar.
        if (hasSongs) {
          if (getContext() == null) return;
          // The popup captures both flags as they stand at click time.
          PresetLoaderPopup popup = new PresetLoaderPopup(getContext(), isExistLoadedSetlistInLibrary, hasSetlists);
          popup.setListener(action -> {
            switch (action) {
              case LOAD_SONG:
                Intent intentLoadSong = new Intent(getActivity(), SetlistOrSongActivity.class);
                intentLoadSong.setAction("com.fendebex.pulse.ACTION_LOAD_RHYTHM");
                startActivity(intentLoadSong);
                break;
              case LOAD_SETLIST:
                Intent intentLoadSetlist = new Intent(getActivity(), SetlistOrSongActivity.class);
                intentLoadSetlist.setAction("com.fendebex.pulse.ACTION_LOAD_SETLIST");
                startActivity(intentLoadSetlist);
                break;
              case EDIT_SETLIST:
                handleEditSetlist();
                break;
              // Clears the selected state that is set on the more button right after the popup is
              // shown.
              case ON_DISMISS:
                moreButton.setSelected(false);
                break;
            }
            return null;
          });
          popup.showPopup(moreButton);
          moreButton.setSelected(true);
        } else {
          showNoRhythmsMessage();
        }
      }
    });

    recyclerView = root.findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    // Placeholder adapter with no setlist, so the list is valid until data arrives.
    adapter = new LoadSetlistAdapter(this, null, false);
    recyclerView.setAdapter(adapter);

    // A pending sticky ReloadSetlistEvent will be delivered at registration in onResume and will
    // fill the view, so the local query is skipped entirely. A pending LoadSetlistEvent still lets
    // the query run, but the query only updates loadedSetlist.
    boolean loadSetlistSticky = EventBus.getDefault().getStickyEvent(LoadSetlistEvent.class) != null;
    boolean reloadSetlistSticky = EventBus.getDefault().getStickyEvent(ReloadSetlistEvent.class) != null;
    if (!reloadSetlistSticky) {
      ParseQuery query = ParseQuery.getQuery(LoadedParseSetlist.class);
      query.fromLocalDatastore();
      // Reads the first LoadedParseSetlist in the local datastore, the same kind that
      // onEvent(LoadSetlistEvent) pins.
      query.getFirstInBackground(new GetCallback<LoadedParseSetlist>() {
        @Override
        public void done(LoadedParseSetlist loadedParseSetlist, ParseException e) {
          // Assigned even when the result is null or an error occurred, so
          // checkLoadedSetlistInLibrary resets the library flag to false.
          loadedSetlist = loadedParseSetlist;
          checkLoadedSetlistInLibrary();
          // Content is built only for a setlist with at least one song; otherwise the else-if
          // branch below shows the empty message.
          if (e == null && loadedParseSetlist != null && loadedParseSetlist.getSongs().size() > 0) {
            try {
              if (!loadSetlistSticky) {
                loadedParseSetlist.fetchFromLocalDatastoreInBackground((GetCallback<ParseObject>) (object, e2) -> {
                  if (e2 == null) {
                    adapter = new LoadSetlistAdapter(LoadFragment.this, loadedParseSetlist, false);
                    messageView.setVisibility(View.INVISIBLE);
                    recyclerView.setAdapter(adapter);
                    // Only the first section of the selected song supplies the numerator and
                    // accents.
                    if (loadedParseSetlist.getSelectedSong().getSections().size() > 0) {
                      SongSection section = loadedParseSetlist.getSelectedSong().getSections().get(0);
                      section.fetchFromLocalDatastoreInBackground((GetCallback<ParseObject>) (object1, e3) -> {
                        if (e3 == null) {
                          int numerator = section.getNumerator();
                          ArrayList<Integer> accents = section.getAccents();
                          final MetronomeBaseFragment baseFragment = getBaseFragment();
                          if (baseFragment != null) baseFragment.setPresetRhythm(loadedParseSetlist.getSelectedSong());
                          // create the accent view using current beats/num
                          initAccentsView(numerator, accents);
                          // create the name using Setlist name or Rhythm name
                          String name = loadedParseSetlist.getName();
                          // With no setlist name, the header falls back to the rhythm prefix. That
                          // fallback runs only while attached, because getStringFromRes needs a
                          // context.
                          if (name != null) {
                            setHeader(name);
                          } else if (isAdded()) {
                            String template = getStringFromRes(R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_RHYHTM);
                            CharSequence oldText = headerTextView.getText();
                            if (!oldText.toString().equals(template)) headerTextView.setText(template);
                          }
                        } else {
                          SbLog.log(e3);
                        }
                      });
                    } else {
                      SbLog.logw(TAG, "Can't load song section when there's none in the selected song");
                    }
                  } else {
                    SbLog.log(e2);
                  }
                });
              }
            } catch (Exception exception) {
              // Any failure while building content falls back to an empty list with the animated
              // message, unless a LoadSetlistEvent was pending.
              if (!loadSetlistSticky) {
                adapter = new LoadSetlistAdapter(LoadFragment.this, null, false);
                recyclerView.setAdapter(adapter);
                // Posting queues the visibility change and animation on the message view's UI
                // thread.
                messageView.post(() -> {
                  messageView.setVisibility(View.VISIBLE);
                  messageView.startAnimation(animation);
                });
              }

              SbLog.log(exception);
            }
          } else if (EventBus.getDefault().getStickyEvent(LoadSetlistEvent.class) == null) {
            if (!loadSetlistSticky) {
              adapter = new LoadSetlistAdapter(LoadFragment.this, null, false);
              recyclerView.setAdapter(adapter);
              messageView.post(() -> {
                messageView.setVisibility(View.VISIBLE);
                messageView.startAnimation(animation);
              });
            }
          }
        }
      });
    }

    accentsView = root.findViewById(R.id.presetAccentView);

    // Accent edits in the view are forwarded to the parent player.
    accentsView.setOnAccentChangeListener((accent, index) -> {
      final MetronomeBaseFragment baseFragment = getBaseFragment();
      if (null != baseFragment) {
        baseFragment.onPresetAccentChanged(accent, index);
      }
    });

    return root;
  }

  /**
   * The adapter is null before onCreateView, so calling this earlier throws NullPointerException.
   */
  void saveChanges(Rhythm rhythm) {
    adapter.saveChanges(rhythm);
  }

  private void showNoRhythmsMessage() {
    // Without a created view there is nothing to anchor the snackbar to, so nothing is shown.
    View view = getView();
    if (view != null) {
      Snackbar snackbar = Snackbar.make(view, getStringFromRes(R.string.METRONOME_LOAD_POPUP_LOAD_FROM_EMPTY_LIBRARY), Snackbar.LENGTH_LONG);
      snackbar.getView().setBackgroundResource(R.drawable.shape_background_snack_bar);
      snackbar.show();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Registering delivers any stored sticky LoadSetlistEvent or ReloadSetlistEvent immediately,
    // after the views exist. Events posted by onSongSelected while registered arrive
    // synchronously.
    EventBus.getDefault().register(this);

    // The foreground flag is set here only on Marshmallow or later with a parent present; onStop
    // clears it under the same condition.
    if (VersionUtils.INSTANCE.isMarshmallowOrUp() && null != getParentFragment()) {
      MetronomeBaseFragment baseFragment = getBaseFragment();
      if (baseFragment != null) {
        baseFragment.setIsPlayerInTheForeground(true);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Sticky events posted while paused wait and are delivered at the next onResume registration.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (VersionUtils.INSTANCE.isMarshmallowOrUp() && null != getParentFragment()) {
      MetronomeBaseFragment baseFragment = getBaseFragment();
      if (baseFragment != null) {
        baseFragment.setIsPlayerInTheForeground(false);
      }
    }
  }

  /**
   * Moves the adapter's selection forward; this does nothing before an adapter exists.
   */
  void onNextButtonPressed() {
    if (null != adapter) {
      adapter.selectNext();
    }
  }

  void onPreviousButtonPressed() {
    if (null != adapter) {
      adapter.selectPrevious();
    }
  }

  /**
   * Forwards the player's beat position to the accent view for highlighting.
   */
  public void tick(int beat, int positionInBar, int previousBeat) {
    accentsView.tick(beat, positionInBar, previousBeat);
  }


  // This is the main event handler of users selecting an item in the list
  @Override
  public void onSongSelected(LoadedParseSetlist set) {
    // The ReloadSetlistEvent posted below reaches this registered subscriber, and this flag stops
    // it from replacing the adapter that made the selection. justLoaded is cleared again when no
    // ReloadSetlistEvent is posted below.
    justLoaded = true;

    // A setlist without songs just hides the accent view.
    if (set.getSongs().size() > 0) {
      try {
        // Find selected song section
        SongSection section = set.getSelectedSong().getSections().get(0);
        // This is a synchronous fetch; a ParseException lands in the catch below.
        section.fetchFromLocalDatastore();

        final ArrayList<Integer> accents = section.getAccents();
        int beats = set.getSelectedSong().getSections().get(0).getNumerator();

        // The array is sized by the numerator and copies only that many accents. For example,
        // numerator 4 with a 3-item accent list throws at index 3, and the catch handles it. Extra
        // accents are ignored.
        int[] accentsInt = new int[beats];
        for (int i = 0; i < beats; i++) {
          accentsInt[i] = accents.get(i);
        }
        setAccentsInView(beats, accentsInt);

        // Push out the information about the list
        LoadSetlistInPlayerEvent ev = new LoadSetlistInPlayerEvent(set);
        // Sticky, so subscribers that register later still receive the chosen setlist.
        EventBus.getDefault().postSticky(ev);

        ReloadSetlistEvent reloadSetlistEvent = new ReloadSetlistEvent(set, false);
        EventBus.getDefault().postSticky(reloadSetlistEvent);
      } catch (Exception exception) {
        // No ReloadSetlistEvent will follow, so the flag is cleared here.
        justLoaded = false;
        SbLog.logToCloudNonFatalIssue("Exception occurred while fetching section");
        SbLog.log(exception);
      }
    } else {
      justLoaded = false;
      accentsView.setVisibility(View.INVISIBLE);
    }
  }

  @Subscribe(sticky = true)
  public void onEvent(final LoadSetlistEvent event) {
    SbLog.logi(TAG, "LoadSetlistEvent()");

    MetronomeBaseFragment baseFragment = getBaseFragment();
    if (baseFragment != null) {
      baseFragment.informSongsAreLoaded();
    }

    ParseQuery query = ParseQuery.getQuery(LoadedParseSetlist.class);
    query.fromLocalDatastore();
    // Deletes every pinned LoadedParseSetlist, then pins the event's setlist. The pin runs even
    // when the query returns no list. None of these background calls is awaited.
    query.findInBackground((FindCallback<ParseObject>) (objects, e) -> {
      if (objects != null) {
        for (int i = 0; i < objects.size(); i++) {
          LoadedParseSetlist loadedSetlist = (LoadedParseSetlist) objects.get(i);
          loadedSetlist.deleteInBackground();
        }
      }
      event.setlist.pinInBackground();
    });

    loadedSetlist = event.setlist;
    checkLoadedSetlistInLibrary();
    // Removing the sticky event stops redelivery at the next registration and lets onCreateView's
    // sticky check see it as handled.
    EventBus.getDefault().removeStickyEvent(event);

    if (loadedSetlist != null) {
      messageView.clearAnimation();
      messageView.setVisibility(View.INVISIBLE);
      // The event's reset flag is passed on to the new adapter.
      adapter = new LoadSetlistAdapter(LoadFragment.this, loadedSetlist, event.reset);
      recyclerView.setAdapter(adapter);

      final String name = loadedSetlist.getName();
      if (name != null) {
        setHeader(name);
      } else {
        final String template = getStringFromRes(R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_RHYHTM);
        final CharSequence oldText = headerTextView.getText();
        if (!oldText.toString().equals(template)) headerTextView.setText(template);
      }
    }
  }

  private void setHeader(String name) {
    // Guarded by isAdded because getStringFromRes calls requireContext, which throws when
    // detached.
    if (isAdded()) {
      String template = getStringFromRes(R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_SETLIST) + " " + name;
      headerTextView.setText(template);
    }
  }


  private void initAccentsView(int beats, ArrayList<Integer> accents) {
    // Unlike onSongSelected, this copies the whole accent list regardless of the beat count.
    int[] accentsInt = new int[accents.size()];
    for (int index = 0; index < accents.size(); index++) {
      accentsInt[index] = accents.get(index);
    }
    accentsView.init(beats, accentsInt);
    accentsView.setVisibility(View.VISIBLE);

    MetronomeBaseFragment baseFragment = getBaseFragment();
    if (baseFragment != null) {
      // Tells the parent the setlist is loaded once accents are shown.
      baseFragment.informSetlistIsLoaded();
    }
  }

  public void setAccentsInView(int beats, int[] accents) {
    accentsView.setNumerator(beats);
    accentsView.setAccents(accents);
    if (accentsView.getVisibility() != View.VISIBLE) {
      accentsView.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe(sticky = true)
  public void onEvent(final ReloadSetlistEvent event) {
    SbLog.logi(TAG, "ReloadSetlistEvent()");

    MetronomeBaseFragment baseFragment = getBaseFragment();
    if (baseFragment != null) {
      baseFragment.informSongsAreLoaded();
    }

    messageView.clearAnimation();
    messageView.setVisibility(View.GONE);

    // loadedSetlist and the library flag update even for a selection that this fragment posted
    // itself.
    loadedSetlist = event.setlist;
    checkLoadedSetlistInLibrary();

    // When justLoaded is set, the adapter that made the selection is kept, and the header and
    // parent views are left unchanged.
    if (!justLoaded && loadedSetlist != null) {
      if (messageView.getVisibility() == View.VISIBLE) {
        messageView.setVisibility(View.INVISIBLE);
      }

      final String name = loadedSetlist.getName();
      if (name != null) {
        setHeader(name);
      } else {
        final String template = getStringFromRes(R.string.METRONOME_LOAD_TABLE_ITEM_PREFIX_RHYHTM);
        final CharSequence oldText = headerTextView.getText();
        if (!oldText.toString().equals(template)) headerTextView.setText(template);
      }
      adapter = new LoadSetlistAdapter(LoadFragment.this, event.setlist, event.reset);
      recyclerView.setAdapter(adapter);

      // Refreshes the parent's BPM text and accents from the newly loaded setlist.
      if (baseFragment != null) {
        baseFragment.setLoadRhythmBpmViewText();
        baseFragment.setLoadRhythmAccentsInView();
        baseFragment.informSetlistIsLoaded();
      }
    }

    // Always cleared, so only the event that immediately follows a selection is skipped.
    justLoaded = false;
  }


  /**
   * Returns 0 before an adapter exists.
   */
  int getListOfSongsInView() {
    if (adapter != null) {
      return adapter.getItemCount();
    }
    return 0;
  }

  /**
   * Returns null with a warning when detached from a parent; a parent of another type makes the
   * cast throw ClassCastException.
   */
  private MetronomeBaseFragment getBaseFragment() {
    Fragment parentFragment = getParentFragment();
    if (parentFragment == null) {
      SbLog.logw(TAG, "getBaseFragment() returned null, is the fragment being killed?");
    }
    return (MetronomeBaseFragment) parentFragment;
  }

  private String getStringFromRes(int stringResId) {
    // requireContext throws IllegalStateException when the fragment is not attached.
    Context context = requireContext();
    return ContextUtils.getStringRes(context, stringResId);
  }

  private void handleEditSetlist() {
    // Does nothing unless the loaded setlist links to a stored Setlist.
    if (loadedSetlist != null && loadedSetlist.getSetlist() != null) {
      Setlist setlist = loadedSetlist.getSetlist();
      EditSetlistFromPlayerEvent editSetlistFromPlayerEvent = new EditSetlistFromPlayerEvent(setlist);
      // Posted sticky before the activity starts, so the event is still available when the
      // activity's subscriber registers.
      EventBus.getDefault().postSticky(editSetlistFromPlayerEvent);
      Intent intent = new Intent(getActivity(), SetlistOrSongActivity.class);
      intent.setAction("com.fendebex.pulse.ACTION_EDIT_SETLIST");
      startActivity(intent);
    }
  }

  private void checkLoadedSetlistInLibrary() {
    // With nothing linked, the flag is reset synchronously. Otherwise it is set later by a
    // background count matching the setlist's uniqueId in the standard library, excluding locally
    // deleted entries.
    if (loadedSetlist == null || loadedSetlist.getSetlist() == null) {
      this.isExistLoadedSetlistInLibrary = false;
      return;
    }
    Setlist setlist = this.loadedSetlist.getSetlist();
    ParseQuery parseQuery = ParseQuery.getQuery(Setlist.class);
    parseQuery.fromLocalDatastore();
    parseQuery.whereEqualTo("deletedLocally", false);
    parseQuery.whereEqualTo("libraryId", new Library().getStandardLibrary().getUniqueId());
    parseQuery.whereEqualTo("uniqueId", setlist.getUniqueId());
    parseQuery.countInBackground((number, e) -> {
      isExistLoadedSetlistInLibrary = e == null && number > 0;
    });
  }
}
