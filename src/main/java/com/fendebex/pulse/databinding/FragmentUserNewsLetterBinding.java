/*
 * Holds typed references to the views of the newsletter layout: a ConstraintLayout root, two
 * buttons and a back image. Both inflate overloads end in bind. bind looks up each required child
 * by id and builds the binding only when all three are found; otherwise it throws with the
 * resource name of the first id that was missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class FragmentUserNewsLetterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnNoThanks;

  @NonNull
  public final LoadingButton btnSignUpNewsLetter;

  @NonNull
  public final ImageView ivBack;

  private FragmentUserNewsLetterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnNoThanks, @NonNull LoadingButton btnSignUpNewsLetter,
      @NonNull ImageView ivBack) {
    this.rootView = rootView;
    this.btnNoThanks = btnNoThanks;
    this.btnSignUpNewsLetter = btnSignUpNewsLetter;
    this.ivBack = ivBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserNewsLetterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserNewsLetterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout's own root as the return value, while parent still supplies
    // its layout params. Attaching happens next, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_news_letter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserNewsLetterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Checks run in field order. For example, if btnNoThanks is found but btnSignUpNewsLetter is
    // not, id still holds R.id.btnSignUpNewsLetter when the block is left, so that id is the one
    // reported.
    missingId: {
      id = R.id.btnNoThanks;
      MaterialButton btnNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (btnNoThanks == null) {
        break missingId;
      }

      id = R.id.btnSignUpNewsLetter;
      LoadingButton btnSignUpNewsLetter = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUpNewsLetter == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout; any other root type fails here
      // with ClassCastException.
      return new FragmentUserNewsLetterBinding((ConstraintLayout) rootView, btnNoThanks,
          btnSignUpNewsLetter, ivBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
