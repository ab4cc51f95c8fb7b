/*
 * Typed holder for the views of the onboarding layout with a switch list, two images, a video view
 * and a gradient; a subclass supplies the views from the mapped tree. The inflate overloads create
 * R.layout.fragment_onboarding_with_switch, and the bind overloads attach to a view that already
 * exists. Overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads, which do the work through ViewDataBinding and cast the result to this type. The
 * concrete instance is created by the data binding library, not by calling a constructor here.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

@SuppressWarnings("unchecked")
public abstract class FragmentOnboardingWithSwitchBinding extends androidx.databinding.ViewDataBinding {

    /**
     * Each public view field is final, is set once in the constructor and is marked non-null.
     */
    @NonNull
    public final android.widget.Button btnOnboardingNextStep;
    @NonNull
    public final com.fendebex.pulse.ui.common.views.HeaderView header;
    @NonNull
    public final android.widget.ImageView ivOnboardingPlay;
    @NonNull
    public final android.widget.ImageView ivOnboardingSwitch;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvOnboardingSwitch;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle;
    @NonNull
    public final android.view.View vGradient;
    @NonNull
    public final android.widget.VideoView videoOnboardingSwitch;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks. The switch subclass
     * passes 0.
     */
    protected FragmentOnboardingWithSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOnboardingNextStep
        , com.fendebex.pulse.ui.common.views.HeaderView header
        , android.widget.ImageView ivOnboardingPlay
        , android.widget.ImageView ivOnboardingSwitch
        , androidx.recyclerview.widget.RecyclerView rvOnboardingSwitch
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle
        , android.view.View vGradient
        , android.widget.VideoView videoOnboardingSwitch
    ) {
        // The superclass constructor must run first, and then the fields are copied in the same
        // order as the parameters.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOnboardingNextStep = btnOnboardingNextStep;
        this.header = header;
        this.ivOnboardingPlay = ivOnboardingPlay;
        this.ivOnboardingSwitch = ivOnboardingSwitch;
        this.rvOnboardingSwitch = rvOnboardingSwitch;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
        this.vGradient = vGradient;
        this.videoOnboardingSwitch = videoOnboardingSwitch;
    }

    /**
     * When attachToRoot is true, the inflated layout is added to root. When it is false, root is
     * used only as the parent context for inflation.
     */
    @NonNull
    public static FragmentOnboardingWithSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the layout by its resource id and returns the binding the
        // library creates for it, typed by the explicit type argument.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithSwitchBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_switch, root, attachToRoot, bindingComponent);
    }

    /**
     * No parent is given, so the view is inflated detached, through the overload below with null
     * and false.
     */
    @NonNull
    public static FragmentOnboardingWithSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes null as the parent and false for attach, so the returned root is not added to any
        // view group.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithSwitchBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_switch, null, false, bindingComponent);
    }

    /**
     * The view must be the root of R.layout.fragment_onboarding_with_switch, because the library
     * looks up the binding by that layout id.
     */
    public static FragmentOnboardingWithSwitchBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOnboardingWithSwitchBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The library's bind returns a ViewDataBinding, so it is narrowed to this type.
        return (FragmentOnboardingWithSwitchBinding)bind(bindingComponent, view, R.layout.fragment_onboarding_with_switch);
    }
}
