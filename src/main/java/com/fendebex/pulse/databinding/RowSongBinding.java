/*
 * Binds the row_song layout, a FrameLayout root with a list item, a main view, a view switcher,
 * image and frame controls, a loading indicator and an included details section. inflate builds
 * the tree and always ends in bind, which looks up each child by id in a fixed order. The included
 * section is bound through RowSongDetailsBinding.bind and exposed as a nested binding, so its own
 * text views are validated there. Any absent view makes bind throw with that view's resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class RowSongBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final ImageView ivMinus;

  /**
   * Unlike RowSetlistBinding, here list_item is a child LinearLayout found by id, not the root.
   */
  @NonNull
  public final LinearLayout listItem;

  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final ImageView removeImageView;

  @NonNull
  public final FrameLayout removeParentView;

  @NonNull
  public final FrameLayout reorder;

  @NonNull
  public final ImageView reorderImage;

  /**
   * A nested binding rather than a View. Its root is the view with id row_song_details, reachable
   * through rowSongDetails.getRoot().
   */
  @NonNull
  public final RowSongDetailsBinding rowSongDetails;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private RowSongBinding(@NonNull FrameLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView, @NonNull ImageView ivMinus,
      @NonNull LinearLayout listItem, @NonNull RelativeLayout mainView,
      @NonNull ImageView moreButton, @NonNull ImageView removeImageView,
      @NonNull FrameLayout removeParentView, @NonNull FrameLayout reorder,
      @NonNull ImageView reorderImage, @NonNull RowSongDetailsBinding rowSongDetails,
      @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.ivMinus = ivMinus;
    this.listItem = listItem;
    this.mainView = mainView;
    this.moreButton = moreButton;
    this.removeImageView = removeImageView;
    this.removeParentView = removeParentView;
    this.reorder = reorder;
    this.reorderImage = reorderImage;
    this.rowSongDetails = rowSongDetails;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSongBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach false lets the parent supply layout parameters. A true flag adds the root afterwards
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.row_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSongBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Checks run in this order: avloadingIndicatorView, iv_minus, list_item, mainView,
      // moreButton, removeImageView, removeParentView, reorder, reorderImage, row_song_details,
      // viewSwitcher. The first missing one is the one reported.
      id = R.id.avloadingIndicatorView;
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.iv_minus;
      ImageView ivMinus = ViewBindings.findChildViewById(rootView, id);
      if (ivMinus == null) {
        break missingId;
      }

      id = R.id.list_item;
      LinearLayout listItem = ViewBindings.findChildViewById(rootView, id);
      if (listItem == null) {
        break missingId;
      }

      id = R.id.mainView;
      RelativeLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.removeImageView;
      ImageView removeImageView = ViewBindings.findChildViewById(rootView, id);
      if (removeImageView == null) {
        break missingId;
      }

      id = R.id.removeParentView;
      FrameLayout removeParentView = ViewBindings.findChildViewById(rootView, id);
      if (removeParentView == null) {
        break missingId;
      }

      id = R.id.reorder;
      FrameLayout reorder = ViewBindings.findChildViewById(rootView, id);
      if (reorder == null) {
        break missingId;
      }

      id = R.id.reorderImage;
      ImageView reorderImage = ViewBindings.findChildViewById(rootView, id);
      if (reorderImage == null) {
        break missingId;
      }

      id = R.id.row_song_details;
      // Found as a plain View because its type is set by the included layout's root, which
      // RowSongDetailsBinding.bind casts to LinearLayout.
      View rowSongDetails = ViewBindings.findChildViewById(rootView, id);
      if (rowSongDetails == null) {
        break missingId;
      }
      // If this nested bind finds detailsView or songNameView missing, it throws its own
      // NullPointerException naming that id. That error does not pass through this method's label,
      // and viewSwitcher is then never checked.
      RowSongDetailsBinding binding_rowSongDetails = RowSongDetailsBinding.bind(rowSongDetails);

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // rootView is cast only after all eleven lookups succeed, so a root that is not a
      // FrameLayout is detected last, with ClassCastException.
      return new RowSongBinding((FrameLayout) rootView, avloadingIndicatorView, ivMinus, listItem,
          mainView, moreButton, removeImageView, removeParentView, reorder, reorderImage,
          binding_rowSongDetails, viewSwitcher);
    }
    // Uses the root's resources to show the id as its resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
