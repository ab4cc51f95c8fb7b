/*
 * Binds call_to_action_details_list, whose views are placed straight into a caller-supplied
 * parent, and exposes its two Buttons. The parent becomes the binding's root, and bind finds both
 * buttons by id beneath whatever view it is given.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class CallToActionDetailsListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnNewsletter;

  @NonNull
  public final Button btnShopNow;

  private CallToActionDetailsListBinding(@NonNull View rootView, @NonNull Button btnNewsletter,
      @NonNull Button btnShopNow) {
    this.rootView = rootView;
    this.btnNewsletter = btnNewsletter;
    this.btnShopNow = btnShopNow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate form; parent is required and checked explicitly, throwing a
   * NullPointerException whose message is parent.
   */
  @NonNull
  public static CallToActionDetailsListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so bind searches parent
    // itself and the returned binding's root is parent, not a newly created view.
    inflater.inflate(R.layout.call_to_action_details_list, parent);
    return bind(parent);
  }

  @NonNull
  public static CallToActionDetailsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_newsletter;
      Button btnNewsletter = ViewBindings.findChildViewById(rootView, id);
      if (btnNewsletter == null) {
        break missingId;
      }

      id = R.id.btn_shop_now;
      Button btnShopNow = ViewBindings.findChildViewById(rootView, id);
      if (btnShopNow == null) {
        break missingId;
      }

      return new CallToActionDetailsListBinding(rootView, btnNewsletter, btnShopNow);
    }
    // id holds whichever lookup failed first, with btn_newsletter checked before btn_shop_now.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
