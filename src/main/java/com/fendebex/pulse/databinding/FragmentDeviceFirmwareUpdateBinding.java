/*
 * Holds typed references to the views of R.layout.fragment_device_firmware_update, whose root view
 * must be a RelativeLayout. Both inflate methods and outside callers end up in bind. bind looks up
 * each of the twenty-one child views by id before the private constructor stores them. If any id
 * is absent, no instance is created and a NullPointerException names the first missing id. Because
 * the constructor is reachable only from that complete lookup, every public field of an instance
 * is set.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.grabner.circleprogress.CircleProgressView;

import com.fendebex.pulse.R;

public final class FragmentDeviceFirmwareUpdateBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot. It is the same view object that bind received,
   * cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout centerLayout;

  @NonNull
  public final TextView descriveTextView;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final LinearLayout downladLayout;

  @NonNull
  public final TextView downloadProgressTextView;

  @NonNull
  public final CircleProgressView downloadProgressView;

  @NonNull
  public final TextView loadingTextView;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final CircleProgressView pairProgressView;

  @NonNull
  public final LinearLayout pairingLayout;

  @NonNull
  public final TextView pairingTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressSpeedTextView;

  @NonNull
  public final TextView progressTextView;

  /**
   * Declared as plain View, so only base View methods are available on it without a cast. The same
   * holds for rectangleAtTheTop.
   */
  @NonNull
  public final View rectangleAtTheBottom;

  @NonNull
  public final View rectangleAtTheTop;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ScrollView successLayout;

  @NonNull
  public final TextView successView;

  @NonNull
  public final TextView topTextView;

  @NonNull
  public final CircleProgressView updateProgressView;

  /**
   * Private, so bind is the only way to get an instance. The constructor only stores the
   * references in the order bind passes them and checks nothing itself.
   */
  private FragmentDeviceFirmwareUpdateBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout centerLayout, @NonNull TextView descriveTextView,
      @NonNull Button doneButton, @NonNull LinearLayout downladLayout,
      @NonNull TextView downloadProgressTextView, @NonNull CircleProgressView downloadProgressView,
      @NonNull TextView loadingTextView, @NonNull ImageView logoView,
      @NonNull CircleProgressView pairProgressView, @NonNull LinearLayout pairingLayout,
      @NonNull TextView pairingTextView, @NonNull ProgressBar progressBar,
      @NonNull TextView progressSpeedTextView, @NonNull TextView progressTextView,
      @NonNull View rectangleAtTheBottom, @NonNull View rectangleAtTheTop,
      @NonNull RecyclerView recyclerView, @NonNull ScrollView successLayout,
      @NonNull TextView successView, @NonNull TextView topTextView,
      @NonNull CircleProgressView updateProgressView) {
    this.rootView = rootView;
    this.centerLayout = centerLayout;
    this.descriveTextView = descriveTextView;
    this.doneButton = doneButton;
    this.downladLayout = downladLayout;
    this.downloadProgressTextView = downloadProgressTextView;
    this.downloadProgressView = downloadProgressView;
    this.loadingTextView = loadingTextView;
    this.logoView = logoView;
    this.pairProgressView = pairProgressView;
    this.pairingLayout = pairingLayout;
    this.pairingTextView = pairingTextView;
    this.progressBar = progressBar;
    this.progressSpeedTextView = progressSpeedTextView;
    this.progressTextView = progressTextView;
    this.rectangleAtTheBottom = rectangleAtTheBottom;
    this.rectangleAtTheTop = rectangleAtTheTop;
    this.recyclerView = recyclerView;
    this.successLayout = successLayout;
    this.successView = successView;
    this.topTextView = topTextView;
    this.updateProgressView = updateProgressView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * container. The caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentDeviceFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. A non-null parent still supplies the layout parameters for that root.
    View root = inflater.inflate(R.layout.fragment_device_firmware_update, parent, false);
    // Attaching is done by hand after inflating. If attachToParent is true and parent is null,
    // this line throws NullPointerException before any lookup happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated tree goes through the same checked lookups as a tree passed in from
    // outside.
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceFirmwareUpdateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so a break out of this labeled block leaves id holding the id
    // that was not found. Example: if centerLayout and descriveTextView are found but doneButton
    // is not, id equals R.id.doneButton at the break. The exception then names doneButton, and the
    // remaining lookups never run.
    missingId: {
      id = R.id.centerLayout;
      RelativeLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.descriveTextView;
      TextView descriveTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriveTextView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      // findChildViewById is generic, so if the view with this id is not a Button, the assignment
      // throws ClassCastException instead of breaking out.
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.downladLayout;
      LinearLayout downladLayout = ViewBindings.findChildViewById(rootView, id);
      if (downladLayout == null) {
        break missingId;
      }

      id = R.id.downloadProgressTextView;
      TextView downloadProgressTextView = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressTextView == null) {
        break missingId;
      }

      id = R.id.downloadProgressView;
      CircleProgressView downloadProgressView = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressView == null) {
        break missingId;
      }

      id = R.id.loadingTextView;
      TextView loadingTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadingTextView == null) {
        break missingId;
      }

      id = R.id.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.pairProgressView;
      CircleProgressView pairProgressView = ViewBindings.findChildViewById(rootView, id);
      if (pairProgressView == null) {
        break missingId;
      }

      id = R.id.pairingLayout;
      LinearLayout pairingLayout = ViewBindings.findChildViewById(rootView, id);
      if (pairingLayout == null) {
        break missingId;
      }

      id = R.id.pairingTextView;
      TextView pairingTextView = ViewBindings.findChildViewById(rootView, id);
      if (pairingTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressSpeedTextView;
      TextView progressSpeedTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressSpeedTextView == null) {
        break missingId;
      }

      id = R.id.progressTextView;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      // This resource id is written with underscores while the field uses camelCase. The layout
      // must define the id, not the field name.
      id = R.id.rectangle_at_the_bottom;
      View rectangleAtTheBottom = ViewBindings.findChildViewById(rootView, id);
      if (rectangleAtTheBottom == null) {
        break missingId;
      }

      id = R.id.rectangle_at_the_top;
      View rectangleAtTheTop = ViewBindings.findChildViewById(rootView, id);
      if (rectangleAtTheTop == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.successLayout;
      ScrollView successLayout = ViewBindings.findChildViewById(rootView, id);
      if (successLayout == null) {
        break missingId;
      }

      id = R.id.successView;
      TextView successView = ViewBindings.findChildViewById(rootView, id);
      if (successView == null) {
        break missingId;
      }

      id = R.id.topTextView;
      TextView topTextView = ViewBindings.findChildViewById(rootView, id);
      if (topTextView == null) {
        break missingId;
      }

      id = R.id.updateProgressView;
      CircleProgressView updateProgressView = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressView == null) {
        break missingId;
      }

      // The cast of the root runs only after all lookups succeed. A tree whose root is not a
      // RelativeLayout throws ClassCastException here even though every child was found.
      return new FragmentDeviceFirmwareUpdateBinding((RelativeLayout) rootView, centerLayout,
          descriveTextView, doneButton, downladLayout, downloadProgressTextView,
          downloadProgressView, loadingTextView, logoView, pairProgressView, pairingLayout,
          pairingTextView, progressBar, progressSpeedTextView, progressTextView,
          rectangleAtTheBottom, rectangleAtTheTop, recyclerView, successLayout, successView,
          topTextView, updateProgressView);
    }
    // Reached only through a break. getResourceName turns the int id into a readable name of the
    // form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
