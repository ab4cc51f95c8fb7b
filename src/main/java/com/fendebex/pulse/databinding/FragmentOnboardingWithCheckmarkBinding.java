/*
 * Abstract holder for the onboarding screen with a checkmark. Its fields hold a button, a header,
 * an image, a list, three text views and a gradient view. A subclass sets these public final
 * fields once, through the protected constructor. The static inflate and bind methods reach the
 * library's inflateInternal and bind with this layout's id, and the overloads that omit a
 * component use DataBindingUtil's default.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Holds every view in fragment_onboarding_with_checkmark that has an id. A subclass supplies them
 * from the mapped views.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentOnboardingWithCheckmarkBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button btnOnboardingNextStep;
    @NonNull
    public final com.fendebex.pulse.ui.common.views.HeaderView header;
    @NonNull
    public final android.widget.ImageView ivOnboardingCheckmark;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvOnboardingCheckmark;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle;
    /**
     * A plain View, since only its drawing matters and no widget type is needed.
     */
    @NonNull
    public final android.view.View vGradient;

    /**
     * Parameters are ordered alphabetically by field name. A subclass must match this order, and
     * swapping two AppCompatTextView arguments would still compile.
     */
    protected FragmentOnboardingWithCheckmarkBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOnboardingNextStep
        , com.fendebex.pulse.ui.common.views.HeaderView header
        , android.widget.ImageView ivOnboardingCheckmark
        , androidx.recyclerview.widget.RecyclerView rvOnboardingCheckmark
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle
        , android.view.View vGradient
    ) {
        // _localFieldCount tells the base class how many observed fields to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOnboardingNextStep = btnOnboardingNextStep;
        this.header = header;
        this.ivOnboardingCheckmark = ivOnboardingCheckmark;
        this.rvOnboardingCheckmark = rvOnboardingCheckmark;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
        this.vGradient = vGradient;
    }

    /**
     * Calls the four-argument form with the default component.
     */
    @NonNull
    public static FragmentOnboardingWithCheckmarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithCheckmarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the resource and returns its binding; root is the optional
        // parent and attachToRoot decides whether the view is added to it.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithCheckmarkBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_checkmark, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentOnboardingWithCheckmarkBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithCheckmarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Detached inflation with no parent, so no parent layout params are applied.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithCheckmarkBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_checkmark, null, false, bindingComponent);
    }

    public static FragmentOnboardingWithCheckmarkBinding bind(@NonNull View view) {
        // Uses the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOnboardingWithCheckmarkBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast depends on the view coming from this layout.
        return (FragmentOnboardingWithCheckmarkBinding)bind(bindingComponent, view, R.layout.fragment_onboarding_with_checkmark);
    }
}
