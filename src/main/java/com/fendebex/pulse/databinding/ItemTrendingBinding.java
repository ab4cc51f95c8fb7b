/*
 * Wraps an inflated item_trending layout with typed references to its image, text and progress
 * child views, so list code can fill a row without repeated lookups. Both inflate overloads route
 * into bind, which checks ten child ids in field order and then builds the binding. The first
 * missing id stops binding with an exception that names that id. The root LinearLayout also serves
 * as lnRoot, so getRoot and lnRoot return the same view.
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

public final class ItemTrendingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPlusBadgeLeft;

  @NonNull
  public final ImageView imgPlusBadgeRight;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final ImageView imgTypeTrending;

  @NonNull
  public final ImageView imgWatchedBadge;

  @NonNull
  public final LinearLayout lnRoot;

  @NonNull
  public final MaterialTextView tvAuthor;

  @NonNull
  public final MaterialTextView tvInfoVideo;

  @NonNull
  public final MaterialTextView tvStatus;

  @NonNull
  public final MaterialTextView tvTitle;

  /**
   * Typed as plain View, so any widget type carrying this id in the layout is accepted.
   */
  @NonNull
  public final View viewVideoProgress;

  private ItemTrendingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgPlusBadgeLeft, @NonNull ImageView imgPlusBadgeRight,
      @NonNull ImageView imgThumbnail, @NonNull ImageView imgTypeTrending,
      @NonNull ImageView imgWatchedBadge, @NonNull LinearLayout lnRoot,
      @NonNull MaterialTextView tvAuthor, @NonNull MaterialTextView tvInfoVideo,
      @NonNull MaterialTextView tvStatus, @NonNull MaterialTextView tvTitle,
      @NonNull View viewVideoProgress) {
    this.rootView = rootView;
    this.imgPlusBadgeLeft = imgPlusBadgeLeft;
    this.imgPlusBadgeRight = imgPlusBadgeRight;
    this.imgThumbnail = imgThumbnail;
    this.imgTypeTrending = imgTypeTrending;
    this.imgWatchedBadge = imgWatchedBadge;
    this.lnRoot = lnRoot;
    this.tvAuthor = tvAuthor;
    this.tvInfoVideo = tvInfoVideo;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
    this.viewVideoProgress = viewVideoProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrendingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so bind gets the row view; attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_trending, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrendingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id left on the missing view, skipping the
    // return.
    missingId: {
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

      id = R.id.img_type_trending;
      ImageView imgTypeTrending = ViewBindings.findChildViewById(rootView, id);
      if (imgTypeTrending == null) {
        break missingId;
      }

      id = R.id.img_watched_badge;
      ImageView imgWatchedBadge = ViewBindings.findChildViewById(rootView, id);
      if (imgWatchedBadge == null) {
        break missingId;
      }

      // The root needs no lookup and is cast directly; a root that is not a LinearLayout throws
      // ClassCastException here, after the five image lookups have already succeeded.
      LinearLayout lnRoot = (LinearLayout) rootView;

      id = R.id.tv_author;
      MaterialTextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_info_video;
      MaterialTextView tvInfoVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoVideo == null) {
        break missingId;
      }

      id = R.id.tv_status;
      MaterialTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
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

      // Reached only when all ten lookups succeed; the root is passed twice, once as rootView and
      // once as lnRoot.
      return new ItemTrendingBinding((LinearLayout) rootView, imgPlusBadgeLeft, imgPlusBadgeRight,
          imgThumbnail, imgTypeTrending, imgWatchedBadge, lnRoot, tvAuthor, tvInfoVideo, tvStatus,
          tvTitle, viewVideoProgress);
    }
    // Uses the id of the first failed lookup. For example, if tv_author is absent, the three
    // lookups after it never run and the message names tv_author.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
