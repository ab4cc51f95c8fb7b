/*
 * Binds a settings row layout rooted at a RelativeLayout that holds a TealSwitchCompat and a
 * TextView. bind looks up switchView first and textView second and throws on the first one absent,
 * so a returned binding always holds both views.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class RowAppSettingsTextSwitchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * If the view with this id is not a TealSwitchCompat, the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final TealSwitchCompat switchView;

  @NonNull
  public final TextView textView;

  private RowAppSettingsTextSwitchBinding(@NonNull RelativeLayout rootView,
      @NonNull TealSwitchCompat switchView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.switchView = switchView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAppSettingsTextSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAppSettingsTextSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is returned. parent is only touched when
    // attachToParent is true and must then be non-null.
    View root = inflater.inflate(R.layout.row_app_settings_text_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAppSettingsTextSwitchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.switchView;
      TealSwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The cast throws ClassCastException if the root is
      // not a RelativeLayout.
      return new RowAppSettingsTextSwitchBinding((RelativeLayout) rootView, switchView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
