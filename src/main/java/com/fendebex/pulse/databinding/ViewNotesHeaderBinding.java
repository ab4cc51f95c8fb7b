/*
 * Binds R.layout.view_notes_header to final public fields: a LinearLayout root with a
 * TextInputEditText, a TextInputLayout, four MaterialTextViews and a plain View. inflate builds
 * the tree and bind resolves all seven children by id before constructing the binding. If any one
 * is absent, bind builds nothing and throws a NullPointerException naming it. getRoot exposes the
 * LinearLayout so the header can be placed in a container.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class ViewNotesHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText edtNotes;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final MaterialTextView tvDateCreated;

  @NonNull
  public final MaterialTextView tvLastPlayed;

  @NonNull
  public final MaterialTextView tvNotesCount;

  @NonNull
  public final MaterialTextView tvNumberPlayback;

  @NonNull
  public final View viewLine;

  /**
   * Fields are assigned once here, and the private constructor means only bind makes instances.
   */
  private ViewNotesHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText edtNotes, @NonNull TextInputLayout inputLayoutName,
      @NonNull MaterialTextView tvDateCreated, @NonNull MaterialTextView tvLastPlayed,
      @NonNull MaterialTextView tvNotesCount, @NonNull MaterialTextView tvNumberPlayback,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.edtNotes = edtNotes;
    this.inputLayoutName = inputLayoutName;
    this.tvDateCreated = tvDateCreated;
    this.tvLastPlayed = tvLastPlayed;
    this.tvNotesCount = tvNotesCount;
    this.tvNumberPlayback = tvNumberPlayback;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotesHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotesHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes the call return the layout's root, not parent, so bind sees the
    // LinearLayout. parent still provides layout params.
    View root = inflater.inflate(R.layout.view_notes_header, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotesHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in field order. For a layout lacking tv_last_played, the first three
    // succeed, id becomes R.id.tv_last_played and the null breaks out. The last three are never
    // looked up.
    missingId: {
      id = R.id.edt_notes;
      TextInputEditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      id = R.id.tv_date_created;
      MaterialTextView tvDateCreated = ViewBindings.findChildViewById(rootView, id);
      if (tvDateCreated == null) {
        break missingId;
      }

      id = R.id.tv_last_played;
      MaterialTextView tvLastPlayed = ViewBindings.findChildViewById(rootView, id);
      if (tvLastPlayed == null) {
        break missingId;
      }

      id = R.id.tv_notes_count;
      MaterialTextView tvNotesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesCount == null) {
        break missingId;
      }

      id = R.id.tv_number_playback;
      MaterialTextView tvNumberPlayback = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberPlayback == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, else ClassCastException.
      return new ViewNotesHeaderBinding((LinearLayout) rootView, edtNotes, inputLayoutName,
          tvDateCreated, tvLastPlayed, tvNotesCount, tvNumberPlayback, viewLine);
    }
    // The resulting message is "Missing required view with ID: " followed by the resource name
    // getResourceName returns for id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
