/*
 * Wraps the activity_new_setlist_or_song layout in typed fields. inflate builds the view tree and
 * hands it to bind, which looks up each required child by id and passes them to the private
 * constructor. Because bind is the only path to the constructor, every instance holds non-null
 * references to all four views. The root itself is reused as topMainLayout.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class ActivityNewSetlistOrSongBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final HeaderView headerView;

  /**
   * This is the same object as rootView: bind casts the root instead of searching for a child, so
   * this field and getRoot() return one view.
   */
  @NonNull
  public final RelativeLayout topMainLayout;

  @NonNull
  public final View viewShadow;

  private ActivityNewSetlistOrSongBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull HeaderView headerView,
      @NonNull RelativeLayout topMainLayout, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.headerView = headerView;
    this.topMainLayout = topMainLayout;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewSetlistOrSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with parent but attachToRoot set to false, so the parent can supply
   * layout params while the view stays detached. It is added by hand only when attachToParent is
   * true, and then a null parent makes addView throw a NullPointerException.
   */
  @NonNull
  public static ActivityNewSetlistOrSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_new_setlist_or_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewSetlistOrSongBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a null result breaks out of this block with id still naming
    // the failed view; a missing headerView, for example, reports the resource name of
    // R.id.headerView.
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // No id is assigned here because nothing is looked up; a root that is not a RelativeLayout
      // throws ClassCastException instead of the missing-view error.
      RelativeLayout topMainLayout = (RelativeLayout) rootView;

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new ActivityNewSetlistOrSongBinding((RelativeLayout) rootView, fragmentContainer,
          headerView, topMainLayout, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
