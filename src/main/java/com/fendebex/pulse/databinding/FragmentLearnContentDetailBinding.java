/*
 * Looks up each view of the fragment_learn_content_detail layout by resource ID and holds a typed
 * reference to it, so callers reach widgets through fields instead of repeated findViewById calls.
 * Both inflate overloads lead into bind. bind performs the lookups in a fixed order and only then
 * calls the private constructor, so an instance exists only when every required view was found.
 * The layoutSuggestion child is wrapped in its own RowSuggestionBinding rather than stored as a
 * plain view. All fields are final and set once, so a binding describes one view tree for its
 * whole life.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.learn.views.RatingView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Implements ViewBinding so getRoot can hand the inflated tree to whatever hosts it; every public
 * field is a required view, and none is optional.
 */
public final class FragmentLearnContentDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnUnlock;

  @NonNull
  public final View dividerTopOfRateView;

  @NonNull
  public final ImageView imgArticle;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgPlus;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final ImageView imgTick;

  @NonNull
  public final ImageView imgVideoAction;

  /**
   * Holds a nested binding built by RowSuggestionBinding.bind on the view with ID
   * layoutSuggestion, so that row's children are reached through this object's own fields.
   */
  @NonNull
  public final RowSuggestionBinding layoutSuggestion;

  @NonNull
  public final LinearLayout lnInstructors;

  @NonNull
  public final RelativeLayout loadingView;

  @NonNull
  public final RelativeLayout loadingViewFull;

  @NonNull
  public final LinearLayout loutInfor;

  @NonNull
  public final ConstraintLayout loutThumbnail;

  @NonNull
  public final RelativeLayout loutToolBar;

  @NonNull
  public final RelativeLayout loutUnlock;

  @NonNull
  public final ProgressBar pbProcessing;

  @NonNull
  public final RatingView ratingView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialTextView tvDescription;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final MaterialTextView tvName;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVideoTimer;

  @NonNull
  public final WebView webviewContent;

  @NonNull
  public final AVLoadingIndicatorView webviewLoading;

  /**
   * Only bind calls this, and only after it has checked each view argument for null, which is what
   * backs the NonNull annotations on the fields.
   */
  private FragmentLearnContentDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnUnlock, @NonNull View dividerTopOfRateView,
      @NonNull ImageView imgArticle, @NonNull ImageView imgAvatar, @NonNull ImageView imgClose,
      @NonNull ImageView imgPlus, @NonNull ImageView imgShare, @NonNull ImageView imgThumbnail,
      @NonNull ImageView imgTick, @NonNull ImageView imgVideoAction,
      @NonNull RowSuggestionBinding layoutSuggestion, @NonNull LinearLayout lnInstructors,
      @NonNull RelativeLayout loadingView, @NonNull RelativeLayout loadingViewFull,
      @NonNull LinearLayout loutInfor, @NonNull ConstraintLayout loutThumbnail,
      @NonNull RelativeLayout loutToolBar, @NonNull RelativeLayout loutUnlock,
      @NonNull ProgressBar pbProcessing, @NonNull RatingView ratingView,
      @NonNull ScrollView scrollView, @NonNull MaterialTextView tvDescription,
      @NonNull TextView tvDuration, @NonNull MaterialTextView tvName, @NonNull TextView tvTitle,
      @NonNull TextView tvVideoTimer, @NonNull WebView webviewContent,
      @NonNull AVLoadingIndicatorView webviewLoading) {
    this.rootView = rootView;
    this.btnUnlock = btnUnlock;
    this.dividerTopOfRateView = dividerTopOfRateView;
    this.imgArticle = imgArticle;
    this.imgAvatar = imgAvatar;
    this.imgClose = imgClose;
    this.imgPlus = imgPlus;
    this.imgShare = imgShare;
    this.imgThumbnail = imgThumbnail;
    this.imgTick = imgTick;
    this.imgVideoAction = imgVideoAction;
    this.layoutSuggestion = layoutSuggestion;
    this.lnInstructors = lnInstructors;
    this.loadingView = loadingView;
    this.loadingViewFull = loadingViewFull;
    this.loutInfor = loutInfor;
    this.loutThumbnail = loutThumbnail;
    this.loutToolBar = loutToolBar;
    this.loutUnlock = loutUnlock;
    this.pbProcessing = pbProcessing;
    this.ratingView = ratingView;
    this.scrollView = scrollView;
    this.tvDescription = tvDescription;
    this.tvDuration = tvDuration;
    this.tvName = tvName;
    this.tvTitle = tvTitle;
    this.tvVideoTimer = tvVideoTimer;
    this.webviewContent = webviewContent;
    this.webviewLoading = webviewLoading;
  }

  /**
   * Returns the view that was passed into bind, so adding it to a container attaches this exact
   * tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add getRoot to a container
   * itself.
   */
  @NonNull
  public static FragmentLearnContentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLearnContentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root instead of
    // the parent, which is the view bind needs; a non-null parent still supplies layout parameters
    // for that root.
    View root = inflater.inflate(R.layout.fragment_learn_content_detail, parent, false);
    // Attachment is done by hand after inflation; when attachToParent is true, parent is
    // dereferenced, so it must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing required view surfaces here as the exception thrown by bind, and by then the root
    // may already have been added to parent.
    return bind(root);
  }

  /**
   * Also accepts a tree inflated elsewhere, as long as its root is a ConstraintLayout whose
   * children include every required ID.
   */
  @NonNull
  public static FragmentLearnContentDetailBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // Each step below stores its ID first, then breaks out of the block on null. As a result, only
    // the first missing view in this order is reported, and the lookups after it are skipped.
    missingId: {
      id = R.id.btn_unlock;
      // ViewBindings.findChildViewById searches among rootView's children. The assignment to a
      // typed local would throw ClassCastException if the view with this ID has an incompatible
      // class.
      MaterialButton btnUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlock == null) {
        break missingId;
      }

      id = R.id.dividerTopOfRateView;
      View dividerTopOfRateView = ViewBindings.findChildViewById(rootView, id);
      if (dividerTopOfRateView == null) {
        break missingId;
      }

      id = R.id.img_article;
      ImageView imgArticle = ViewBindings.findChildViewById(rootView, id);
      if (imgArticle == null) {
        break missingId;
      }

      id = R.id.img_avatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.img_plus;
      ImageView imgPlus = ViewBindings.findChildViewById(rootView, id);
      if (imgPlus == null) {
        break missingId;
      }

      id = R.id.img_share;
      ImageView imgShare = ViewBindings.findChildViewById(rootView, id);
      if (imgShare == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.img_tick;
      ImageView imgTick = ViewBindings.findChildViewById(rootView, id);
      if (imgTick == null) {
        break missingId;
      }

      id = R.id.img_video_action;
      ImageView imgVideoAction = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoAction == null) {
        break missingId;
      }

      id = R.id.layoutSuggestion;
      View layoutSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuggestion == null) {
        break missingId;
      }
      // Binding the nested row runs its own lookups and can itself throw NullPointerException if
      // that row lacks one of its required views, before any lookup below runs.
      RowSuggestionBinding binding_layoutSuggestion = RowSuggestionBinding.bind(layoutSuggestion);

      id = R.id.ln_instructors;
      LinearLayout lnInstructors = ViewBindings.findChildViewById(rootView, id);
      if (lnInstructors == null) {
        break missingId;
      }

      id = R.id.loadingView;
      RelativeLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.loadingViewFull;
      RelativeLayout loadingViewFull = ViewBindings.findChildViewById(rootView, id);
      if (loadingViewFull == null) {
        break missingId;
      }

      id = R.id.lout_infor;
      LinearLayout loutInfor = ViewBindings.findChildViewById(rootView, id);
      if (loutInfor == null) {
        break missingId;
      }

      id = R.id.lout_thumbnail;
      ConstraintLayout loutThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (loutThumbnail == null) {
        break missingId;
      }

      id = R.id.lout_tool_bar;
      RelativeLayout loutToolBar = ViewBindings.findChildViewById(rootView, id);
      if (loutToolBar == null) {
        break missingId;
      }

      id = R.id.lout_unlock;
      RelativeLayout loutUnlock = ViewBindings.findChildViewById(rootView, id);
      if (loutUnlock == null) {
        break missingId;
      }

      id = R.id.pbProcessing;
      ProgressBar pbProcessing = ViewBindings.findChildViewById(rootView, id);
      if (pbProcessing == null) {
        break missingId;
      }

      id = R.id.ratingView;
      RatingView ratingView = ViewBindings.findChildViewById(rootView, id);
      if (ratingView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_description;
      MaterialTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_name;
      MaterialTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_video_timer;
      TextView tvVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimer == null) {
        break missingId;
      }

      id = R.id.webview_content;
      WebView webviewContent = ViewBindings.findChildViewById(rootView, id);
      if (webviewContent == null) {
        break missingId;
      }

      id = R.id.webview_loading;
      AVLoadingIndicatorView webviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (webviewLoading == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the cast throws ClassCastException if
      // the root passed to bind is not a ConstraintLayout.
      return new FragmentLearnContentDetailBinding((ConstraintLayout) rootView, btnUnlock,
          dividerTopOfRateView, imgArticle, imgAvatar, imgClose, imgPlus, imgShare, imgThumbnail,
          imgTick, imgVideoAction, binding_layoutSuggestion, lnInstructors, loadingView,
          loadingViewFull, loutInfor, loutThumbnail, loutToolBar, loutUnlock, pbProcessing,
          ratingView, scrollView, tvDescription, tvDuration, tvName, tvTitle, tvVideoTimer,
          webviewContent, webviewLoading);
    }
    // getResourceName turns the numeric ID into a package:type/name string. For example, if only
    // tv_duration is absent, every earlier lookup succeeds and the break happens at that step, so
    // the message ends with ":id/tv_duration" after the resource package.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a partially bound object and need
    // no null check on the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
