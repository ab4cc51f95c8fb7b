/*
 * Collects references to the views of R.layout.fragment_midi_settings into one object, so callers
 * do not repeat id lookups. Callers can use an inflate method, which builds the view tree and
 * hands it to bind, or call bind on a tree they already have. bind looks up 24 child ids in a
 * fixed order. Only if all of them are found does it pass them, with the root, to the private
 * constructor. The first missing id stops the lookups and raises a NullPointerException that names
 * it, and every field is final and set once.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.commons.ui.SBSettingsRowView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SBSettingsTopView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

/**
 * The constructor is private, so instances come only from bind. The layout's root must be a
 * LinearLayout, because bind casts it to one.
 */
@SuppressWarnings("all")
public final class FragmentMidiSettingsBinding implements ViewBinding {
  /**
   * This is the top of the layout, returned by getRoot. It is the same object bind received, cast
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar configureBleMidiProgressBarView;

  @NonNull
  public final SBSettingsRowView configureBleMidiRow;

  @NonNull
  public final TealSwitchCompat configureBleMidiSwitchView;

  @NonNull
  public final TextView configureBleMidiTextView;

  @NonNull
  public final ImageView configureBluetoothMidiIconView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView inputMidiDevicesRecyclerView;

  /**
   * It is typed as plain View, so bind accepts whatever view type carries this id, and callers
   * must cast it to reach anything more specific. The same holds for outputMidiHeader and
   * viewShadow.
   */
  @NonNull
  public final View inputMidiHeader;

  @NonNull
  public final TealSwitchCompat masterSwitchView;

  @NonNull
  public final TextView masterTitleTextView;

  @NonNull
  public final ImageView midiChannelIconView;

  @NonNull
  public final SBSettingsRowView midiChannelRow;

  @NonNull
  public final TextView midiChannelSubTextView;

  @NonNull
  public final TextView midiChannelTextView;

  @NonNull
  public final ImageView midiClockIconView;

  @NonNull
  public final SBSettingsRowView midiClockRow;

  @NonNull
  public final TextView midiClockSubTextView;

  @NonNull
  public final TextView midiClockTextView;

  @NonNull
  public final RecyclerView outputMidiDevicesRecyclerView;

  @NonNull
  public final View outputMidiHeader;

  @NonNull
  public final SBSettingsTopView sbSettingsTopView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final View viewShadow;

  /**
   * Only bind calls this, and only after every lookup has returned non-null. The constructor
   * itself does no checking and only copies each reference into its field.
   */
  private FragmentMidiSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar configureBleMidiProgressBarView,
      @NonNull SBSettingsRowView configureBleMidiRow,
      @NonNull TealSwitchCompat configureBleMidiSwitchView,
      @NonNull TextView configureBleMidiTextView, @NonNull ImageView configureBluetoothMidiIconView,
      @NonNull HeaderView headerView, @NonNull RecyclerView inputMidiDevicesRecyclerView,
      @NonNull View inputMidiHeader, @NonNull TealSwitchCompat masterSwitchView,
      @NonNull TextView masterTitleTextView, @NonNull ImageView midiChannelIconView,
      @NonNull SBSettingsRowView midiChannelRow, @NonNull TextView midiChannelSubTextView,
      @NonNull TextView midiChannelTextView, @NonNull ImageView midiClockIconView,
      @NonNull SBSettingsRowView midiClockRow, @NonNull TextView midiClockSubTextView,
      @NonNull TextView midiClockTextView, @NonNull RecyclerView outputMidiDevicesRecyclerView,
      @NonNull View outputMidiHeader, @NonNull SBSettingsTopView sbSettingsTopView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull LinearLayout titleContainer,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.configureBleMidiProgressBarView = configureBleMidiProgressBarView;
    this.configureBleMidiRow = configureBleMidiRow;
    this.configureBleMidiSwitchView = configureBleMidiSwitchView;
    this.configureBleMidiTextView = configureBleMidiTextView;
    this.configureBluetoothMidiIconView = configureBluetoothMidiIconView;
    this.headerView = headerView;
    this.inputMidiDevicesRecyclerView = inputMidiDevicesRecyclerView;
    this.inputMidiHeader = inputMidiHeader;
    this.masterSwitchView = masterSwitchView;
    this.masterTitleTextView = masterTitleTextView;
    this.midiChannelIconView = midiChannelIconView;
    this.midiChannelRow = midiChannelRow;
    this.midiChannelSubTextView = midiChannelSubTextView;
    this.midiChannelTextView = midiChannelTextView;
    this.midiClockIconView = midiClockIconView;
    this.midiClockRow = midiClockRow;
    this.midiClockSubTextView = midiClockSubTextView;
    this.midiClockTextView = midiClockTextView;
    this.outputMidiDevicesRecyclerView = outputMidiDevicesRecyclerView;
    this.outputMidiHeader = outputMidiHeader;
    this.sbSettingsTopView = sbSettingsTopView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleContainer = titleContainer;
    this.viewShadow = viewShadow;
  }

  /**
   * This returns the root handed to bind. After the one-argument inflate, that root has no parent
   * until the caller attaches it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This delegates with no parent and attachToRoot false. The root is therefore built without
   * layout params from a parent and is left detached.
   */
  @NonNull
  public static FragmentMidiSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMidiSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent is passed only so the inflater can build the root's layout params from its layout
    // attributes. Attaching is done below with addView instead, so bind receives the same root
    // object either way.
    View root = inflater.inflate(R.layout.fragment_midi_settings, parent, false);
    // When attachToRoot is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * This accepts any tree whose root is a LinearLayout, whether it came from inflate or not. It
   * either returns a binding with every field filled or throws, and never returns a partial one.
   */
  @NonNull
  public static FragmentMidiSettingsBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup just failed. Each step assigns id before searching.
    int id;
    // Breaking out of this block is the only path to the exception. The first null lookup skips
    // every later lookup and the return. For example, if midiClockRow is absent, the lookups up to
    // midiClockIconView succeed, id is left at R.id.midiClockRow, and that name appears in the
    // message.
    missingId: {
      id = R.id.configureBleMidiProgressBarView;
      // findChildViewById returns null when no view under rootView has this id. Its generic result
      // is cast to the declared type on assignment, so a view of another type carrying this id
      // throws ClassCastException here instead of reaching the null check.
      ProgressBar configureBleMidiProgressBarView = ViewBindings.findChildViewById(rootView, id);
      if (configureBleMidiProgressBarView == null) {
        break missingId;
      }

      id = R.id.configureBleMidiRow;
      SBSettingsRowView configureBleMidiRow = ViewBindings.findChildViewById(rootView, id);
      if (configureBleMidiRow == null) {
        break missingId;
      }

      id = R.id.configureBleMidiSwitchView;
      TealSwitchCompat configureBleMidiSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (configureBleMidiSwitchView == null) {
        break missingId;
      }

      id = R.id.configureBleMidiTextView;
      TextView configureBleMidiTextView = ViewBindings.findChildViewById(rootView, id);
      if (configureBleMidiTextView == null) {
        break missingId;
      }

      id = R.id.configureBluetoothMidiIconView;
      ImageView configureBluetoothMidiIconView = ViewBindings.findChildViewById(rootView, id);
      if (configureBluetoothMidiIconView == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.inputMidiDevicesRecyclerView;
      RecyclerView inputMidiDevicesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (inputMidiDevicesRecyclerView == null) {
        break missingId;
      }

      id = R.id.inputMidiHeader;
      View inputMidiHeader = ViewBindings.findChildViewById(rootView, id);
      if (inputMidiHeader == null) {
        break missingId;
      }

      id = R.id.masterSwitchView;
      TealSwitchCompat masterSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (masterSwitchView == null) {
        break missingId;
      }

      id = R.id.masterTitleTextView;
      TextView masterTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (masterTitleTextView == null) {
        break missingId;
      }

      id = R.id.midiChannelIconView;
      ImageView midiChannelIconView = ViewBindings.findChildViewById(rootView, id);
      if (midiChannelIconView == null) {
        break missingId;
      }

      id = R.id.midiChannelRow;
      SBSettingsRowView midiChannelRow = ViewBindings.findChildViewById(rootView, id);
      if (midiChannelRow == null) {
        break missingId;
      }

      id = R.id.midiChannelSubTextView;
      TextView midiChannelSubTextView = ViewBindings.findChildViewById(rootView, id);
      if (midiChannelSubTextView == null) {
        break missingId;
      }

      id = R.id.midiChannelTextView;
      TextView midiChannelTextView = ViewBindings.findChildViewById(rootView, id);
      if (midiChannelTextView == null) {
        break missingId;
      }

      id = R.id.midiClockIconView;
      ImageView midiClockIconView = ViewBindings.findChildViewById(rootView, id);
      if (midiClockIconView == null) {
        break missingId;
      }

      id = R.id.midiClockRow;
      SBSettingsRowView midiClockRow = ViewBindings.findChildViewById(rootView, id);
      if (midiClockRow == null) {
        break missingId;
      }

      id = R.id.midiClockSubTextView;
      TextView midiClockSubTextView = ViewBindings.findChildViewById(rootView, id);
      if (midiClockSubTextView == null) {
        break missingId;
      }

      id = R.id.midiClockTextView;
      TextView midiClockTextView = ViewBindings.findChildViewById(rootView, id);
      if (midiClockTextView == null) {
        break missingId;
      }

      id = R.id.outputMidiDevicesRecyclerView;
      RecyclerView outputMidiDevicesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (outputMidiDevicesRecyclerView == null) {
        break missingId;
      }

      id = R.id.outputMidiHeader;
      View outputMidiHeader = ViewBindings.findChildViewById(rootView, id);
      if (outputMidiHeader == null) {
        break missingId;
      }

      id = R.id.sbSettingsTopView;
      SBSettingsTopView sbSettingsTopView = ViewBindings.findChildViewById(rootView, id);
      if (sbSettingsTopView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // The field viewShadow is filled from the snake-case id view_shadow, unlike the ids above,
      // which match their field names.
      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every lookup. A root of another type
      // therefore throws ClassCastException even when all 24 children are present.
      return new FragmentMidiSettingsBinding((LinearLayout) rootView,
          configureBleMidiProgressBarView, configureBleMidiRow, configureBleMidiSwitchView,
          configureBleMidiTextView, configureBluetoothMidiIconView, headerView,
          inputMidiDevicesRecyclerView, inputMidiHeader, masterSwitchView, masterTitleTextView,
          midiChannelIconView, midiChannelRow, midiChannelSubTextView, midiChannelTextView,
          midiClockIconView, midiClockRow, midiClockSubTextView, midiClockTextView,
          outputMidiDevicesRecyclerView, outputMidiHeader, sbSettingsTopView, swipeRefreshLayout,
          titleContainer, viewShadow);
    }
    // getResourceName turns the integer id into its full package:type/entry name, so the message
    // ends in id/midiClockRow rather than a bare number. It throws Resources.NotFoundException if
    // the id is unknown to those resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
