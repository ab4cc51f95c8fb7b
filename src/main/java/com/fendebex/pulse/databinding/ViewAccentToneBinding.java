/*
 * Wraps the view_accent_tone layout. The inflate overloads create the view tree and hand its root
 * to bind, which looks up nine required children by ID and stores them, with the root, in final
 * fields. bind can also be called on its own for a root inflated elsewhere. Callers read the
 * public fields directly and use getRoot to place the tree. Every field is set once in the private
 * constructor, so a binding exists only when all nine views were found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.FontFitTextView;

/**
 * Binding class for resolving the XML-interactions in the UI
 */
public final class ViewAccentToneBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot, typed as the layout's outermost LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView accent1;

  @NonNull
  public final ImageView accent2;

  @NonNull
  public final ImageView accent3;

  @NonNull
  public final RelativeLayout box1;

  @NonNull
  public final RelativeLayout box2;

  @NonNull
  public final RelativeLayout box3;

  @NonNull
  public final FontFitTextView text1;

  @NonNull
  public final FontFitTextView text2;

  @NonNull
  public final FontFitTextView text3;

  private ViewAccentToneBinding(@NonNull LinearLayout rootView, @NonNull ImageView accent1,
      @NonNull ImageView accent2, @NonNull ImageView accent3, @NonNull RelativeLayout box1,
      @NonNull RelativeLayout box2, @NonNull RelativeLayout box3, @NonNull FontFitTextView text1,
      @NonNull FontFitTextView text2, @NonNull FontFitTextView text3) {
    this.rootView = rootView;
    this.accent1 = accent1;
    this.accent2 = accent2;
    this.accent3 = accent3;
    this.box1 = box1;
    this.box2 = box2;
    this.box3 = box3;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAccentToneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAccentToneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for parent without
    // attaching. With true, inflate would return parent instead of the new root, and bind would
    // then search the wrong view.
    View root = inflater.inflate(R.layout.view_accent_tone, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAccentToneBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the code after the block can name whichever view was
    // missing.
    int id;
    // Each lookup that fails breaks out of this block, and only full success reaches the return
    // inside it. Lookups run in field order, so if accent1 and text3 were both absent, the error
    // would name accent1.
    missingId: {
      id = R.id.accent1;
      ImageView accent1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accent1 == null) {
        break missingId;
      }

      id = R.id.accent2;
      ImageView accent2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accent2 == null) {
        break missingId;
      }

      id = R.id.accent3;
      ImageView accent3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accent3 == null) {
        break missingId;
      }

      id = R.id.box1;
      RelativeLayout box1 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (box1 == null) {
        break missingId;
      }

      id = R.id.box2;
      RelativeLayout box2 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (box2 == null) {
        break missingId;
      }

      id = R.id.box3;
      RelativeLayout box3 = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (box3 == null) {
        break missingId;
      }

      id = R.id.text1;
      FontFitTextView text1 = (FontFitTextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      FontFitTextView text2 = (FontFitTextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      FontFitTextView text3 = (FontFitTextView) ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a LinearLayout; a different root type
      // throws ClassCastException here.
      return new ViewAccentToneBinding((LinearLayout) rootView, accent1, accent2, accent3, box1,
          box2, box3, text1, text2, text3);
    }
    // getResourceName turns the int ID into its package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
