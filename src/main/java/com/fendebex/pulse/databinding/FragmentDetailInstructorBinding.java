/*
 * Binds the fragment_detail_instructor layout to a holder with one final field per required child
 * view, plus a nested InfoInstructorBinding for the child with id layoutInfoInstructor. Callers go
 * through inflate or bind: inflate creates the view tree and delegates to bind. bind resolves
 * sixteen ids in a fixed order and builds the holder only when every lookup succeeds. The first
 * missing view stops the lookups and is reported by resource name in a NullPointerException.
 * Fields are set once in the private constructor, so every view a holder refers to comes from the
 * single root passed to bind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentDetailInstructorBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to RelativeLayout only after all child lookups
   * succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView imgPlus;

  @NonNull
  public final ImageView imgThumbnailInstructor;

  @NonNull
  public final ImageView imgTick;

  @NonNull
  public final ImageView imgVideoPlayInstructor;

  /**
   * Holds a nested binding, not a View: bind passes the child found with id layoutInfoInstructor
   * to InfoInstructorBinding.bind and stores what it returns.
   */
  @NonNull
  public final InfoInstructorBinding layoutInfoInstructor;

  @NonNull
  public final RecyclerView listCourse;

  @NonNull
  public final LinearLayout lnIntroVideo;

  @NonNull
  public final LinearLayout lnVideoTimer;

  @NonNull
  public final AVLoadingIndicatorView loadingList;

  @NonNull
  public final RelativeLayout loadingView;

  @NonNull
  public final ProgressBar pbProcessing;

  @NonNull
  public final MaterialTextView tvDurationFeatured;

  @NonNull
  public final MaterialTextView tvTitleCourse;

  @NonNull
  public final View viewOverlay;

  @NonNull
  public final View viewShadow;

  private FragmentDetailInstructorBinding(@NonNull RelativeLayout rootView,
      @NonNull HeaderView headerView, @NonNull ImageView imgPlus,
      @NonNull ImageView imgThumbnailInstructor, @NonNull ImageView imgTick,
      @NonNull ImageView imgVideoPlayInstructor, @NonNull InfoInstructorBinding layoutInfoInstructor,
      @NonNull RecyclerView listCourse, @NonNull LinearLayout lnIntroVideo,
      @NonNull LinearLayout lnVideoTimer, @NonNull AVLoadingIndicatorView loadingList,
      @NonNull RelativeLayout loadingView, @NonNull ProgressBar pbProcessing,
      @NonNull MaterialTextView tvDurationFeatured, @NonNull MaterialTextView tvTitleCourse,
      @NonNull View viewOverlay, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.imgPlus = imgPlus;
    this.imgThumbnailInstructor = imgThumbnailInstructor;
    this.imgTick = imgTick;
    this.imgVideoPlayInstructor = imgVideoPlayInstructor;
    this.layoutInfoInstructor = layoutInfoInstructor;
    this.listCourse = listCourse;
    this.lnIntroVideo = lnIntroVideo;
    this.lnVideoTimer = lnVideoTimer;
    this.loadingList = loadingList;
    this.loadingView = loadingView;
    this.pbProcessing = pbProcessing;
    this.tvDurationFeatured = tvDurationFeatured;
    this.tvTitleCourse = tvTitleCourse;
    this.viewOverlay = viewOverlay;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailInstructorBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params are applied, and false keeps the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailInstructorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root; with true it
    // would return parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_detail_instructor, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetailInstructorBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // Success returns from inside this block, so the lines after it run only when a lookup has
    // broken out.
    missingId: {
      // Lookups run in this order and stop at the first null; e.g. if img_plus is absent, id is
      // left at R.id.img_plus and later ids such as img_tick are never checked.
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.img_plus;
      ImageView imgPlus = ViewBindings.findChildViewById(rootView, id);
      if (imgPlus == null) {
        break missingId;
      }

      id = R.id.img_thumbnail_instructor;
      ImageView imgThumbnailInstructor = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnailInstructor == null) {
        break missingId;
      }

      id = R.id.img_tick;
      ImageView imgTick = ViewBindings.findChildViewById(rootView, id);
      if (imgTick == null) {
        break missingId;
      }

      id = R.id.img_video_play_instructor;
      ImageView imgVideoPlayInstructor = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoPlayInstructor == null) {
        break missingId;
      }

      id = R.id.layoutInfoInstructor;
      // Kept as a plain View because it is only handed on to InfoInstructorBinding.bind.
      View layoutInfoInstructor = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfoInstructor == null) {
        break missingId;
      }
      // Runs before list_course is looked up, so anything thrown here leaves this method before
      // the remaining ids are checked.
      InfoInstructorBinding binding_layoutInfoInstructor = InfoInstructorBinding.bind(layoutInfoInstructor);

      id = R.id.list_course;
      RecyclerView listCourse = ViewBindings.findChildViewById(rootView, id);
      if (listCourse == null) {
        break missingId;
      }

      id = R.id.ln_intro_video;
      LinearLayout lnIntroVideo = ViewBindings.findChildViewById(rootView, id);
      if (lnIntroVideo == null) {
        break missingId;
      }

      id = R.id.ln_video_timer;
      LinearLayout lnVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (lnVideoTimer == null) {
        break missingId;
      }

      id = R.id.loading_list;
      AVLoadingIndicatorView loadingList = ViewBindings.findChildViewById(rootView, id);
      if (loadingList == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // The generic lookup result is cast on assignment, so a view with this id that is not a
      // RelativeLayout fails with ClassCastException rather than the missing-view exception.
      RelativeLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.pbProcessing;
      ProgressBar pbProcessing = ViewBindings.findChildViewById(rootView, id);
      if (pbProcessing == null) {
        break missingId;
      }

      id = R.id.tv_duration_featured;
      MaterialTextView tvDurationFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationFeatured == null) {
        break missingId;
      }

      id = R.id.tv_title_course;
      MaterialTextView tvTitleCourse = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCourse == null) {
        break missingId;
      }

      id = R.id.view_overlay;
      View viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new FragmentDetailInstructorBinding((RelativeLayout) rootView, headerView, imgPlus,
          imgThumbnailInstructor, imgTick, imgVideoPlayInstructor, binding_layoutInfoInstructor,
          listCourse, lnIntroVideo, lnVideoTimer, loadingList, loadingView, pbProcessing,
          tvDurationFeatured, tvTitleCourse, viewOverlay, viewShadow);
    }
    // The name has the form package:id/entry, ending in id/img_plus for the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
