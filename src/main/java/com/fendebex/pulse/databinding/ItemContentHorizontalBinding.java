/*
 * Exposes the item_content_horizontal layout as its root LinearLayout plus eleven descendants held
 * in typed final fields. inflate builds the tree and passes its root to bind. bind searches the
 * eleven ids in field order and either constructs an instance with every field set or throws a
 * NullPointerException naming the first id it could not find. A caller with an already inflated
 * tree of this layout can call bind on its root directly.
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

public final class ItemContentHorizontalBinding implements ViewBinding {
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
   * Typed as plain View, as is viewVideoProgress, so any view class under these ids is accepted
   * without a cast failure.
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
   * Private; bind is the only caller and passes only views it has already found, so no argument is
   * null.
   */
  private ItemContentHorizontalBinding(@NonNull LinearLayout rootView,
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
  public static ItemContentHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root returns unattached and its XML layout_ attributes have no
    // parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root for bind, while parent
    // still supplies LayoutParams. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_content_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentHorizontalBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // id always holds the id being searched when a break occurs. For example, if img_watched_badge
    // is absent, three lookups succeed and the break fires with id equal to
    // R.id.img_watched_badge. The remaining seven ids are never searched.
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

      id = R.id.img_watched_badge;
      ImageView imgWatchedBadge = ViewBindings.findChildViewById(rootView, id);
      if (imgWatchedBadge == null) {
        break missingId;
      }

      id = R.id.iv_content_type;
      // ImageView fields get a checked cast on assignment, so an id that resolves to a view that
      // is not an ImageView throws ClassCastException instead of the missing-view exception.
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

      // Fails with ClassCastException if the root is not a LinearLayout, which can happen only
      // after all eleven lookups have passed.
      return new ItemContentHorizontalBinding((LinearLayout) rootView, imgPlusBadgeLeft,
          imgPlusBadgeRight, imgThumbnail, imgWatchedBadge, ivContentType, thumbOverlayView,
          tvAuthor, tvBadgeNew, tvContentDurationAndTags, tvTitle, viewVideoProgress);
    }
    // Only a break reaches here; getResourceName yields the package:id/name string of the failed
    // id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
