/*
 * Hosts one library screen, chosen by the action of the launching intent: onCreate picks a picker
 * or editor fragment, sets up the shared HeaderView and surface colour, and sends each header
 * button to whichever fragment type is showing. While started, it binds to MainService; playSong
 * forwards a rhythm preview to the service or, before the connection arrives, parks the request in
 * pendingPlay, which onServiceConnected replays once. While resumed, it listens for a local
 * app-exit broadcast. Fragments drive the header through the public setters, and finish picks an
 * exit animation from the action and the song edit/view flag.
 */
package com.fendebex.pulse.ui.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendebex.bluetooth.gatt.pojos.proto.ProtoSetlistInfo;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.ContextUtils;
import com.fendebex.commons.util.SharedPreferencesUtils;
import com.fendebex.commons.util.SystembarUtils;
import com.fendebex.commons.util.context.CommonAppContext;
import com.fendebex.commons.util.context.ThemeManager;
import com.fendebex.devices.events.DeviceEventHub;
import com.fendebex.pulse.R;
import com.fendebex.pulse.services.MainService;
import com.fendebex.pulse.services.MainServiceDeviceCommunicationKt;
import com.fendebex.pulse.services.MainServiceSetlistMediaKt;
import com.fendebex.pulse.ui.base.BaseActivity;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.library.setlists.AllSongsPickerForSetlistFragment;
import com.fendebex.pulse.ui.library.setlists.NewSetlistFragment;
import com.fendebex.pulse.ui.library.setlists.SetlistPickerFragment;
import com.fendebex.pulse.ui.library.songs.NewSongFragment;
import com.fendebex.pulse.ui.library.songs.SongPickerFragment;
import com.fendebex.pulse.ui.library.songs.events.SongEventHub;

import java.util.ArrayList;

import okio.ByteString;

public class SetlistOrSongActivity extends BaseActivity {
  private HeaderView headerView;

  /**
   * Set from the binder in onServiceConnected and null until then; playSong, stopSong and the
   * reconnection paths check it before use.
   */
  @Nullable MainService mainService;
  /**
   * True only between onServiceConnected and either onServiceDisconnected or onStop, unlike
   * mPulseBindRequested, which records whether bindService accepted the request.
   */
  boolean mPulseBound = false;
  /**
   * Holds the result of bindService so that onStop calls unbindService only for a bind that was
   * accepted.
   */
  private boolean mPulseBindRequested = false;

  private ViewGroup libraryRootView;
  private View shadowView;
  /**
   * A theme attribute, not a colour; applyLibrarySurfaceBackground resolves it against the current
   * theme each time it runs, so it follows a theme change.
   */
  private int librarySurfaceBackgroundAttr = com.fendebex.commons.R.attr.neutral100;

  // 保存待播放的歌曲（当 service 还没绑定时）
  @Nullable private PendingPlay pendingPlay;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate and setContentView so that the inflated views
    // resolve their attributes against it.
    ThemeManager.applyTheme(CommonAppContext.INSTANCE.getContext());
    super.onCreate(savedInstanceState);
    // The stored preference decides the keep-screen-on flag; clearing it when false makes sure it
    // is not left set on this window.
    boolean isScreenOn = SharedPreferencesUtils.getBoolean(this, "screen_on", false);
    int idResToolbarBackgroundAttr = com.fendebex.commons.R.attr.toolBarBackgroundColor;
    if (isScreenOn) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    setContentView(R.layout.activity_new_setlist_or_song);

    SystembarUtils.applyThemeAwareSystemBars(this, false);

    libraryRootView = findViewById(R.id.topMainLayout);
    // parentLayout is inherited from BaseActivity and is pointed at this screen's root; onResume
    // assigns it again.
    parentLayout = libraryRootView;
    shadowView = findViewById(R.id.view_shadow);
    headerView = findViewById(R.id.headerView);
    headerView.setHeaderListener(
        headerBtn -> {
          // Each header button is resolved against the current fragment's type, so a button that
          // the current fragment does not support does nothing.
          switch (headerBtn) {
            case SAVE:
              if (fragment != null) {
                if (fragment instanceof NewSongFragment) {
                  ((NewSongFragment) fragment).saveSong();
                } else if (fragment instanceof SetlistPickerFragment) {
                  ((SetlistPickerFragment) fragment).onSave();
                }
              }
              break;
            case BACK:
            case CLOSE:
              onBackPressed();
              break;
            case SORT:
              if (fragment != null && fragment instanceof SongPickerFragment) {
                String intentAction = getIntent().getAction();
                // The sort dialog gets a different preference key depending on whether the screen
                // loads setlists or songs; with any other action, SORT shows nothing.
                if (ACTION_LOAD_SETLIST.equals(intentAction)) {
                  ((SongPickerFragment) fragment).showSortByDialog("sort_setlist_by");
                } else if (ACTION_LOAD_RHYTHM.equals(intentAction)) {
                  ((SongPickerFragment) fragment).showSortByDialog("sort_song_by");
                }
              }
              break;
            case SHARE:
              if (fragment != null && fragment instanceof NewSongFragment) {
                ((NewSongFragment) fragment).shareSong();
              }
              break;
            case EDIT:
              if (fragment != null && fragment instanceof NewSongFragment) {
                ((NewSongFragment) fragment).editMode();
              }
              break;
          }
          // Runs after every header button, including BACK and CLOSE, so no soft keyboard stays
          // open after a tap.
          hideKeyboard();
          return null;
        });
    headerView.setOnClickListener(view -> hideKeyboard());
    // Paints the default neutral100 surface before any action-specific colour is chosen below.
    applyLibrarySurfaceBackground();

    Intent intent = getIntent();
    if (intent != null && intent.getAction() != null) {
      // The action decides both the fragment and the styling; an unknown or missing action leaves
      // fragment null, and nothing is added to the container.
      switch (intent.getAction()) {
        case ACTION_ADD_SONG:
          setLibrarySurfaceBackground(com.fendebex.commons.R.attr.neutral200);
          fragment = AllSongsPickerForSetlistFragment.newInstance(false);
          break;
        case ACTION_LOAD_RHYTHM:
          headerView.setEnableCloseButton(true);
          headerView.setEnableSortButton(true);
          headerView.setEnableBackButton(false);
          setCloseNavigationMode(true);
          headerView.setTitle(getString(com.fendebex.commons.R.string.LIBRARY_SETLIST_LOAD_SONG));
          fragment = SongPickerFragment.newInstance(true);
          break;
        case ACTION_NEW_SONG:
          setLibrarySurfaceBackground(com.fendebex.commons.R.attr.neutral200);
          fragment = NewSongFragment.newInstance();
          SongEventHub.EditSongEventPayload latestEditSong = SongEventHub.getLatestEditSong();
          if (latestEditSong != null) {
            int editType = latestEditSong.getType();
            // Type 1 or 2 marks edit/view mode, which suppresses the slide-out in finish; for
            // example, type 2 keeps the neutral200 surface set above, while type 1 also switches
            // back to neutral100.
            if (editType == 1 || editType == 2) {
              isSongEditOrViewMode = true;
            }
            if (editType == 1) {
              setLibrarySurfaceBackground(com.fendebex.commons.R.attr.neutral100);
            }
          }
          break;
        case ACTION_NEW_SETLIST:
          setLibrarySurfaceBackground(com.fendebex.commons.R.attr.neutral200);
          fragment = NewSetlistFragment.newInstance();
          break;
        case ACTION_LOAD_SETLIST:
          headerView.setEnableCloseButton(true);
          headerView.setEnableSortButton(true);
          headerView.setEnableBackButton(false);
          setCloseNavigationMode(true);
          headerView.setTitle(getString(com.fendebex.commons.R.string.LIBRARY_SETLIST_LOAD_SETLIST));
          fragment = SetlistPickerFragment.newInstance(true);
          break;
        case ACTION_EDIT_SETLIST:
          setLibrarySurfaceBackground(com.fendebex.commons.R.attr.neutral200);
          fragment = NewSetlistFragment.newInstance(true);
          break;
        case ACTION_ADD_SONG_TO_NEW_SETLIST:
          setLibrarySurfaceBackground(com.fendebex.commons.R.attr.neutral200);
          fragment = AllSongsPickerForSetlistFragment.newInstance(true);
          break;
        case ACTION_ADD_TO_SETLIST:
          fragment = SetlistPickerFragment.newInstance(false);
          break;
      }
    }

    // On a fresh start the chosen fragment is added. After recreation, the FragmentManager has
    // already restored its fragment, so adding again would stack a second one, and the field is
    // pointed at the restored instance instead of the new, unattached one.
    if (savedInstanceState == null) {
      if (fragment != null) {
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.fragmentContainer, fragment)
            .commit();
      }
    } else {
      Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
      if (restored != null) {
        fragment = restored;
      }
    }
  }

  public void setTitleView(String title) {
    headerView.setTitle(title);
  }

  public void setShowSaveBtn(Boolean isShow) {
    headerView.showSaveButton(isShow);
  }

  public void setSubtitle(String text) {
    headerView.setSubtitle(text);
  }

  public void setShowEditBtn(Boolean isShow) {
    headerView.showEditButton(isShow);
  }

  public void setShowShareBtn(Boolean isShow) {
    headerView.setEnableShareButton(isShow);
  }

  public void setHeaderViewVisible(boolean isVisible) {
    headerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * A custom back drawable also switches the header and window into close-navigation styling.
   */
  public void setBackBtnDrawable(Drawable drawable) {
    headerView.setBackBtnDrawable(drawable);
    headerView.setCloseNavigationBackground(true);
    setCloseNavigationMode(true);
  }

  /**
   * Stores the attribute before applying it, so later calls to applyLibrarySurfaceBackground (for
   * example from onResume) keep using it.
   */
  public void setLibrarySurfaceBackground(int colorAttr) {
    librarySurfaceBackgroundAttr = colorAttr;
    applyLibrarySurfaceBackground();
  }

  /**
   * Paints the root layout and the header's inner parent view with the same colour, so the header
   * blends into the surface.
   */
  private void applyLibrarySurfaceBackground() {
    int surfaceColor = ColorsUtil.INSTANCE.resolveColorInt(this, librarySurfaceBackgroundAttr);
    if (libraryRootView != null) {
      libraryRootView.setBackgroundColor(surfaceColor);
    }
    if (headerView != null) {
      View headerViewParent = headerView.findViewById(R.id.headerViewParent);
      if (headerViewParent != null) {
        headerViewParent.setBackgroundColor(surfaceColor);
      }
    }
  }

  /**
   * Sets system-bar styling for close or back navigation; the navigation bar is shown again only
   * when leaving close mode. The final call re-applies the stored surface colour to the root and
   * header.
   */
  public void setCloseNavigationMode(boolean isCloseNavigationMode) {
    if (libraryRootView != null) {
      libraryRootView.setBackgroundColor(
          ColorsUtil.INSTANCE.resolveColorInt(
              this,
              isCloseNavigationMode
                  ? com.fendebex.commons.R.attr.neutral200
                  : com.fendebex.commons.R.attr.neutral100));
    }
    if (!isCloseNavigationMode) {
      SystembarUtils.showNavigationBar(this);
    }
    SystembarUtils.applyThemeAwareSystemBars(this, isCloseNavigationMode);
    applyLibrarySurfaceBackground();
  }

  /**
   * Intent actions that onCreate maps to a fragment; the two LOAD actions also pick the sort
   * preference key in the header listener.
   */
  public static final String ACTION_LOAD_SETLIST = "com.fendebex.pulse.ACTION_LOAD_SETLIST";
  public static final String ACTION_LOAD_RHYTHM = "com.fendebex.pulse.ACTION_LOAD_RHYTHM";
  public static final String ACTION_ADD_SONG = "com.fendebex.pulse.ACTION_ADD_SONG";
  public static final String ACTION_ADD_TO_SETLIST = "com.fendebex.pulse.ACTION_ADD_TO_SETLIST";
  public static final String ACTION_NEW_SETLIST = "com.fendebex.pulse.ACTION_NEW_SETLIST";
  public static final String ACTION_NEW_SONG = "com.fendebex.pulse.ACTION_NEW_SONG";
  public static final String ACTION_EDIT_SETLIST = "com.fendebex.pulse.ACTION_EDIT_SETLIST";
  public static final String ACTION_ADD_SONG_TO_NEW_SETLIST =
      "com.fendebex.pulse.ACTION_ADD_SONG_TO_NEW_SETLIST";

  /**
   * The single fragment in the fragment container; header buttons, onBackPressed and the SORT case
   * dispatch on its runtime type.
   */
  private Fragment fragment = null;

  void hideKeyboard() {
    // The window token comes from the focused view, so with nothing focused there is no keyboard
    // to hide and the method returns early.
    if (this.getCurrentFocus() == null) return;
    InputMethodManager inputMethodManager =
        (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    parentLayout = libraryRootView;
    applyLibrarySurfaceBackground();
    // The exit receiver is registered only while resumed and is unregistered in onPause, keeping
    // the two calls paired.
    ContextUtils.registerToLocalReceiver(this, mReceiver, makeIntentFilter());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // bind Pulse service
    Intent intent = new Intent(this, MainService.class);
    // Binding in onStart and unbinding in onStop ties the service connection to the visible
    // lifetime; BIND_AUTO_CREATE creates the service if it is not running.
    mPulseBindRequested = bindService(intent, mPulseConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  protected void onPause() {
    ContextUtils.unregisterFromLocalReceiver(this, mReceiver);
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Unbind from the Pulse service
    if (mPulseBindRequested) {
      unbindService(mPulseConnection);
      mPulseBindRequested = false;
      mPulseBound = false;
    }
  }

  @Override
  public void onBackPressed() {
    // The song editor handles back itself and the activity does not call super, so the fragment
    // decides whether the screen closes.
    if (fragment instanceof NewSongFragment) {
      ((NewSongFragment) fragment).handleBackAction();
      return;
    }
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home item finishes the activity, and the event is still passed to super.
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  public MainService getMainService() {
    return mainService;
  }

  private ServiceConnection mPulseConnection =
      new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
          // We've bound to MainService, cast the IBinder and get the MainService instance
          MainService.LocalBinder binder = (MainService.LocalBinder) service;
          mainService = binder.getService();
          mPulseBound = true;
          // A play requested before the connection is replayed now. pendingPlay is cleared first,
          // so the request runs once; because mainService is already set, playSong goes straight
          // to the service instead of queuing again.
          if (pendingPlay != null) {
            PendingPlay play = pendingPlay;
            pendingPlay = null;
            playSong(
                play.songName,
                play.bpm,
                play.numerator,
                play.denominator,
                play.subdivisions,
                play.accents,
                play.reset);
          }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
          mPulseBound = false;
        }
      };
  private final BroadcastReceiver mReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // A local app-exit broadcast closes this activity and the activities below it with the
          // same affinity.
          if ("com.fendebex.pulse.APP_EXITED".equals(action)) {
            finishAffinity();
          }
        }
      };

  private static IntentFilter makeIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.fendebex.pulse.APP_EXITED");
    return intentFilter;
  }

  /**
   * With a connected service, this starts the rhythm preview and then sends the song name in a
   * ProtoSetlistInfo. Without one, only the latest request is kept: two calls before binding leave
   * just the second in pendingPlay. The lists are stored by reference, not copied.
   */
  public void playSong(
      String songName,
      float bpm,
      int numerator,
      int denominator,
      ArrayList<Integer> subdivisions,
      ArrayList<Integer> volumes,
      boolean isReset) {
    if (mainService != null) {
      mainService.preListenRhythm(
          bpm, numerator, denominator, subdivisions, volumes, isReset);
      ProtoSetlistInfo protoSetlistInfo =
          new ProtoSetlistInfo(songName, 0, 1, false, ByteString.EMPTY);
      MainServiceSetlistMediaKt.sendSetlistControllerData(mainService, protoSetlistInfo, true);
    } else {
      pendingPlay =
          new PendingPlay(songName, bpm, numerator, denominator, subdivisions, volumes, isReset);
    }
  }

  public void stopSong() {
    // Dropping the pending request first means a play queued before binding cannot start after the
    // caller asked to stop.
    pendingPlay = null;
    if (mainService != null) {
      mainService.stopPreListen();
    }
  }

  @Override
  public void onReconnectionFailed(
      DeviceEventHub.ReconnectionFailedPayload reconnectionFailedPayload) {
    // mainService is read when OK is clicked, not when the handler is set, so a connection made in
    // the meantime is used; with no service, the click does nothing here.
    this.reconnectionFailedDialogOkClickListener =
        (dialog, which) -> {
          if (mainService != null) {
            MainServiceDeviceCommunicationKt.reconnectToDevice(
                mainService, reconnectionFailedPayload.getMacAddress());
          }
        };
    super.onReconnectionFailed(reconnectionFailedPayload);
  }

  @Override
  public void onDeviceDisconnected(DeviceEventHub.DisconnectionPayload disconnectionPayload) {
    // Only disconnections not marked as intended trigger an immediate reconnect to the payload's
    // address; the base handler runs in every case.
    if (!disconnectionPayload.getIntended()) {
      if (mainService != null) {
        MainServiceDeviceCommunicationKt.reconnectToDevice(
            mainService, disconnectionPayload.getMacAddress());
      }
    }
    super.onDeviceDisconnected(disconnectionPayload);
  }

  /**
   * Set in onCreate for a song edit of type 1 or 2 and read by finish to skip the slide-out
   * animation.
   */
  boolean isSongEditOrViewMode = false;

  @Override
  public void finish() {
    super.finish();
    // Slide-out exit transition, except when editing a setlist (ACTION_EDIT_SETLIST)
    // or in song edit/view mode
    if (!ACTION_EDIT_SETLIST.equals(getIntent().getAction()) && !isSongEditOrViewMode) {
      // From API 34, overrideActivityTransition sets the close animation; older versions use
      // overridePendingTransition. An enter animation of 0 means no animation for the screen being
      // revealed.
      if (Build.VERSION.SDK_INT >= 34) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_CLOSE,
            0,
            com.fendebex.commons.R.anim.slide_out_bottom);
      } else {
        overridePendingTransition(0, com.fendebex.commons.R.anim.slide_out_bottom);
      }
    }
  }

  /**
   * Snapshot of one playSong call, kept until the service connects; the accents field receives
   * playSong's volumes argument.
   */
  private static class PendingPlay {
    final String songName;
    final float bpm;
    final int numerator;
    final int denominator;
    final ArrayList<Integer> subdivisions;
    final ArrayList<Integer> accents;
    final boolean reset;

    PendingPlay(String songName, float bpm, int numerator, int denominator,
                ArrayList<Integer> subdivisions, ArrayList<Integer> accents, boolean reset) {
      this.songName = songName;
      this.bpm = bpm;
      this.numerator = numerator;
      this.denominator = denominator;
      this.subdivisions = subdivisions;
      this.accents = accents;
      this.reset = reset;
    }
  }

}
