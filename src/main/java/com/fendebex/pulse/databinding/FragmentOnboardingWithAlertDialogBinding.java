/*
 * Abstract holder for the onboarding screen with an alert dialog. Each view with an id is a public
 * final field, set once by a subclass constructor. The inflate overloads pass the layout id to
 * inflateInternal, and bind maps a view that is already inflated. The overloads without a
 * component argument pass DataBindingUtil's default component, so every path ends in the library
 * calls, which create the concrete binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Holds every view in fragment_onboarding_with_alert_dialog that has an id. A subclass supplies them
 * from the mapped views.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentOnboardingWithAlertDialogBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button btnOnboardingNextStep;
    public final com.fendebex.pulse.databinding.LayoutAlertDialogWithIconTitleButtonFirstColorBinding dialogOnboarding;
    @NonNull
    public final com.fendebex.pulse.ui.common.views.HeaderView header;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvOnboardingSwitch;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle;

    /**
     * Parameters are ordered alphabetically by field name. Because several share the
     * AppCompatTextView type, a swapped argument in a subclass still compiles but fills the wrong
     * field.
     */
    protected FragmentOnboardingWithAlertDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOnboardingNextStep
        , com.fendebex.pulse.databinding.LayoutAlertDialogWithIconTitleButtonFirstColorBinding dialogOnboarding
        , com.fendebex.pulse.ui.common.views.HeaderView header
        , androidx.recyclerview.widget.RecyclerView rvOnboardingSwitch
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle
    ) {
        // _localFieldCount sizes the observer slots kept by the base class.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOnboardingNextStep = btnOnboardingNextStep;
        this.dialogOnboarding = dialogOnboarding;
        this.header = header;
        this.rvOnboardingSwitch = rvOnboardingSwitch;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
    }

    /**
     * Same as the four-argument form but with the default component.
     */
    @NonNull
    public static FragmentOnboardingWithAlertDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithAlertDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the layout resource and returns the binding the library builds
        // for it. When attachToRoot is false, root only supplies layout params.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithAlertDialogBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_alert_dialog, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentOnboardingWithAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithAlertDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes no parent, so the view is inflated detached and without parent layout params.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithAlertDialogBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_alert_dialog, null, false, bindingComponent);
    }

    public static FragmentOnboardingWithAlertDialogBinding bind(@NonNull View view) {
        // Uses the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOnboardingWithAlertDialogBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must come from this layout; the cast relies on the library returning this
        // layout's binding type for it.
        return (FragmentOnboardingWithAlertDialogBinding)bind(bindingComponent, view, R.layout.fragment_onboarding_with_alert_dialog);
    }
}
