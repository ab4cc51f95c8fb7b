/*
 * Binding for the active protection plan screen. It holds an AlphaMovieView and a text view under
 * a ConstraintLayout root. inflate creates the view tree and then calls bind. bind looks up each
 * required child by id and builds the holder only when all are present; otherwise it throws with
 * the name of the missing id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alphamovie.lib.AlphaMovieView;
import com.fendebex.pulse.R;

/**
 * Binds fragment_protectionplanactive: the plan video and its description.
 */
public final class FragmentProtectionplanactiveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AlphaMovieView amProtectionPlan;

  @NonNull
  public final AppCompatTextView tvDesc1;

  private FragmentProtectionplanactiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull AlphaMovieView amProtectionPlan, @NonNull AppCompatTextView tvDesc1) {
    this.rootView = rootView;
    this.amProtectionPlan = amProtectionPlan;
    this.tvDesc1 = tvDesc1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProtectionplanactiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProtectionplanactiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so a given parent only supplies layout params. The
    // view is added afterwards only when attachToParent is true, and that case needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_protectionplanactive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProtectionplanactiveBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: id is set before each lookup, so a break leaves the first missing id for the
    // error message.
    missingId: {
      id = R.id.amProtectionPlan;
      AlphaMovieView amProtectionPlan = ViewBindings.findChildViewById(rootView, id);
      if (amProtectionPlan == null) {
        break missingId;
      }

      id = R.id.tvDesc1;
      AppCompatTextView tvDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc1 == null) {
        break missingId;
      }

      // Reached only when both views were found. The cast requires the layout's top view to be a
      // ConstraintLayout.
      return new FragmentProtectionplanactiveBinding((ConstraintLayout) rootView, amProtectionPlan, tvDesc1);
    }
    // getResourceName turns the numeric id into its full resource name for the message. An
    // exception is thrown instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
