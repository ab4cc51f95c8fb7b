/*
 * Binds row_unlock_video: a LinearLayout root, also exposed as layoutUnlock, with two Material
 * buttons, an icon, a nested LinearLayout and a Material text view. inflate builds the tree and
 * hands it to bind, which looks up the five children in declaration order, casting the root
 * between lookups. It throws a NullPointerException naming the first missing ID. The order matters
 * only for which ID the error reports.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class RowUnlockVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnUnlockAdditionalVideo;

  @NonNull
  public final MaterialButton btnUnlockAllVideo;

  @NonNull
  public final ImageView ivUnlockIconPlus;

  @NonNull
  public final LinearLayout layoutUnlock;

  @NonNull
  public final LinearLayout loutLogo;

  @NonNull
  public final MaterialTextView tvContent;

  private RowUnlockVideoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnUnlockAdditionalVideo, @NonNull MaterialButton btnUnlockAllVideo,
      @NonNull ImageView ivUnlockIconPlus, @NonNull LinearLayout layoutUnlock,
      @NonNull LinearLayout loutLogo, @NonNull MaterialTextView tvContent) {
    this.rootView = rootView;
    this.btnUnlockAdditionalVideo = btnUnlockAdditionalVideo;
    this.btnUnlockAllVideo = btnUnlockAllVideo;
    this.ivUnlockIconPlus = ivUnlockIconPlus;
    this.layoutUnlock = layoutUnlock;
    this.loutLogo = loutLogo;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUnlockVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUnlockVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the following addView attaches, and it requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_unlock_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUnlockVideoBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup. For example, if both buttons and the icon resolve but
    // loutLogo does not, id is R.id.loutLogo at the break and tv_content is never checked.
    int id;
    missingId: {
      id = R.id.btn_unlock_additional_video;
      MaterialButton btnUnlockAdditionalVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlockAdditionalVideo == null) {
        break missingId;
      }

      id = R.id.btn_unlock_all_video;
      MaterialButton btnUnlockAllVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlockAllVideo == null) {
        break missingId;
      }

      id = R.id.iv_unlock_icon_plus;
      ImageView ivUnlockIconPlus = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlockIconPlus == null) {
        break missingId;
      }

      // layoutUnlock is the root, cast without a lookup; a root of another type throws
      // ClassCastException here, before loutLogo and tvContent are sought.
      LinearLayout layoutUnlock = (LinearLayout) rootView;

      id = R.id.loutLogo;
      LinearLayout loutLogo = ViewBindings.findChildViewById(rootView, id);
      if (loutLogo == null) {
        break missingId;
      }

      id = R.id.tv_content;
      MaterialTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      return new RowUnlockVideoBinding((LinearLayout) rootView, btnUnlockAdditionalVideo,
          btnUnlockAllVideo, ivUnlockIconPlus, layoutUnlock, loutLogo, tvContent);
    }
    // getResourceName gives the layout's entry name, so the message shows the underscored ID, such
    // as btn_unlock_all_video, rather than the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
