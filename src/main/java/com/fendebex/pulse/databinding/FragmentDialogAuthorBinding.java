/*
 * Holds typed references to the views of R.layout.fragment_dialog_author under a LinearLayout
 * root: one ImageView and four MaterialTextViews. Either inflate method produces the view tree and
 * passes it to bind. bind resolves each view by resource id and constructs the binding only when
 * all five are present. Otherwise it throws a NullPointerException carrying the resource name of
 * the first id it could not find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

/**
 * Instances exist only with every field non-null, since the private constructor is called solely
 * after bind's checks pass.
 */
public final class FragmentDialogAuthorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatarInstructor;

  @NonNull
  public final MaterialTextView tvDetailName;

  @NonNull
  public final MaterialTextView tvExDescription;

  @NonNull
  public final MaterialTextView tvFullDescription;

  @NonNull
  public final MaterialTextView tvShortDescription;

  /**
   * Stores the references exactly as bind passes them, without checking them.
   */
  private FragmentDialogAuthorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView avatarInstructor, @NonNull MaterialTextView tvDetailName,
      @NonNull MaterialTextView tvExDescription, @NonNull MaterialTextView tvFullDescription,
      @NonNull MaterialTextView tvShortDescription) {
    this.rootView = rootView;
    this.avatarInstructor = avatarInstructor;
    this.tvDetailName = tvDetailName;
    this.tvExDescription = tvExDescription;
    this.tvFullDescription = tvFullDescription;
    this.tvShortDescription = tvShortDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout's own root because attachToRoot is false. parent, if given, only
    // supplies layout parameters for that root.
    View root = inflater.inflate(R.layout.fragment_dialog_author, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogAuthorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The resource ids use underscores, while the fields use camelCase, so avatar_instructor is
      // stored in avatarInstructor. Renaming an id in the layout requires the matching lookup here
      // to change too.
      id = R.id.avatar_instructor;
      // If the view with this id is not an ImageView, the generic lookup's assignment throws
      // ClassCastException rather than breaking out.
      ImageView avatarInstructor = ViewBindings.findChildViewById(rootView, id);
      if (avatarInstructor == null) {
        break missingId;
      }

      id = R.id.tv_detail_name;
      MaterialTextView tvDetailName = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailName == null) {
        break missingId;
      }

      id = R.id.tv_ex_description;
      MaterialTextView tvExDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvExDescription == null) {
        break missingId;
      }

      id = R.id.tv_full_description;
      MaterialTextView tvFullDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFullDescription == null) {
        break missingId;
      }

      id = R.id.tv_short_description;
      MaterialTextView tvShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvShortDescription == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five lookups succeed. Any other root type
      // throws ClassCastException here.
      return new FragmentDialogAuthorBinding((LinearLayout) rootView, avatarInstructor,
          tvDetailName, tvExDescription, tvFullDescription, tvShortDescription);
    }
    // id still holds the value set just before the failed lookup. Example: if only
    // tv_full_description is missing, the message names tv_full_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
