/*
 * Binds the fragment_user_photo layout, whose root must be a RelativeLayout, to typed fields for
 * its two buttons, its circular image view and its frame layout. inflate produces the root and
 * passes it to bind. bind checks nextButton, photoButton, photoImageView and topLayout in that
 * order and throws a NullPointerException naming the first id it cannot find; otherwise it builds
 * the holder through the private constructor.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentUserPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button photoButton;

  /**
   * Typed as a CircleImageView from the de.hdodenhof library, so if the view at photoImageView is
   * of another class, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView photoImageView;

  @NonNull
  public final FrameLayout topLayout;

  private FragmentUserPhotoBinding(@NonNull RelativeLayout rootView, @NonNull Button nextButton,
      @NonNull Button photoButton, @NonNull CircleImageView photoImageView,
      @NonNull FrameLayout topLayout) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.photoButton = photoButton;
    this.photoImageView = photoImageView;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added by hand only when attachToParent is true, in which case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_user_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserPhotoBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks past the return and leaves id at the missing view: with photoButton
    // absent, the message names photoButton and topLayout is never searched.
    missingId: {
      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.photoButton;
      Button photoButton = ViewBindings.findChildViewById(rootView, id);
      if (photoButton == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      CircleImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      return new FragmentUserPhotoBinding((RelativeLayout) rootView, nextButton, photoButton,
          photoImageView, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
