/*
 * Binds the activity_streak_test layout: a ConstraintLayout root with two buttons, a tab row and a
 * ViewPager. bind looks up the four children in a fixed order and stores each ID in id before its
 * lookup, so the first absent one is the ID named in the thrown NullPointerException. Both inflate
 * overloads create the view and pass it to bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.fendebex.pulse.R;

public final class ActivityStreakTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDaily;

  @NonNull
  public final Button btnWeekly;

  @NonNull
  public final LinearLayoutCompat llTestStreakTabs;

  /**
   * The androidx ViewPager, which is driven by a PagerAdapter.
   */
  @NonNull
  public final ViewPager pager;

  private ActivityStreakTestBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnDaily,
      @NonNull Button btnWeekly, @NonNull LinearLayoutCompat llTestStreakTabs,
      @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.btnDaily = btnDaily;
    this.btnWeekly = btnWeekly;
    this.llTestStreakTabs = llTestStreakTabs;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStreakTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStreakTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_streak_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStreakTestBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its ID can be reported.
    int id;
    // id is written before each lookup and read only after the labeled block ends, so it holds the
    // ID whose lookup failed.
    missingId: {
      id = R.id.btn_daily;
      Button btnDaily = ViewBindings.findChildViewById(rootView, id);
      if (btnDaily == null) {
        break missingId;
      }

      // Example: if btn_daily is found but btn_weekly is not, the break happens with id equal to
      // R.id.btn_weekly, and the message names btn_weekly even if later views are also missing.
      id = R.id.btn_weekly;
      Button btnWeekly = ViewBindings.findChildViewById(rootView, id);
      if (btnWeekly == null) {
        break missingId;
      }

      id = R.id.ll_test_streak_tabs;
      LinearLayoutCompat llTestStreakTabs = ViewBindings.findChildViewById(rootView, id);
      if (llTestStreakTabs == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast throws a ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ActivityStreakTestBinding((ConstraintLayout) rootView, btnDaily, btnWeekly,
          llTestStreakTabs, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
