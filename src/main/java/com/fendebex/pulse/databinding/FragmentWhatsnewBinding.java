/*
 * Wraps the fragment_whatsnew layout so callers reach its root and ten descendants through typed
 * final fields instead of repeated id searches. Both inflate overloads build the tree and hand its
 * root to bind. bind resolves each id in a fixed order and either returns a fully populated
 * instance or throws a NullPointerException naming the first id it could not find. The private
 * constructor is reached only from bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentWhatsnewBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, whose RelativeLayout return type narrows the plain
   * View that ViewBinding declares.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnOpenGooglePlay;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvWhatsNew;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final LinearLayout vContent;

  @NonNull
  public final RelativeLayout vFooter;

  @NonNull
  public final View vGradient;

  @NonNull
  public final NestedScrollView vScroll;

  @NonNull
  public final ConstraintLayout vVideo;

  @NonNull
  public final AppCompatImageView videoPulseFullScreen;

  private FragmentWhatsnewBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton btnOpenGooglePlay, @NonNull HeaderView headerView,
      @NonNull RecyclerView rvWhatsNew, @NonNull TextView tvVersion,
      @NonNull LinearLayout vContent, @NonNull RelativeLayout vFooter, @NonNull View vGradient,
      @NonNull NestedScrollView vScroll, @NonNull ConstraintLayout vVideo,
      @NonNull AppCompatImageView videoPulseFullScreen) {
    this.rootView = rootView;
    this.btnOpenGooglePlay = btnOpenGooglePlay;
    this.headerView = headerView;
    this.rvWhatsNew = rvWhatsNew;
    this.tvVersion = tvVersion;
    this.vContent = vContent;
    this.vFooter = vFooter;
    this.vGradient = vGradient;
    this.vScroll = vScroll;
    this.vVideo = vVideo;
    this.videoPulseFullScreen = videoPulseFullScreen;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhatsnewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWhatsnewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs, and
    // parent, if given, still supplies LayoutParams. Attaching is then done by hand, so
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_whatsnew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWhatsnewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing id is reported below.
    int id;
    // id is set before each search, so a break leaves it holding the id that failed. For example,
    // if rv_whats_new is absent, the button and headerView are found first. The break then fires
    // with id equal to R.id.rv_whats_new, and tv_version and later ids are never searched.
    missingId: {
      id = R.id.btn_open_google_play;
      MaterialButton btnOpenGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenGooglePlay == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.rv_whats_new;
      RecyclerView rvWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (rvWhatsNew == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.v_content;
      LinearLayout vContent = ViewBindings.findChildViewById(rootView, id);
      if (vContent == null) {
        break missingId;
      }

      id = R.id.v_footer;
      RelativeLayout vFooter = ViewBindings.findChildViewById(rootView, id);
      if (vFooter == null) {
        break missingId;
      }

      id = R.id.v_gradient;
      // Typed as plain View, so any class of view under v_gradient passes. A typed field such as
      // vScroll instead gets a checked cast on assignment and throws ClassCastException if its id
      // points at a different view class.
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      id = R.id.v_scroll;
      NestedScrollView vScroll = ViewBindings.findChildViewById(rootView, id);
      if (vScroll == null) {
        break missingId;
      }

      id = R.id.v_video;
      ConstraintLayout vVideo = ViewBindings.findChildViewById(rootView, id);
      if (vVideo == null) {
        break missingId;
      }

      id = R.id.video_pulse_full_screen;
      AppCompatImageView videoPulseFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (videoPulseFullScreen == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind receives a root that is not a RelativeLayout,
      // even if every child was found.
      return new FragmentWhatsnewBinding((RelativeLayout) rootView, btnOpenGooglePlay, headerView,
          rvWhatsNew, tvVersion, vContent, vFooter, vGradient, vScroll, vVideo, videoPulseFullScreen
          );
    }
    // Reached only through a break; getResourceName turns the numeric id into its package:id/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
