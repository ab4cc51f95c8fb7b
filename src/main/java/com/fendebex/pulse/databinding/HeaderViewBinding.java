/*
 * Gives typed access to the header_view layout: fourteen descendants found by id, plus the root
 * itself, which is exposed both through getRoot and as headerViewParent. The inflate overloads
 * create the tree and pass its root to bind, and a caller that already has an inflated tree of
 * this layout can call bind directly. bind checks the ids one after another and throws on the
 * first absent one, so any instance it returns has all fifteen public fields set.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;

public final class HeaderViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView badgeUserView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final ImageView btnSort;

  @NonNull
  public final ImageView btnSync;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView editButton;

  /**
   * Unlike the other fields it is never searched for by id; bind fills it by casting the root, so
   * it is the same object as getRoot().
   */
  @NonNull
  public final RelativeLayout headerViewParent;

  @NonNull
  public final LinearLayout llHeaderTitleSubtitle;

  @NonNull
  public final LinearLayout loutAction;

  @NonNull
  public final ProgressBar pbOnboarding;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final MaterialTextView subtitleTextView;

  @NonNull
  public final MaterialTextView titleTextView;

  private HeaderViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButton,
      @NonNull ImageView badgeUserView, @NonNull ImageView btnDelete, @NonNull ImageView btnSave,
      @NonNull ImageView btnSort, @NonNull ImageView btnSync, @NonNull ImageView closeButton,
      @NonNull ImageView editButton, @NonNull RelativeLayout headerViewParent,
      @NonNull LinearLayout llHeaderTitleSubtitle, @NonNull LinearLayout loutAction,
      @NonNull ProgressBar pbOnboarding, @NonNull ImageView shareButton,
      @NonNull MaterialTextView subtitleTextView, @NonNull MaterialTextView titleTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.badgeUserView = badgeUserView;
    this.btnDelete = btnDelete;
    this.btnSave = btnSave;
    this.btnSort = btnSort;
    this.btnSync = btnSync;
    this.closeButton = closeButton;
    this.editButton = editButton;
    this.headerViewParent = headerViewParent;
    this.llHeaderTitleSubtitle = llHeaderTitleSubtitle;
    this.loutAction = loutAction;
    this.pbOnboarding = pbOnboarding;
    this.shareButton = shareButton;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build LayoutParams from, so the root's
    // layout_ attributes from XML are not applied and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout's own root, which bind needs, while
    // parent, when given, still supplies LayoutParams. attachToParent true with a null parent
    // therefore throws NullPointerException at the manual addView.
    View root = inflater.inflate(R.layout.header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // Because id is overwritten before each search, a break leaves it naming the view that failed.
    // For example, with btn_sort absent, the four earlier lookups succeed and the break fires with
    // id equal to R.id.btn_sort. btn_sync through titleTextView are then never searched.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.badgeUserView;
      ImageView badgeUserView = ViewBindings.findChildViewById(rootView, id);
      if (badgeUserView == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_save;
      ImageView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      ImageView btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btn_sync;
      ImageView btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      // Assigned by casting the root rather than by an id search, so this field can never take the
      // missing-view path. A root that is not a RelativeLayout throws ClassCastException here,
      // before the last six lookups run.
      RelativeLayout headerViewParent = (RelativeLayout) rootView;

      id = R.id.ll_header_title_subtitle;
      LinearLayout llHeaderTitleSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (llHeaderTitleSubtitle == null) {
        break missingId;
      }

      id = R.id.lout_action;
      LinearLayout loutAction = ViewBindings.findChildViewById(rootView, id);
      if (loutAction == null) {
        break missingId;
      }

      id = R.id.pb_onboarding;
      // The generic lookup casts on assignment, so a view under pb_onboarding that is not a
      // ProgressBar throws ClassCastException instead of reaching the missing-id message.
      ProgressBar pbOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (pbOnboarding == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      MaterialTextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      MaterialTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // rootView is cast again for the root field; the same cast already succeeded at
      // headerViewParent, so it cannot fail here.
      return new HeaderViewBinding((RelativeLayout) rootView, backButton, badgeUserView, btnDelete,
          btnSave, btnSort, btnSync, closeButton, editButton, headerViewParent, llHeaderTitleSubtitle,
          loutAction, pbOnboarding, shareButton, subtitleTextView, titleTextView);
    }
    // Only a break reaches here; getResourceName gives the package:id/name form of the failed id
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
