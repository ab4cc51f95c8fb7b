/*
 * Binds the dialog_learn_introduction layout, whose root is a ScrollView, exposing an ImageView,
 * two TextViews and a MaterialButton as final fields. Inflation and binding are split: inflate
 * builds the tree and optionally attaches it, while bind, also callable on an existing view,
 * resolves the four children by id and refuses to build a partial binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class DialogLearnIntroductionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Field names keep the ids' capital first letters: this field matches R.id.LearnIntroImage, as
   * the two TextViews match their ids.
   */
  @NonNull
  public final ImageView LearnIntroImage;

  @NonNull
  public final TextView TextViewLearnIntro1;

  @NonNull
  public final TextView TextViewLearnIntro2;

  @NonNull
  public final MaterialButton btnOk;

  private DialogLearnIntroductionBinding(@NonNull ScrollView rootView,
      @NonNull ImageView LearnIntroImage, @NonNull TextView TextViewLearnIntro1,
      @NonNull TextView TextViewLearnIntro2, @NonNull MaterialButton btnOk) {
    this.rootView = rootView;
    this.LearnIntroImage = LearnIntroImage;
    this.TextViewLearnIntro1 = TextViewLearnIntro1;
    this.TextViewLearnIntro2 = TextViewLearnIntro2;
    this.btnOk = btnOk;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLearnIntroductionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLearnIntroductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; attachToParent true makes the addView below run, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_learn_introduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLearnIntroductionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The four ids are checked in field order and only until the first missing one.
    missingId: {
      id = R.id.LearnIntroImage;
      ImageView LearnIntroImage = ViewBindings.findChildViewById(rootView, id);
      if (LearnIntroImage == null) {
        break missingId;
      }

      id = R.id.TextViewLearnIntro1;
      TextView TextViewLearnIntro1 = ViewBindings.findChildViewById(rootView, id);
      if (TextViewLearnIntro1 == null) {
        break missingId;
      }

      id = R.id.TextViewLearnIntro2;
      TextView TextViewLearnIntro2 = ViewBindings.findChildViewById(rootView, id);
      if (TextViewLearnIntro2 == null) {
        break missingId;
      }

      id = R.id.btnOk;
      MaterialButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the root must be a ScrollView for the cast to
      // pass.
      return new DialogLearnIntroductionBinding((ScrollView) rootView, LearnIntroImage,
          TextViewLearnIntro1, TextViewLearnIntro2, btnOk);
    }
    // For a missing btnOk the message ends in id/btnOk, taken from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
