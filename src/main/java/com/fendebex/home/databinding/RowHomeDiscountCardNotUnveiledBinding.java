/*
 * Gives typed access to the views of the row_home_discount_card_not_unveiled layout, whose root is
 * a ConstraintLayout holding a button, two card views, an image, several rows of digit and title
 * text views, and title and description texts. Callers either use one of the two inflate methods,
 * which both end in bind, or pass an already inflated view straight to bind. bind looks up each
 * required child by id in a fixed order. Only when all are found does it hand them to the private
 * constructor, which stores them in public final fields. The first id that is not found stops the
 * lookups with a NullPointerException naming that resource, and getRoot returns the root view so a
 * caller can place it in a hierarchy.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.home.R;

/**
 * Instances exist only through bind, so holding one means each field below was found in the given
 * view tree with the expected class.
 */
public final class RowHomeDiscountCardNotUnveiledBinding implements ViewBinding {
  /**
   * The layout's root, cast from the view given to bind; the cast throws ClassCastException before
   * construction if that view is not a ConstraintLayout, and getRoot hands out this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnDiscoverMainCardDiscount;

  /**
   * One card per id, cv_home_discount_not_unveiled and cv_home_discount_unveiled, and both are
   * bound at once; nothing in this class sets their visibility, so choosing which one shows is
   * left to whoever holds the binding.
   */
  @NonNull
  public final MaterialCardView cvHomeDiscountNotUnveiled;

  @NonNull
  public final MaterialCardView cvHomeDiscountUnveiled;

  @NonNull
  public final LinearLayoutCompat discountVoucherTimer;

  @NonNull
  public final AppCompatImageView ivHomeDiscountCardWave;

  /**
   * linearDays through linearSeconds come from the camelCase ids linearDays, linearHours,
   * linearMinutes and linearSeconds, while llDays through llSeconds below come from ll_days,
   * ll_hours, ll_minutes and ll_seconds; the two groups are separate views and each id is
   * required.
   */
  @NonNull
  public final LinearLayoutCompat linearDays;

  @NonNull
  public final LinearLayoutCompat linearHours;

  @NonNull
  public final LinearLayoutCompat linearMinutes;

  @NonNull
  public final LinearLayoutCompat linearSeconds;

  @NonNull
  public final LinearLayoutCompat llDays;

  @NonNull
  public final LinearLayoutCompat llHours;

  @NonNull
  public final LinearLayoutCompat llMinutes;

  @NonNull
  public final LinearLayoutCompat llSeconds;

  @NonNull
  public final LinearLayoutCompat timerOnVeiledState;

  @NonNull
  public final TextView tvDaysLeftNumber;

  @NonNull
  public final TextView tvDaysRightNumber;

  @NonNull
  public final TextView tvDaysTitle;

  /**
   * Holds the view with id tv_days_title, while tvDaysTitle holds the view with id tvDaysTitle;
   * both are separate views, and bind fails unless both ids are present.
   */
  @NonNull
  public final TextView tvDaysTitle1;

  /**
   * Eight digit views under ids prefixed tv_home_discount_counter_, a left and a right number for
   * each of days, hours, minutes and seconds; they are separate from the same-shaped set under ids
   * such as tvDaysLeftNumber and tvHoursLeftNumber, so text set on one set leaves the other
   * unchanged.
   */
  @NonNull
  public final TextView tvHomeDiscountCounterDaysLeftNumber;

  @NonNull
  public final TextView tvHomeDiscountCounterDaysRightNumber;

  @NonNull
  public final TextView tvHomeDiscountCounterHoursLeftNumber;

  @NonNull
  public final TextView tvHomeDiscountCounterHoursRightNumber;

  @NonNull
  public final TextView tvHomeDiscountCounterMinutesLeftNumber;

  @NonNull
  public final TextView tvHomeDiscountCounterMinutesRightNumber;

  @NonNull
  public final TextView tvHomeDiscountCounterSecondsLeftNumber;

  @NonNull
  public final TextView tvHomeDiscountCounterSecondsRightNumber;

  /**
   * tvHours, tvMinutes and tvSeconds come from the ids tvHours, tvMinutes and tvSeconds and are
   * distinct from tvHoursTitle, tvMinutesTitle and tvSecondsTitle, which come from tv_hours_title,
   * tv_minutes_title and tv_seconds_title.
   */
  @NonNull
  public final TextView tvHours;

  @NonNull
  public final TextView tvHoursLeftNumber;

  @NonNull
  public final TextView tvHoursRightNumber;

  @NonNull
  public final TextView tvHoursTitle;

  @NonNull
  public final TextView tvMinutes;

  @NonNull
  public final TextView tvMinutesLeftNumber;

  @NonNull
  public final TextView tvMinutesRightNumber;

  @NonNull
  public final TextView tvMinutesTitle;

  @NonNull
  public final TextView tvSeconds;

  @NonNull
  public final TextView tvSecondsLeftNumber;

  @NonNull
  public final TextView tvSecondsRightNumber;

  @NonNull
  public final TextView tvSecondsTitle;

  /**
   * Four material text views, a description and a title plus a separate description and title
   * under ids ending in _unveiled; all four are required by bind.
   */
  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescDiscount;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescDiscountUnveiled;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardTitleDiscount;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardTitleDiscountUnveiled;

  /**
   * Private so that only bind can build a binding, after it has tested each view for null; it only
   * stores the references it gets, so the binding and the view tree share the same view objects.
   */
  private RowHomeDiscountCardNotUnveiledBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDiscoverMainCardDiscount,
      @NonNull MaterialCardView cvHomeDiscountNotUnveiled,
      @NonNull MaterialCardView cvHomeDiscountUnveiled,
      @NonNull LinearLayoutCompat discountVoucherTimer,
      @NonNull AppCompatImageView ivHomeDiscountCardWave,
      @NonNull LinearLayoutCompat linearDays, @NonNull LinearLayoutCompat linearHours,
      @NonNull LinearLayoutCompat linearMinutes, @NonNull LinearLayoutCompat linearSeconds,
      @NonNull LinearLayoutCompat llDays, @NonNull LinearLayoutCompat llHours,
      @NonNull LinearLayoutCompat llMinutes, @NonNull LinearLayoutCompat llSeconds,
      @NonNull LinearLayoutCompat timerOnVeiledState, @NonNull TextView tvDaysLeftNumber,
      @NonNull TextView tvDaysRightNumber, @NonNull TextView tvDaysTitle,
      @NonNull TextView tvDaysTitle1, @NonNull TextView tvHomeDiscountCounterDaysLeftNumber,
      @NonNull TextView tvHomeDiscountCounterDaysRightNumber,
      @NonNull TextView tvHomeDiscountCounterHoursLeftNumber,
      @NonNull TextView tvHomeDiscountCounterHoursRightNumber,
      @NonNull TextView tvHomeDiscountCounterMinutesLeftNumber,
      @NonNull TextView tvHomeDiscountCounterMinutesRightNumber,
      @NonNull TextView tvHomeDiscountCounterSecondsLeftNumber,
      @NonNull TextView tvHomeDiscountCounterSecondsRightNumber, @NonNull TextView tvHours,
      @NonNull TextView tvHoursLeftNumber, @NonNull TextView tvHoursRightNumber,
      @NonNull TextView tvHoursTitle, @NonNull TextView tvMinutes,
      @NonNull TextView tvMinutesLeftNumber, @NonNull TextView tvMinutesRightNumber,
      @NonNull TextView tvMinutesTitle, @NonNull TextView tvSeconds,
      @NonNull TextView tvSecondsLeftNumber, @NonNull TextView tvSecondsRightNumber,
      @NonNull TextView tvSecondsTitle,
      @NonNull MaterialTextView txtDiscoverMainCardDescDiscount,
      @NonNull MaterialTextView txtDiscoverMainCardDescDiscountUnveiled,
      @NonNull MaterialTextView txtDiscoverMainCardTitleDiscount,
      @NonNull MaterialTextView txtDiscoverMainCardTitleDiscountUnveiled) {
    this.rootView = rootView;
    // Each parameter goes to the field of the same name; because many parameters share the type
    // TextView, a swapped pair here would still compile and would quietly bind the wrong views.
    this.btnDiscoverMainCardDiscount = btnDiscoverMainCardDiscount;
    this.cvHomeDiscountNotUnveiled = cvHomeDiscountNotUnveiled;
    this.cvHomeDiscountUnveiled = cvHomeDiscountUnveiled;
    this.discountVoucherTimer = discountVoucherTimer;
    this.ivHomeDiscountCardWave = ivHomeDiscountCardWave;
    this.linearDays = linearDays;
    this.linearHours = linearHours;
    this.linearMinutes = linearMinutes;
    this.linearSeconds = linearSeconds;
    this.llDays = llDays;
    this.llHours = llHours;
    this.llMinutes = llMinutes;
    this.llSeconds = llSeconds;
    this.timerOnVeiledState = timerOnVeiledState;
    this.tvDaysLeftNumber = tvDaysLeftNumber;
    this.tvDaysRightNumber = tvDaysRightNumber;
    this.tvDaysTitle = tvDaysTitle;
    this.tvDaysTitle1 = tvDaysTitle1;
    this.tvHomeDiscountCounterDaysLeftNumber = tvHomeDiscountCounterDaysLeftNumber;
    this.tvHomeDiscountCounterDaysRightNumber = tvHomeDiscountCounterDaysRightNumber;
    this.tvHomeDiscountCounterHoursLeftNumber = tvHomeDiscountCounterHoursLeftNumber;
    this.tvHomeDiscountCounterHoursRightNumber = tvHomeDiscountCounterHoursRightNumber;
    this.tvHomeDiscountCounterMinutesLeftNumber = tvHomeDiscountCounterMinutesLeftNumber;
    this.tvHomeDiscountCounterMinutesRightNumber = tvHomeDiscountCounterMinutesRightNumber;
    this.tvHomeDiscountCounterSecondsLeftNumber = tvHomeDiscountCounterSecondsLeftNumber;
    this.tvHomeDiscountCounterSecondsRightNumber = tvHomeDiscountCounterSecondsRightNumber;
    this.tvHours = tvHours;
    this.tvHoursLeftNumber = tvHoursLeftNumber;
    this.tvHoursRightNumber = tvHoursRightNumber;
    this.tvHoursTitle = tvHoursTitle;
    this.tvMinutes = tvMinutes;
    this.tvMinutesLeftNumber = tvMinutesLeftNumber;
    this.tvMinutesRightNumber = tvMinutesRightNumber;
    this.tvMinutesTitle = tvMinutesTitle;
    this.tvSeconds = tvSeconds;
    this.tvSecondsLeftNumber = tvSecondsLeftNumber;
    this.tvSecondsRightNumber = tvSecondsRightNumber;
    this.tvSecondsTitle = tvSecondsTitle;
    this.txtDiscoverMainCardDescDiscount = txtDiscoverMainCardDescDiscount;
    this.txtDiscoverMainCardDescDiscountUnveiled = txtDiscoverMainCardDescDiscountUnveiled;
    this.txtDiscoverMainCardTitleDiscount = txtDiscoverMainCardTitleDiscount;
    this.txtDiscoverMainCardTitleDiscountUnveiled = txtDiscoverMainCardTitleDiscountUnveiled;
  }

  /**
   * Satisfies ViewBinding with the narrower ConstraintLayout return type, so callers need no cast;
   * it returns the object bind received, not a new view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout params are not built from
   * any parent, and the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static RowHomeDiscountCardNotUnveiledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHomeDiscountCardNotUnveiledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can build layout params for the root from it, and always
    // passes false so the inflater never attaches by itself; attaching is done by the check below
    // instead.
    View root = inflater.inflate(R.layout.row_home_discount_card_not_unveiled, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException;
    // with false, a null parent is accepted and the root stays detached.
    if (attachToParent) {
      parent.addView(root);
    }
    // If the layout lacks a required id, bind throws here, and when attachToParent was true the
    // root has already been added to parent by then.
    return bind(root);
  }

  /**
   * Works on any view, not only one from inflate, such as a root inflated elsewhere, as long as it
   * contains each id looked up below.
   */
  @SuppressWarnings("ResourceType")
  @NonNull
  public static RowHomeDiscountCardNotUnveiledBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id left in "id" for the error below.
    int id;
    // Each successful lookup falls through to the next, and the only normal exit is the return at
    // the end, so reaching the code after this block means a break fired.
    missingId: {
      // Lookups run in this fixed order, so when several ids are missing only the first one in
      // this order is named in the exception; reordering these steps changes which id gets
      // reported.
      id = R.id.btn_discover_main_card_discount;
      // findChildViewById is generic in its return type, so the declared type of the variable is
      // the class the found view is cast to; a view with this id but of another class fails here
      // with ClassCastException rather than with the missing-view error.
      MaterialButton btnDiscoverMainCardDiscount = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscoverMainCardDiscount == null) {
        break missingId;
      }

      id = R.id.cv_home_discount_not_unveiled;
      MaterialCardView cvHomeDiscountNotUnveiled = ViewBindings.findChildViewById(rootView, id);
      if (cvHomeDiscountNotUnveiled == null) {
        break missingId;
      }

      id = R.id.cv_home_discount_unveiled;
      MaterialCardView cvHomeDiscountUnveiled = ViewBindings.findChildViewById(rootView, id);
      if (cvHomeDiscountUnveiled == null) {
        break missingId;
      }

      id = R.id.discount_voucher_timer;
      LinearLayoutCompat discountVoucherTimer = ViewBindings.findChildViewById(rootView, id);
      if (discountVoucherTimer == null) {
        break missingId;
      }

      id = R.id.iv_home_discount_card_wave;
      AppCompatImageView ivHomeDiscountCardWave = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeDiscountCardWave == null) {
        break missingId;
      }

      id = R.id.linearDays;
      LinearLayoutCompat linearDays = ViewBindings.findChildViewById(rootView, id);
      if (linearDays == null) {
        break missingId;
      }

      id = R.id.linearHours;
      LinearLayoutCompat linearHours = ViewBindings.findChildViewById(rootView, id);
      if (linearHours == null) {
        break missingId;
      }

      id = R.id.linearMinutes;
      LinearLayoutCompat linearMinutes = ViewBindings.findChildViewById(rootView, id);
      if (linearMinutes == null) {
        break missingId;
      }

      id = R.id.linearSeconds;
      LinearLayoutCompat linearSeconds = ViewBindings.findChildViewById(rootView, id);
      if (linearSeconds == null) {
        break missingId;
      }

      id = R.id.ll_days;
      LinearLayoutCompat llDays = ViewBindings.findChildViewById(rootView, id);
      if (llDays == null) {
        break missingId;
      }

      id = R.id.ll_hours;
      LinearLayoutCompat llHours = ViewBindings.findChildViewById(rootView, id);
      if (llHours == null) {
        break missingId;
      }

      id = R.id.ll_minutes;
      LinearLayoutCompat llMinutes = ViewBindings.findChildViewById(rootView, id);
      if (llMinutes == null) {
        break missingId;
      }

      id = R.id.ll_seconds;
      LinearLayoutCompat llSeconds = ViewBindings.findChildViewById(rootView, id);
      if (llSeconds == null) {
        break missingId;
      }

      id = R.id.timerOnVeiledState;
      LinearLayoutCompat timerOnVeiledState = ViewBindings.findChildViewById(rootView, id);
      if (timerOnVeiledState == null) {
        break missingId;
      }

      id = R.id.tvDaysLeftNumber;
      TextView tvDaysLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLeftNumber == null) {
        break missingId;
      }

      id = R.id.tvDaysRightNumber;
      TextView tvDaysRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysRightNumber == null) {
        break missingId;
      }

      id = R.id.tvDaysTitle;
      TextView tvDaysTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysTitle == null) {
        break missingId;
      }

      id = R.id.tv_days_title;
      TextView tvDaysTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_days_left_number;
      TextView tvHomeDiscountCounterDaysLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterDaysLeftNumber == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_days_right_number;
      TextView tvHomeDiscountCounterDaysRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterDaysRightNumber == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_hours_left_number;
      TextView tvHomeDiscountCounterHoursLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterHoursLeftNumber == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_hours_right_number;
      TextView tvHomeDiscountCounterHoursRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterHoursRightNumber == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_minutes_left_number;
      TextView tvHomeDiscountCounterMinutesLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterMinutesLeftNumber == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_minutes_right_number;
      TextView tvHomeDiscountCounterMinutesRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterMinutesRightNumber == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_seconds_left_number;
      TextView tvHomeDiscountCounterSecondsLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterSecondsLeftNumber == null) {
        break missingId;
      }

      id = R.id.tv_home_discount_counter_seconds_right_number;
      TextView tvHomeDiscountCounterSecondsRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeDiscountCounterSecondsRightNumber == null) {
        break missingId;
      }

      id = R.id.tvHours;
      TextView tvHours = ViewBindings.findChildViewById(rootView, id);
      if (tvHours == null) {
        break missingId;
      }

      id = R.id.tvHoursLeftNumber;
      TextView tvHoursLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHoursLeftNumber == null) {
        break missingId;
      }

      id = R.id.tvHoursRightNumber;
      TextView tvHoursRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvHoursRightNumber == null) {
        break missingId;
      }

      id = R.id.tv_hours_title;
      TextView tvHoursTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHoursTitle == null) {
        break missingId;
      }

      id = R.id.tvMinutes;
      TextView tvMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutes == null) {
        break missingId;
      }

      id = R.id.tvMinutesLeftNumber;
      TextView tvMinutesLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutesLeftNumber == null) {
        break missingId;
      }

      id = R.id.tvMinutesRightNumber;
      TextView tvMinutesRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutesRightNumber == null) {
        break missingId;
      }

      id = R.id.tv_minutes_title;
      TextView tvMinutesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutesTitle == null) {
        break missingId;
      }

      id = R.id.tvSeconds;
      TextView tvSeconds = ViewBindings.findChildViewById(rootView, id);
      if (tvSeconds == null) {
        break missingId;
      }

      id = R.id.tvSecondsLeftNumber;
      TextView tvSecondsLeftNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondsLeftNumber == null) {
        break missingId;
      }

      id = R.id.tvSecondsRightNumber;
      TextView tvSecondsRightNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondsRightNumber == null) {
        break missingId;
      }

      id = R.id.tv_seconds_title;
      TextView tvSecondsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondsTitle == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc_discount;
      MaterialTextView txtDiscoverMainCardDescDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescDiscount == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc_discount_unveiled;
      MaterialTextView txtDiscoverMainCardDescDiscountUnveiled = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescDiscountUnveiled == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title_discount;
      MaterialTextView txtDiscoverMainCardTitleDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitleDiscount == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title_discount_unveiled;
      MaterialTextView txtDiscoverMainCardTitleDiscountUnveiled = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitleDiscountUnveiled == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view; the ConstraintLayout cast is the one
      // check here that is not a null test, and the arguments must follow the constructor's
      // parameter order exactly.
      return new RowHomeDiscountCardNotUnveiledBinding((ConstraintLayout) rootView,
          btnDiscoverMainCardDiscount, cvHomeDiscountNotUnveiled, cvHomeDiscountUnveiled,
          discountVoucherTimer, ivHomeDiscountCardWave, linearDays, linearHours, linearMinutes,
          linearSeconds, llDays, llHours, llMinutes, llSeconds, timerOnVeiledState,
          tvDaysLeftNumber, tvDaysRightNumber, tvDaysTitle, tvDaysTitle1,
          tvHomeDiscountCounterDaysLeftNumber, tvHomeDiscountCounterDaysRightNumber,
          tvHomeDiscountCounterHoursLeftNumber, tvHomeDiscountCounterHoursRightNumber,
          tvHomeDiscountCounterMinutesLeftNumber, tvHomeDiscountCounterMinutesRightNumber,
          tvHomeDiscountCounterSecondsLeftNumber, tvHomeDiscountCounterSecondsRightNumber, tvHours,
          tvHoursLeftNumber, tvHoursRightNumber, tvHoursTitle, tvMinutes, tvMinutesLeftNumber,
          tvMinutesRightNumber, tvMinutesTitle, tvSeconds, tvSecondsLeftNumber,
          tvSecondsRightNumber, tvSecondsTitle, txtDiscoverMainCardDescDiscount,
          txtDiscoverMainCardDescDiscountUnveiled, txtDiscoverMainCardTitleDiscount,
          txtDiscoverMainCardTitleDiscountUnveiled);
    }
    // Turns the numeric id into its full resource name of the form package:type/entry, so the
    // message names the missing view rather than a bare number; this line runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so inflate and bind declare no throws clause; nothing in
    // this class catches it, and it reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
