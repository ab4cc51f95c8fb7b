/*
 * Binds an instructor row made of an avatar image plus name and description views of the
 * AccurateWidthTextView class. bind looks up the avatar, description and name under the root, and
 * also exposes the root itself as lnRootInstructor. A missing child stops bind with
 * NullPointerException naming that child's id. Otherwise bind returns a holder whose fields all
 * refer to views inside one inflated layout.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.commons.ui.AccurateWidthTextView;
import com.fendebex.pulse.R;

public final class ItemInstructorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  /**
   * Refers to the same object that getRoot returns, not to a child. It is filled by casting the
   * root, not by a lookup.
   */
  @NonNull
  public final LinearLayout lnRootInstructor;

  @NonNull
  public final AccurateWidthTextView tvDescription;

  @NonNull
  public final AccurateWidthTextView tvName;

  private ItemInstructorsBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar,
      @NonNull LinearLayout lnRootInstructor, @NonNull AccurateWidthTextView tvDescription,
      @NonNull AccurateWidthTextView tvName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.lnRootInstructor = lnRootInstructor;
    this.tvDescription = tvDescription;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInstructorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInstructorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_instructors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInstructorsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      // No lookup and no null check here, because the root itself is used. id still holds
      // R.id.avatar at this point, which has no effect since no break can occur before the next
      // assignment.
      LinearLayout lnRootInstructor = (LinearLayout) rootView;

      // Description is found before name, so if both are absent the error names tv_description.
      id = R.id.tv_description;
      AccurateWidthTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_name;
      AccurateWidthTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as lnRootInstructor.
      return new ItemInstructorsBinding((LinearLayout) rootView, avatar, lnRootInstructor,
          tvDescription, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
