/*
 * Binds the fragment_user_level layout, which holds a header, a recycler view, a shadow view, two
 * RelativeLayout rows, two TealSwitchCompat switches and two info TextViews. bind resolves the
 * nine children in a fixed order and stops with a NullPointerException at the first missing id, so
 * a binding is only ever built with every view present. The inflate overloads inflate the layout
 * and then defer to bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class FragmentUserLevelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView educatorInfo;

  @NonNull
  public final RelativeLayout educatorRow;

  @NonNull
  public final TealSwitchCompat educatorSwitch;

  @NonNull
  public final TextView groupInfo;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TealSwitchCompat memberOfGroupSwitch;

  @NonNull
  public final RelativeLayout musicgroupRow;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View viewShadow;

  /**
   * Takes views in the same order bind finds them; keep the fields, this signature and the final
   * call in bind in step when the layout changes.
   */
  private FragmentUserLevelBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView educatorInfo, @NonNull RelativeLayout educatorRow,
      @NonNull TealSwitchCompat educatorSwitch, @NonNull TextView groupInfo,
      @NonNull HeaderView headerView, @NonNull TealSwitchCompat memberOfGroupSwitch,
      @NonNull RelativeLayout musicgroupRow, @NonNull RecyclerView recyclerView,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.educatorInfo = educatorInfo;
    this.educatorRow = educatorRow;
    this.educatorSwitch = educatorSwitch;
    this.groupInfo = groupInfo;
    this.headerView = headerView;
    this.memberOfGroupSwitch = memberOfGroupSwitch;
    this.musicgroupRow = musicgroupRow;
    this.recyclerView = recyclerView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserLevelBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent and false, so the root gets no container
    // layout parameters and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that attaching stays under the flag below; the parent still
    // provides layout parameters.
    View root = inflater.inflate(R.layout.fragment_user_level, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserLevelBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    // The order is alphabetical by id name: the educator views, groupInfo, headerView,
    // memberOfGroupSwitch, musicgroupRow, recyclerView, view_shadow.
    missingId: {
      id = R.id.educatorInfo;
      TextView educatorInfo = ViewBindings.findChildViewById(rootView, id);
      if (educatorInfo == null) {
        break missingId;
      }

      id = R.id.educatorRow;
      RelativeLayout educatorRow = ViewBindings.findChildViewById(rootView, id);
      if (educatorRow == null) {
        break missingId;
      }

      id = R.id.educatorSwitch;
      TealSwitchCompat educatorSwitch = ViewBindings.findChildViewById(rootView, id);
      if (educatorSwitch == null) {
        break missingId;
      }

      id = R.id.groupInfo;
      TextView groupInfo = ViewBindings.findChildViewById(rootView, id);
      if (groupInfo == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.memberOfGroupSwitch;
      TealSwitchCompat memberOfGroupSwitch = ViewBindings.findChildViewById(rootView, id);
      if (memberOfGroupSwitch == null) {
        break missingId;
      }

      id = R.id.musicgroupRow;
      RelativeLayout musicgroupRow = ViewBindings.findChildViewById(rootView, id);
      if (musicgroupRow == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new FragmentUserLevelBinding((ConstraintLayout) rootView, educatorInfo, educatorRow,
          educatorSwitch, groupInfo, headerView, memberOfGroupSwitch, musicgroupRow, recyclerView,
          viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For instance, if groupInfo and musicgroupRow are both absent, the three educator views pass,
    // id is left at R.id.groupInfo, and only that name reaches the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
