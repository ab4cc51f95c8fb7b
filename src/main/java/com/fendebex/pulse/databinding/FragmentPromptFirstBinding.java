/*
 * Binds the views of the fragment_prompt_first layout to typed fields so callers can reach them
 * without repeated lookups. Both inflate methods inflate the layout and pass the root to bind. A
 * caller with a tree that is already inflated can call bind directly. bind looks up eleven child
 * views by ID in a fixed order and builds the object only when every one is found. The first
 * missing ID stops the search and is thrown as an exception.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentPromptFirstBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed through getRoot. bind casts it to
   * ConstraintLayout, so the layout's root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideHorizontalPercent8;

  @NonNull
  public final Guideline guideVerticalPercent04;

  @NonNull
  public final Guideline guideVerticalPercent96;

  @NonNull
  public final ImageView imgSound;

  @NonNull
  public final RelativeLayout loadingVideo;

  @NonNull
  public final LinearLayout loutLogo;

  @NonNull
  public final LinearLayout loutSoundSetting;

  @NonNull
  public final ConstraintLayout loutVideo;

  @NonNull
  public final TextView subTittle;

  @NonNull
  public final TextView tvVideoTimer;

  @NonNull
  public final VideoView videoSubscription;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null before calling it.
   */
  private FragmentPromptFirstBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideHorizontalPercent8, @NonNull Guideline guideVerticalPercent04,
      @NonNull Guideline guideVerticalPercent96, @NonNull ImageView imgSound,
      @NonNull RelativeLayout loadingVideo, @NonNull LinearLayout loutLogo,
      @NonNull LinearLayout loutSoundSetting, @NonNull ConstraintLayout loutVideo,
      @NonNull TextView subTittle, @NonNull TextView tvVideoTimer,
      @NonNull VideoView videoSubscription) {
    this.rootView = rootView;
    this.guideHorizontalPercent8 = guideHorizontalPercent8;
    this.guideVerticalPercent04 = guideVerticalPercent04;
    this.guideVerticalPercent96 = guideVerticalPercent96;
    this.imgSound = imgSound;
    this.loadingVideo = loadingVideo;
    this.loutLogo = loutLogo;
    this.loutSoundSetting = loutSoundSetting;
    this.loutVideo = loutVideo;
    this.subTittle = subTittle;
    this.tvVideoTimer = tvVideoTimer;
    this.videoSubscription = videoSubscription;
  }

  /**
   * Returns the root that was passed to bind, typed as ConstraintLayout through the covariant
   * return type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPromptFirstBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root takes no layout params from a parent
    // and is added nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPromptFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root itself rather
    // than the parent. A parent, when given, still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_prompt_first, parent, false);
    // Attaching is done by hand after inflation. parent must be non-null when attachToParent is
    // true, because it is dereferenced without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPromptFirstBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID so the error can name it.
    int id;
    // Example: if imgSound is absent, the three Guideline lookups succeed, id is left at
    // R.id.imgSound, and the break skips the return. The message below then names that ID, and the
    // later views are never looked up.
    missingId: {
      id = R.id.guideHorizontalPercent8;
      Guideline guideHorizontalPercent8 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontalPercent8 == null) {
        break missingId;
      }

      id = R.id.guideVerticalPercent04;
      Guideline guideVerticalPercent04 = ViewBindings.findChildViewById(rootView, id);
      if (guideVerticalPercent04 == null) {
        break missingId;
      }

      id = R.id.guideVerticalPercent96;
      Guideline guideVerticalPercent96 = ViewBindings.findChildViewById(rootView, id);
      if (guideVerticalPercent96 == null) {
        break missingId;
      }

      id = R.id.imgSound;
      ImageView imgSound = ViewBindings.findChildViewById(rootView, id);
      if (imgSound == null) {
        break missingId;
      }

      id = R.id.loadingVideo;
      RelativeLayout loadingVideo = ViewBindings.findChildViewById(rootView, id);
      if (loadingVideo == null) {
        break missingId;
      }

      id = R.id.loutLogo;
      LinearLayout loutLogo = ViewBindings.findChildViewById(rootView, id);
      if (loutLogo == null) {
        break missingId;
      }

      id = R.id.loutSoundSetting;
      LinearLayout loutSoundSetting = ViewBindings.findChildViewById(rootView, id);
      if (loutSoundSetting == null) {
        break missingId;
      }

      id = R.id.loutVideo;
      ConstraintLayout loutVideo = ViewBindings.findChildViewById(rootView, id);
      if (loutVideo == null) {
        break missingId;
      }

      id = R.id.subTittle;
      TextView subTittle = ViewBindings.findChildViewById(rootView, id);
      if (subTittle == null) {
        break missingId;
      }

      id = R.id.tvVideoTimer;
      TextView tvVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimer == null) {
        break missingId;
      }

      id = R.id.videoSubscription;
      VideoView videoSubscription = ViewBindings.findChildViewById(rootView, id);
      if (videoSubscription == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views.
      return new FragmentPromptFirstBinding((ConstraintLayout) rootView, guideHorizontalPercent8,
          guideVerticalPercent04, guideVerticalPercent96, imgSound, loadingVideo, loutLogo,
          loutSoundSetting, loutVideo, subTittle, tvVideoTimer, videoSubscription);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
