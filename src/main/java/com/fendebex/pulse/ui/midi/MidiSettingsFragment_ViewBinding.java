/*
 * Connects MidiSettingsFragment's view fields to the views of an inflated layout, and later
 * disconnects them. The constructor looks up twelve ids under source and assigns each cast view to
 * the matching field on the fragment. unbind nulls those same fields and drops the fragment
 * reference, so it can run only once per binding object.
 */
package com.fendebex.pulse.ui.midi;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SBSettingsRowView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class MidiSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private MidiSettingsFragment target;

  @UiThread
  public MidiSettingsFragment_ViewBinding(MidiSettingsFragment target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws, naming the field in its message, when the id
    // is absent or the view is of another class, so the layout must hold each of these ids with
    // the listed type.
    target.masterSwitchView = Utils.findRequiredViewAsType(source, R.id.masterSwitchView, "field 'masterSwitchView'", TealSwitchCompat.class);
    target.midiChannelRow = Utils.findRequiredViewAsType(source, R.id.midiChannelRow, "field 'midiChannelRow'", SBSettingsRowView.class);
    target.midiClockRow = Utils.findRequiredViewAsType(source, R.id.midiClockRow, "field 'midiClockRow'", SBSettingsRowView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.midiChannelSubTextView = Utils.findRequiredViewAsType(source, R.id.midiChannelSubTextView, "field 'midiChannelSubTextView'", TextView.class);
    target.midiClockSubTextView = Utils.findRequiredViewAsType(source, R.id.midiClockSubTextView, "field 'midiClockSubTextView'", TextView.class);
    target.configureBleMidiTextView = Utils.findRequiredViewAsType(source, R.id.configureBleMidiTextView, "field 'configureBleMidiTextView'", TextView.class);
    target.configureBleMidiRow = Utils.findRequiredViewAsType(source, R.id.configureBleMidiRow, "field 'configureBleMidiRow'", SBSettingsRowView.class);
    target.configureBleMidiProgressBarView = Utils.findRequiredViewAsType(source, R.id.configureBleMidiProgressBarView, "field 'configureBleMidiProgressBarView'", ProgressBar.class);
    target.configureBleMidiSwitchView = Utils.findRequiredViewAsType(source, R.id.configureBleMidiSwitchView, "field 'configureBleMidiSwitchView'", TealSwitchCompat.class);
    target.inputMidiHeader = Utils.findRequiredViewAsType(source, R.id.inputMidiHeader, "field 'inputMidiHeader'", RelativeLayout.class);
    target.outputMidiHeader = Utils.findRequiredViewAsType(source, R.id.outputMidiHeader, "field 'outputMidiHeader'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MidiSettingsFragment target = this.target;
    // A second unbind call fails loudly here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above trips on any later call, even if one of the
    // assignments below were to fail.
    this.target = null;

    // Dropping each view reference lets the fragment object outlive its view hierarchy without
    // holding on to it.
    target.masterSwitchView = null;
    target.midiChannelRow = null;
    target.midiClockRow = null;
    target.swipeRefreshLayout = null;
    target.midiChannelSubTextView = null;
    target.midiClockSubTextView = null;
    target.configureBleMidiTextView = null;
    target.configureBleMidiRow = null;
    target.configureBleMidiProgressBarView = null;
    target.configureBleMidiSwitchView = null;
    target.inputMidiHeader = null;
    target.outputMidiHeader = null;
  }
}
