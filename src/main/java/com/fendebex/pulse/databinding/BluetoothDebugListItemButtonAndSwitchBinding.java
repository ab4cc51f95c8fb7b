/*
 * Gives typed access to the four child views of the bluetooth_debug_list_item_button_and_switch
 * layout under its LinearLayout root. inflate builds the layout and calls bind. bind finds the
 * button, switch, subtitle and title in that order and throws a NullPointerException naming the
 * first id it can't find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

/**
 * Binds bluetooth_debug_list_item_button_and_switch: a navigation button, a title, a subtitle and a switch.
 */
public final class BluetoothDebugListItemButtonAndSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNavigation;

  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private BluetoothDebugListItemButtonAndSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnNavigation, @NonNull SwitchCompat switchView, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnNavigation = btnNavigation;
    this.switchView = switchView;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BluetoothDebugListItemButtonAndSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BluetoothDebugListItemButtonAndSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the item root itself; when attachToParent is
    // true the root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.bluetooth_debug_list_item_button_and_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BluetoothDebugListItemButtonAndSwitchBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves the block with id set to the missing view, skipping the constructor call.
    missingId: {
      id = R.id.btn_navigation;
      Button btnNavigation = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigation == null) {
        break missingId;
      }

      id = R.id.switchView;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a LinearLayout; any other type fails here
      // with ClassCastException.
      return new BluetoothDebugListItemButtonAndSwitchBinding((LinearLayout) rootView, btnNavigation,
          switchView, tvSubtitle, tvTitle);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
