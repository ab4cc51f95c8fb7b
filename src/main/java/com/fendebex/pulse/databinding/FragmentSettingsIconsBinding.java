/*
 * Binds the views of the settings-icons layout into one holder object, so callers reach each child
 * through a typed final field instead of repeated lookups. Callers either use inflate, which
 * builds the view tree and hands its root to bind, or call bind directly on a tree they already
 * hold. bind resolves every required child in a fixed order and either returns a fully populated
 * holder or throws, so a holder never has a missing view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * The constructor is private and called only from bind, so an instance exists only when all seven
 * child views were found.
 */
public final class FragmentSettingsIconsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, as the ViewBinding interface requires; its type is
   * fixed by the ConstraintLayout cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnEmailIdea;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvIcons;

  @NonNull
  public final RecyclerView rvPracticeLevelIcons;

  @NonNull
  public final TextView tvFlashHelpText;

  @NonNull
  public final TextView tvPracticeLevelIconsTitle;

  @NonNull
  public final View viewShadow;

  private FragmentSettingsIconsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnEmailIdea, @NonNull HeaderView headerView,
      @NonNull RecyclerView rvIcons, @NonNull RecyclerView rvPracticeLevelIcons,
      @NonNull TextView tvFlashHelpText, @NonNull TextView tvPracticeLevelIconsTitle,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnEmailIdea = btnEmailIdea;
    this.headerView = headerView;
    this.rvIcons = rvIcons;
    this.rvPracticeLevelIcons = rvPracticeLevelIcons;
    this.tvFlashHelpText = tvFlashHelpText;
    this.tvPracticeLevelIconsTitle = tvPracticeLevelIconsTitle;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentSettingsIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call throws NullPointerException.
   */
  @NonNull
  public static FragmentSettingsIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so a non-null parent still supplies
    // layout params for the root, then attaches by hand below.
    View root = inflater.inflate(R.layout.fragment_settings_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, or ClassCastException if rootView is
   * not a ConstraintLayout.
   */
  @NonNull
  public static FragmentSettingsIconsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the view that was not found.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path; reaching the return
    // means all lookups succeeded. The order is fixed, so with both btnEmailIdea and rvIcons
    // absent the error names btnEmailIdea.
    missingId: {
      id = R.id.btnEmailIdea;
      AppCompatButton btnEmailIdea = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailIdea == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.rvIcons;
      RecyclerView rvIcons = ViewBindings.findChildViewById(rootView, id);
      if (rvIcons == null) {
        break missingId;
      }

      id = R.id.rvPracticeLevelIcons;
      RecyclerView rvPracticeLevelIcons = ViewBindings.findChildViewById(rootView, id);
      if (rvPracticeLevelIcons == null) {
        break missingId;
      }

      id = R.id.tvFlashHelpText;
      TextView tvFlashHelpText = ViewBindings.findChildViewById(rootView, id);
      if (tvFlashHelpText == null) {
        break missingId;
      }

      id = R.id.tvPracticeLevelIconsTitle;
      TextView tvPracticeLevelIconsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPracticeLevelIconsTitle == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      return new FragmentSettingsIconsBinding((ConstraintLayout) rootView, btnEmailIdea, headerView,
          rvIcons, rvPracticeLevelIcons, tvFlashHelpText, tvPracticeLevelIconsTitle, viewShadow);
    }
    // getResourceName turns the int id into its package:type/name form, so the message shows a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
