/*
 * Binds the activity_full_screen_video_player layout, exposing its close, sound and
 * picture-in-picture icons, two setting rows and the media3 PlayerView as final fields over a
 * ConstraintLayout root. Callers inflate through either overload, which defers to bind. bind
 * resolves the children in a fixed order and constructs the binding only when all six are found.
 */
package com.fendebex.home.databinding;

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

import com.fendebex.home.R;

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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullScreenVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the inflated layout, so bind receives the
    // ConstraintLayout it casts to. The manual addView then attaches it, and needs a non-null
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.activity_full_screen_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullScreenVideoPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this labeled block
    // leaves id naming the first missing child. For example, if img_close and img_sound exist but
    // img_switch_pip does not, the exception names img_switch_pip and the last three IDs are never
    // searched.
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

      // The cast assumes the layout root is a ConstraintLayout. Binding any other view whose
      // children carry these IDs fails here with a ClassCastException.
      return new ActivityFullScreenVideoPlayerBinding((ConstraintLayout) rootView, imgClose,
          imgSound, imgSwitchPip, loutSoundSetting, loutVideoSetting, videoFullScreen);
    }
    // getResourceName turns the numeric ID back into its full resource name for the message. The
    // failure is raised as an unchecked NullPointerException, so callers are not forced to catch
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
