/*
 * Gives typed access to the views of the row_user_edit_header_layout layout: a RelativeLayout root
 * and nine required children. The inflate overloads build the view tree and pass its root to bind.
 * bind looks up each child by id and throws if any one is absent, so a binding object exists only
 * when all nine views were found. The constructor is private, so instances come only from these
 * static factories, and every field is set once and never changes.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RowUserEditHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView badgeUserView;

  @NonNull
  public final LinearLayout detailInfoParentView;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final TextView joinedTextView;

  @NonNull
  public final ConstraintLayout layoutRecommendedServiceDescription;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final CircleImageView photoImageView;

  @NonNull
  public final View tealRingAroundView;

  @NonNull
  public final TextView verifyStatusTextView;

  private RowUserEditHeaderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView badgeUserView, @NonNull LinearLayout detailInfoParentView,
      @NonNull TextView emailTextView, @NonNull TextView joinedTextView,
      @NonNull ConstraintLayout layoutRecommendedServiceDescription,
      @NonNull TextView nameTextView, @NonNull CircleImageView photoImageView,
      @NonNull View tealRingAroundView, @NonNull TextView verifyStatusTextView) {
    this.rootView = rootView;
    this.badgeUserView = badgeUserView;
    this.detailInfoParentView = detailInfoParentView;
    this.emailTextView = emailTextView;
    this.joinedTextView = joinedTextView;
    this.layoutRecommendedServiceDescription = layoutRecommendedServiceDescription;
    this.nameTextView = nameTextView;
    this.photoImageView = photoImageView;
    this.tealRingAroundView = tealRingAroundView;
    this.verifyStatusTextView = verifyStatusTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view that bind received, so callers add this view to their hierarchy
    // rather than any child.
    return rootView;
  }

  @NonNull
  public static RowUserEditHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUserEditHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToParent false because with true it would return
    // the parent instead of the inflated root, and bind needs the root.
    View root = inflater.inflate(R.layout.row_user_edit_header_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUserEditHeaderLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup that fails breaks out of this labeled block with id still holding the id it was
    // looking for, so one error path below serves all nine views. When several views are missing,
    // only the first in this order is reported.
    missingId: {
      id = R.id.badgeUserView;
      ImageView badgeUserView = ViewBindings.findChildViewById(rootView, id);
      if (badgeUserView == null) {
        break missingId;
      }

      id = R.id.detailInfoParentView;
      LinearLayout detailInfoParentView = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoParentView == null) {
        break missingId;
      }

      id = R.id.emailTextView;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.joinedTextView;
      TextView joinedTextView = ViewBindings.findChildViewById(rootView, id);
      if (joinedTextView == null) {
        break missingId;
      }

      id = R.id.layoutRecommendedServiceDescription;
      ConstraintLayout layoutRecommendedServiceDescription = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecommendedServiceDescription == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      CircleImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.tealRingAroundView;
      View tealRingAroundView = ViewBindings.findChildViewById(rootView, id);
      if (tealRingAroundView == null) {
        break missingId;
      }

      id = R.id.verifyStatusTextView;
      TextView verifyStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (verifyStatusTextView == null) {
        break missingId;
      }

      // The root must actually be a RelativeLayout; any other view type makes this cast throw a
      // ClassCastException.
      return new RowUserEditHeaderLayoutBinding((RelativeLayout) rootView, badgeUserView,
          detailInfoParentView, emailTextView, joinedTextView, layoutRecommendedServiceDescription,
          nameTextView, photoImageView, tealRingAroundView, verifyStatusTextView);
    }
    // Turns the numeric id left by the failed lookup into its resource name, so the exception
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
