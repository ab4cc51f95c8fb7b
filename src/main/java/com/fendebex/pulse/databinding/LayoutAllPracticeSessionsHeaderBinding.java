/*
 * Binds the views of the all-practice-sessions header layout, a LinearLayoutCompat root holding
 * three TextViews, to typed final fields. Both inflate overloads end in bind. bind looks up each
 * child by resource id and throws if one is absent; otherwise it builds the binding through the
 * private constructor. A binding that exists therefore holds non-null references to all three
 * views. Callers read the TextViews directly and take the root from getRoot.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class LayoutAllPracticeSessionsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tvAllPracticeSessionsMonthOfYear;

  @NonNull
  public final TextView tvAllPracticeSessionsNumberOfPracticeSessions;

  @NonNull
  public final TextView tvAllPracticeSessionsTotalPracticeTime;

  private LayoutAllPracticeSessionsHeaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tvAllPracticeSessionsMonthOfYear,
      @NonNull TextView tvAllPracticeSessionsNumberOfPracticeSessions,
      @NonNull TextView tvAllPracticeSessionsTotalPracticeTime) {
    this.rootView = rootView;
    this.tvAllPracticeSessionsMonthOfYear = tvAllPracticeSessionsMonthOfYear;
    this.tvAllPracticeSessionsNumberOfPracticeSessions = tvAllPracticeSessionsNumberOfPracticeSessions;
    this.tvAllPracticeSessionsTotalPracticeTime = tvAllPracticeSessionsTotalPracticeTime;
  }

  /**
   * Returns the LinearLayoutCompat root, narrowing the View return type declared by ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent, so the root is inflated without parent layout params and
   * stays detached.
   */
  @NonNull
  public static LayoutAllPracticeSessionsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so the parent only supplies layout params; the root
   * is then added by hand when asked. parent must be non-null whenever attachToParent is true,
   * because addView is called on it.
   */
  @NonNull
  public static LayoutAllPracticeSessionsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_all_practice_sessions_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects this layout's own root: rootView is cast to LinearLayoutCompat, so a different root
   * type throws ClassCastException, but only after all three lookups succeed.
   */
  @NonNull
  public static LayoutAllPracticeSessionsHeaderBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its resource name.
    int id;
    missingId: {
      // Lookups run in field order, so if two views are absent, only the earlier one is named in
      // the exception; month-of-year comes before session count.
      id = R.id.tv_all_practice_sessions_month_of_year;
      TextView tvAllPracticeSessionsMonthOfYear = ViewBindings.findChildViewById(rootView, id);
      if (tvAllPracticeSessionsMonthOfYear == null) {
        break missingId;
      }

      id = R.id.tv_all_practice_sessions_number_of_practice_sessions;
      TextView tvAllPracticeSessionsNumberOfPracticeSessions = ViewBindings.findChildViewById(rootView, id);
      if (tvAllPracticeSessionsNumberOfPracticeSessions == null) {
        break missingId;
      }

      id = R.id.tv_all_practice_sessions_total_practice_time;
      TextView tvAllPracticeSessionsTotalPracticeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAllPracticeSessionsTotalPracticeTime == null) {
        break missingId;
      }

      return new LayoutAllPracticeSessionsHeaderBinding((LinearLayoutCompat) rootView,
          tvAllPracticeSessionsMonthOfYear, tvAllPracticeSessionsNumberOfPracticeSessions,
          tvAllPracticeSessionsTotalPracticeTime);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
