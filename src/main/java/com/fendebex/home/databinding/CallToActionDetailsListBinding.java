/*
 * Binds call_to_action_details_list, a layout whose newsletter and shop-now buttons are inflated
 * straight into a caller-supplied parent. The binding's root is therefore that parent rather than
 * a view of its own.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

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

  @NonNull
  public static CallToActionDetailsListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This inflate call adds the inflated children to parent, and bind then searches parent, so
    // both buttons must end up among its descendants.
    inflater.inflate(R.layout.call_to_action_details_list, parent);
    return bind(parent);
  }

  @NonNull
  public static CallToActionDetailsListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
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

      // No cast is made here, so any View whose subtree holds both IDs can be bound.
      return new CallToActionDetailsListBinding(rootView, btnNewsletter, btnShopNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
