/*
 * Binds R.layout.view_song_title_header, a RelativeLayout root holding a TextInputLayout and a
 * TextInputEditText, to final public fields. inflate builds the tree and bind looks up both
 * children by id. bind throws a NullPointerException that names the first one it cannot find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;

public final class ViewSongTitleHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final TextInputEditText titleEditView;

  private ViewSongTitleHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputLayout inputLayoutName, @NonNull TextInputEditText titleEditView) {
    this.rootView = rootView;
    this.inputLayoutName = inputLayoutName;
    this.titleEditView = titleEditView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSongTitleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSongTitleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false returns the inflated root rather than parent. The manual addView below attaches
    // it only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.view_song_title_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSongTitleHeaderBinding bind(@NonNull View rootView) {
    int id;
    // input_layout_name is looked up first, so if both ids are absent the message names
    // input_layout_name.
    missingId: {
      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      id = R.id.titleEditView;
      TextInputEditText titleEditView = ViewBindings.findChildViewById(rootView, id);
      if (titleEditView == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root, else ClassCastException.
      return new ViewSongTitleHeaderBinding((RelativeLayout) rootView, inputLayoutName,
          titleEditView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
