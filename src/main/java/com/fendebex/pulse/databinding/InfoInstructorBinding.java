/*
 * Gives typed access to the info_instructor layout's root LinearLayout and five descendants found
 * by id. The inflate overloads build the tree and defer to bind. bind returns an instance only
 * when all five ids resolve, and otherwise throws with the name of the first one missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class InfoInstructorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatarInstructor;

  @NonNull
  public final MaterialTextView tvDetailName;

  @NonNull
  public final TextView tvFullDescription;

  @NonNull
  public final MaterialTextView tvReadMore;

  @NonNull
  public final MaterialTextView tvShortDescription;

  private InfoInstructorBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatarInstructor,
      @NonNull MaterialTextView tvDetailName, @NonNull TextView tvFullDescription,
      @NonNull MaterialTextView tvReadMore, @NonNull MaterialTextView tvShortDescription) {
    this.rootView = rootView;
    this.avatarInstructor = avatarInstructor;
    this.tvDetailName = tvDetailName;
    this.tvFullDescription = tvFullDescription;
    this.tvReadMore = tvReadMore;
    this.tvShortDescription = tvShortDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoInstructorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoInstructorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root that bind expects. A true
    // attachToParent needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.info_instructor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoInstructorBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // The five ids are searched in field order. If avatar_instructor and tv_read_more were both
    // absent, the exception would name only avatar_instructor, since the first break ends the
    // search.
    missingId: {
      id = R.id.avatar_instructor;
      ImageView avatarInstructor = ViewBindings.findChildViewById(rootView, id);
      if (avatarInstructor == null) {
        break missingId;
      }

      id = R.id.tv_detail_name;
      MaterialTextView tvDetailName = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailName == null) {
        break missingId;
      }

      id = R.id.tv_full_description;
      // Declared as plain TextView while its neighbours are MaterialTextView, so any TextView
      // subclass under tv_full_description is accepted. The checked cast on assignment rejects
      // anything else with ClassCastException.
      TextView tvFullDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFullDescription == null) {
        break missingId;
      }

      id = R.id.tv_read_more;
      MaterialTextView tvReadMore = ViewBindings.findChildViewById(rootView, id);
      if (tvReadMore == null) {
        break missingId;
      }

      id = R.id.tv_short_description;
      MaterialTextView tvShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvShortDescription == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException after all
      // lookups have passed.
      return new InfoInstructorBinding((LinearLayout) rootView, avatarInstructor, tvDetailName,
          tvFullDescription, tvReadMore, tvShortDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
