/*
 * Collects references to the views of R.layout.fragment_protectionplan into one object. inflate
 * builds that tree and hands it to bind. bind looks up eight child ids in order, also takes the
 * root itself as clProtectionPlanRoot, and then calls the private constructor. The first id not
 * found ends the lookups with a NullPointerException that names it.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alphamovie.lib.AlphaMovieView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

@SuppressWarnings("all")
public final class FragmentProtectionplanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AlphaMovieView amProtectionPlan;

  @NonNull
  public final Button btnNotNow;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final ConstraintLayout clNotPurchased;

  /**
   * This is the same object as rootView, because bind assigns both from the one root. Changes made
   * through either field affect the same view.
   */
  @NonNull
  public final ConstraintLayout clProtectionPlanRoot;

  @NonNull
  public final HeaderView header;

  @NonNull
  public final AppCompatTextView tvDesc1;

  @NonNull
  public final AppCompatTextView tvOnboardingTitle;

  @NonNull
  public final AppCompatTextView tvTerms;

  private FragmentProtectionplanBinding(@NonNull ConstraintLayout rootView,
      @NonNull AlphaMovieView amProtectionPlan, @NonNull Button btnNotNow,
      @NonNull Button btnPurchase, @NonNull ConstraintLayout clNotPurchased,
      @NonNull ConstraintLayout clProtectionPlanRoot, @NonNull HeaderView header,
      @NonNull AppCompatTextView tvDesc1, @NonNull AppCompatTextView tvOnboardingTitle,
      @NonNull AppCompatTextView tvTerms) {
    this.rootView = rootView;
    this.amProtectionPlan = amProtectionPlan;
    this.btnNotNow = btnNotNow;
    this.btnPurchase = btnPurchase;
    this.clNotPurchased = clNotPurchased;
    this.clProtectionPlanRoot = clProtectionPlanRoot;
    this.header = header;
    this.tvDesc1 = tvDesc1;
    this.tvOnboardingTitle = tvOnboardingTitle;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProtectionplanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProtectionplanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent is used only for layout params here. When attachToRoot is true, addView is then
    // called on it, so it must be non-null.
    View root = inflater.inflate(R.layout.fragment_protectionplan, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProtectionplanBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was not
    // found.
    missingId: {
      id = R.id.amProtectionPlan;
      AlphaMovieView amProtectionPlan = ViewBindings.findChildViewById(rootView, id);
      if (amProtectionPlan == null) {
        break missingId;
      }

      id = R.id.btnNotNow;
      Button btnNotNow = ViewBindings.findChildViewById(rootView, id);
      if (btnNotNow == null) {
        break missingId;
      }

      id = R.id.btnPurchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.clNotPurchased;
      ConstraintLayout clNotPurchased = ViewBindings.findChildViewById(rootView, id);
      if (clNotPurchased == null) {
        break missingId;
      }

      // The root layout itself is the protection plan container.
      ConstraintLayout clProtectionPlanRoot = (ConstraintLayout) rootView;

      // The root cast above runs before this lookup. A root that is not a ConstraintLayout fails
      // with ClassCastException before header, tvDesc1, tv_onboarding_title and tvTerms are
      // checked. The root is never looked up by id, so it cannot trigger the missing-id path.
      id = R.id.header;
      HeaderView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.tvDesc1;
      AppCompatTextView tvDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc1 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_title;
      AppCompatTextView tvOnboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingTitle == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      AppCompatTextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // rootView is cast again here. Because it is the object already stored as
      // clProtectionPlanRoot, getRoot and that field always return the same view.
      return new FragmentProtectionplanBinding((ConstraintLayout) rootView, amProtectionPlan,
          btnNotNow, btnPurchase, clNotPurchased, clProtectionPlanRoot, header, tvDesc1,
          tvOnboardingTitle, tvTerms);
    }
    // This converts the failing id into its package:type/entry name, for example one ending in
    // id/tvTerms when that lookup is the first to fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
