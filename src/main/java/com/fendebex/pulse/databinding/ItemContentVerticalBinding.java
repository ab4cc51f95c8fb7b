/*
 * Wraps one inflated content-card layout and exposes its eleven child views as typed final fields,
 * so callers can fill the card without repeated id lookups. Both inflate overloads end in bind.
 * bind resolves every child id in a fixed order and only then calls the private constructor, so
 * any returned instance holds non-null references for all of them. If an id is absent under the
 * root, bind throws instead of returning a partial object, and the message names the first id that
 * failed.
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
 * No member of this class reassigns a reference after construction.
 */
public final class ItemContentVerticalBinding implements ViewBinding {
  /**
   * Returned through getRoot, which ViewBinding requires. Its type is LinearLayout because bind
   * casts the given root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPlusBadgeLeft;

  @NonNull
  public final ImageView imgPlusBadgeRight;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final ImageView imgWatchedBadge;

  @NonNull
  public final ImageView ivContentType;

  /**
   * Declared as plain View, so only View methods are available here without a cast. The same holds
   * for viewVideoProgress.
   */
  @NonNull
  public final View thumbOverlayView;

  @NonNull
  public final MaterialTextView tvAuthor;

  @NonNull
  public final MaterialTextView tvBadgeNew;

  @NonNull
  public final MaterialTextView tvContentDurationAndTags;

  @NonNull
  public final MaterialTextView tvTitle;

  @NonNull
  public final View viewVideoProgress;

  /**
   * Private, so bind is the single path to an instance, and its null checks guard every argument
   * passed in.
   */
  private ItemContentVerticalBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgPlusBadgeLeft, @NonNull ImageView imgPlusBadgeRight,
      @NonNull ImageView imgThumbnail, @NonNull ImageView imgWatchedBadge,
      @NonNull ImageView ivContentType, @NonNull View thumbOverlayView,
      @NonNull MaterialTextView tvAuthor, @NonNull MaterialTextView tvBadgeNew,
      @NonNull MaterialTextView tvContentDurationAndTags, @NonNull MaterialTextView tvTitle,
      @NonNull View viewVideoProgress) {
    this.rootView = rootView;
    this.imgPlusBadgeLeft = imgPlusBadgeLeft;
    this.imgPlusBadgeRight = imgPlusBadgeRight;
    this.imgThumbnail = imgThumbnail;
    this.imgWatchedBadge = imgWatchedBadge;
    this.ivContentType = ivContentType;
    this.thumbOverlayView = thumbOverlayView;
    this.tvAuthor = tvAuthor;
    this.tvBadgeNew = tvBadgeNew;
    this.tvContentDurationAndTags = tvContentDurationAndTags;
    this.tvTitle = tvTitle;
    this.viewVideoProgress = viewVideoProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from the
    // parent while leaving attachment to the step below. This way the returned view is the
    // layout's own root, not the parent.
    View root = inflater.inflate(R.layout.item_content_vertical, parent, false);
    // A true attachToParent requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentVerticalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below. Reaching the return
    // means all eleven views were found.
    missingId: {
      // id is reassigned before each lookup so that, on a break, it holds exactly the missing id.
      // For example, a missing tv_author leaves id equal to R.id.tv_author.
      id = R.id.img_plus_badge_left;
      ImageView imgPlusBadgeLeft = ViewBindings.findChildViewById(rootView, id);
      if (imgPlusBadgeLeft == null) {
        break missingId;
      }

      id = R.id.img_plus_badge_right;
      ImageView imgPlusBadgeRight = ViewBindings.findChildViewById(rootView, id);
      if (imgPlusBadgeRight == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.img_watched_badge;
      ImageView imgWatchedBadge = ViewBindings.findChildViewById(rootView, id);
      if (imgWatchedBadge == null) {
        break missingId;
      }

      id = R.id.iv_content_type;
      ImageView ivContentType = ViewBindings.findChildViewById(rootView, id);
      if (ivContentType == null) {
        break missingId;
      }

      id = R.id.thumbOverlayView;
      View thumbOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (thumbOverlayView == null) {
        break missingId;
      }

      id = R.id.tv_author;
      MaterialTextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_badge_new;
      MaterialTextView tvBadgeNew = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeNew == null) {
        break missingId;
      }

      id = R.id.tv_content_duration_and_tags;
      MaterialTextView tvContentDurationAndTags = ViewBindings.findChildViewById(rootView, id);
      if (tvContentDurationAndTags == null) {
        break missingId;
      }

      id = R.id.tv_title;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_video_progress;
      View viewVideoProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewVideoProgress == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed in is not a LinearLayout, even when every
      // child was found.
      return new ItemContentVerticalBinding((LinearLayout) rootView, imgPlusBadgeLeft,
          imgPlusBadgeRight, imgThumbnail, imgWatchedBadge, ivContentType, thumbOverlayView,
          tvAuthor, tvBadgeNew, tvContentDurationAndTags, tvTitle, viewVideoProgress);
    }
    // getResourceName turns the numeric id into a full name of the form package:id/entry, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
