/*
 * Binds and releases the two views a MidiWheelMappingFragment needs. The constructor finds the
 * master switch and the mapping list inside the given root view and stores them on the fragment,
 * and unbind sets those fields back to null.
 */
package com.fendebex.pulse.ui.settings.app.midi;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class MidiWheelMappingFragment_ViewBinding implements Unbinder {
  private MidiWheelMappingFragment target;

  @UiThread
  public MidiWheelMappingFragment_ViewBinding(MidiWheelMappingFragment target, View source) {
    this.target = target;

    target.masterSwitchView = Utils.findRequiredViewAsType(source, R.id.masterSwitchView, "field 'masterSwitchView'", TealSwitchCompat.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.midiMappingRecyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MidiWheelMappingFragment target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.masterSwitchView = null;
    target.recyclerView = null;
  }
}
