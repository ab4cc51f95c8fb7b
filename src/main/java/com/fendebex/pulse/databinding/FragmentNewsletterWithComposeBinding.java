/*
 * Binds the fragment_newsletter_with_compose layout, whose root is itself a ComposeView. The
 * binding holds no child references, and getRoot returns that root.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class FragmentNewsletterWithComposeBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  private FragmentNewsletterWithComposeBinding(@NonNull ComposeView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ComposeView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsletterWithComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsletterWithComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root rather than the parent.
    // Attaching with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_newsletter_with_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsletterWithComposeBinding bind(@NonNull View rootView) {
    // The explicit check names the argument. A non-null view that is not a ComposeView instead
    // fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentNewsletterWithComposeBinding((ComposeView) rootView);
  }
}
