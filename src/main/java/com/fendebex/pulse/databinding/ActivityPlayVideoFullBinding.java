/*
 * Binds the activity_play_video_full layout: a media3 PlayerView, three ImageView controls and two
 * LinearLayout groups under a ConstraintLayout root. inflate builds the views and delegates to
 * bind. bind resolves the six children in a fixed order and constructs the binding only when every
 * one is present. Callers then reach the player and controls through the public final fields.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityPlayVideoFullBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * These three icons are plain ImageViews, so the lookup only needs the view under each id to be
   * an ImageView or a subclass.
   */
  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgSound;

  @NonNull
  public final ImageView imgSwitchPip;

  @NonNull
  public final LinearLayout loutSoundSetting;

  @NonNull
  public final LinearLayout loutVideoSetting;

  @NonNull
  public final PlayerView playerFullScreen;

  private ActivityPlayVideoFullBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgClose, @NonNull ImageView imgSound, @NonNull ImageView imgSwitchPip,
      @NonNull LinearLayout loutSoundSetting, @NonNull LinearLayout loutVideoSetting,
      @NonNull PlayerView playerFullScreen) {
    this.rootView = rootView;
    this.imgClose = imgClose;
    this.imgSound = imgSound;
    this.imgSwitchPip = imgSwitchPip;
    this.loutSoundSetting = loutSoundSetting;
    this.loutVideoSetting = loutVideoSetting;
    this.playerFullScreen = playerFullScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayVideoFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always leaves the view detached and only then adds it, so when attachToParent is
   * true parent cannot be null.
   */
  @NonNull
  public static ActivityPlayVideoFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_play_video_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayVideoFullBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its lookup, so the exception names exactly the first missing
    // view. If img_close and player_full_screen are both absent, only img_close is reported,
    // because the first break ends the block.
    missingId: {
      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.img_sound;
      ImageView imgSound = ViewBindings.findChildViewById(rootView, id);
      if (imgSound == null) {
        break missingId;
      }

      id = R.id.img_switch_pip;
      ImageView imgSwitchPip = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchPip == null) {
        break missingId;
      }

      id = R.id.lout_sound_setting;
      LinearLayout loutSoundSetting = ViewBindings.findChildViewById(rootView, id);
      if (loutSoundSetting == null) {
        break missingId;
      }

      id = R.id.lout_video_setting;
      LinearLayout loutVideoSetting = ViewBindings.findChildViewById(rootView, id);
      if (loutVideoSetting == null) {
        break missingId;
      }

      // The lookup result is cast to PlayerView on assignment, so a different view type under this
      // id throws ClassCastException instead of the missing-view message.
      id = R.id.player_full_screen;
      PlayerView playerFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (playerFullScreen == null) {
        break missingId;
      }

      // The constructor arguments are positional, and imgClose, imgSound and imgSwitchPip share a
      // type, so reordering them would still compile but would wire the fields to the wrong views.
      return new ActivityPlayVideoFullBinding((ConstraintLayout) rootView, imgClose, imgSound,
          imgSwitchPip, loutSoundSetting, loutVideoSetting, playerFullScreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
