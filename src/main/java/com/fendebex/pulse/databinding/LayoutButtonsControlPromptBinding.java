/*
 * Binds the back, finish and next text views of the prompt buttons layout to typed fields under a
 * RelativeLayout root. Both inflate overloads build the view tree and end in bind, which looks
 * each child up by id and builds the object only when all three are found. If any is absent it
 * throws a NullPointerException naming the first missing id, so a returned binding never holds a
 * null field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class LayoutButtonsControlPromptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnFinish;

  @NonNull
  public final TextView btnNext;

  private LayoutButtonsControlPromptBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btnBack, @NonNull TextView btnFinish, @NonNull TextView btnNext) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFinish = btnFinish;
    this.btnNext = btnNext;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutButtonsControlPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater so the root gets layout params suited to that parent, but
   * the inflater is never told to attach. The root is added by hand afterwards, so attachToParent
   * true needs a non-null parent.
   */
  @NonNull
  public static LayoutButtonsControlPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_buttons_control_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order btnBack, btnFinish, btnNext. If the first two exist and btnNext does
   * not, id is left at R.id.btnNext and the message carries its resource name. A root that is not
   * a RelativeLayout fails at the cast with a ClassCastException instead.
   */
  @NonNull
  public static LayoutButtonsControlPromptBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFinish;
      TextView btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      return new LayoutButtonsControlPromptBinding((RelativeLayout) rootView, btnBack, btnFinish,
          btnNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
