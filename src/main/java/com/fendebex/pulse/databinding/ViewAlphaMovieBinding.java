/*
 * Wraps a layout whose root is itself an AlphaMovieView and gives typed access to it. inflate
 * builds the tree from R.layout.view_alpha_movie and hands the root to bind. bind casts the root
 * and stores the same object as both the private root and the public alphaMovieView field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alphamovie.lib.AlphaMovieView;
import com.fendebex.pulse.R;

public final class ViewAlphaMovieBinding implements ViewBinding {
  @NonNull
  private final AlphaMovieView rootView;

  @NonNull
  public final AlphaMovieView alphaMovieView;

  private ViewAlphaMovieBinding(@NonNull AlphaMovieView rootView,
      @NonNull AlphaMovieView alphaMovieView) {
    this.rootView = rootView;
    this.alphaMovieView = alphaMovieView;
  }

  @Override
  @NonNull
  public AlphaMovieView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAlphaMovieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAlphaMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout's own root, not parent, while parent
    // still supplies layout params. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_alpha_movie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAlphaMovieBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AlphaMovieView alphaMovieView = (AlphaMovieView) rootView;

    return new ViewAlphaMovieBinding((AlphaMovieView) rootView, alphaMovieView);
  }
}
