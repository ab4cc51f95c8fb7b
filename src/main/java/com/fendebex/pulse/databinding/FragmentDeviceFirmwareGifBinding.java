/*
 * Binds the fragment_device_firmware_gif layout to a holder with two TextViews, a doneButton and a
 * GifImageView under a RelativeLayout root. inflate builds the tree and defers to bind, which
 * finds the four ids in order and throws a NullPointerException naming the first one absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.felipecsl.gifimageview.library.GifImageView;
import com.fendebex.pulse.R;

public final class FragmentDeviceFirmwareGifBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final Button doneButton;

  /**
   * The lookup result is cast to this library type on assignment, so the view with this id must be
   * a GifImageView or bind throws ClassCastException.
   */
  @NonNull
  public final GifImageView gifImageView;

  @NonNull
  public final TextView instructionTextView;

  private FragmentDeviceFirmwareGifBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull Button doneButton,
      @NonNull GifImageView gifImageView, @NonNull TextView instructionTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.doneButton = doneButton;
    this.gifImageView = gifImageView;
    this.instructionTextView = instructionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceFirmwareGifBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root is returned detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceFirmwareGifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the layout's own root, which bind needs; a
    // parent, if any, only lends layout params.
    View root = inflater.inflate(R.layout.fragment_device_firmware_gif, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceFirmwareGifBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // If gifImageView is absent, for example, id is left at R.id.gifImageView, the exception names
    // it, and instructionTextView is never checked.
    missingId: {
      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.gifImageView;
      GifImageView gifImageView = ViewBindings.findChildViewById(rootView, id);
      if (gifImageView == null) {
        break missingId;
      }

      id = R.id.instructionTextView;
      TextView instructionTextView = ViewBindings.findChildViewById(rootView, id);
      if (instructionTextView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; it runs only after all four
      // children are found.
      return new FragmentDeviceFirmwareGifBinding((RelativeLayout) rootView, descriptionTextView,
          doneButton, gifImageView, instructionTextView);
    }
    // getResourceName turns the failed id into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
