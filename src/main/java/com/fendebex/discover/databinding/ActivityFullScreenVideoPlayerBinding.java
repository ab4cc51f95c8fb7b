/*
 * Binds the activity_full_screen_video_player layout: a ConstraintLayout root holding three
 * ImageViews, two LinearLayouts and a media3 PlayerView. inflate creates the view tree and hands
 * it to bind, while bind can also wrap a tree that already exists. bind resolves all six children
 * by id in a fixed order and constructs the binding only when every one is found, so every public
 * field of a returned binding is non-null.
 */
package com.fendebex.discover.databinding;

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

import com.fendebex.discover.R;

public final class ActivityFullScreenVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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
  public final PlayerView videoFullScreen;

  private ActivityFullScreenVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgClose, @NonNull ImageView imgSound, @NonNull ImageView imgSwitchPip,
      @NonNull LinearLayout loutSoundSetting, @NonNull LinearLayout loutVideoSetting,
      @NonNull PlayerView videoFullScreen) {
    this.rootView = rootView;
    this.imgClose = imgClose;
    this.imgSound = imgSound;
    this.imgSwitchPip = imgSwitchPip;
    this.loutSoundSetting = loutSoundSetting;
    this.loutVideoSetting = loutVideoSetting;
    this.videoFullScreen = videoFullScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullScreenVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and does not attach, so the root gets no
    // layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullScreenVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attaching happens in the next
    // step, and attachToParent true with a null parent fails with a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_full_screen_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullScreenVideoPlayerBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so after a break it names the first missing view in
    // the order below; for example, if both img_sound and video_full_screen are absent, the
    // message reports img_sound and the later lookups are skipped.
    int id;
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

      id = R.id.video_full_screen;
      PlayerView videoFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (videoFullScreen == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the given
      // root is not a ConstraintLayout.
      return new ActivityFullScreenVideoPlayerBinding((ConstraintLayout) rootView, imgClose,
          imgSound, imgSwitchPip, loutSoundSetting, loutVideoSetting, videoFullScreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying its full resource name instead
    // of a null being returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
