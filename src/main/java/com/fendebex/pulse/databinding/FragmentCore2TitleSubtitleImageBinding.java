/*
 * Declares typed view fields for fragment_core_2_title_subtitle_image on top of ViewDataBinding
 * and provides static inflate and bind entry points for that layout. Every entry point ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout's id. Where no binding
 * component is given, DataBindingUtil.getDefaultComponent is used. The fields are set only in the
 * protected constructor, which a concrete subclass calls with views it has already located, so the
 * class itself never searches the tree.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Holds every view in fragment_core_2_title_subtitle_image that has an id. A subclass supplies them
 * from the mapped views.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentCore2TitleSubtitleImageBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button btnOnboardingNextStep;
    @NonNull
    public final com.fendebex.pulse.ui.common.views.HeaderView header;
    @NonNull
    public final android.widget.ImageView ivOnboardingFinalImage;
    @NonNull
    public final android.widget.ImageView ivOnboardingPlaceholder;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle;

    /**
     * _localFieldCount is how many observable fields the subclass watches and goes straight to
     * ViewDataBinding. The view arguments follow alphabetical field order, not their order in the
     * layout, so a subclass must match this order exactly.
     */
    protected FragmentCore2TitleSubtitleImageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOnboardingNextStep
        , com.fendebex.pulse.ui.common.views.HeaderView header
        , android.widget.ImageView ivOnboardingFinalImage
        , android.widget.ImageView ivOnboardingPlaceholder
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOnboardingNextStep = btnOnboardingNextStep;
        this.header = header;
        this.ivOnboardingFinalImage = ivOnboardingFinalImage;
        this.ivOnboardingPlaceholder = ivOnboardingPlaceholder;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
    }

    @NonNull
    public static FragmentCore2TitleSubtitleImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses whatever component DataBindingUtil currently holds as default, so results depend on
        // any earlier setDefaultComponent call.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentCore2TitleSubtitleImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the layout by id and binds the result. Unlike the view-binding
        // classes, attachToRoot is handed to the inflater itself here rather than applied with
        // addView.
        return androidx.databinding.ViewDataBinding.<FragmentCore2TitleSubtitleImageBinding>inflateInternal(inflater, R.layout.fragment_core_2_title_subtitle_image, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentCore2TitleSubtitleImageBinding inflate(@NonNull LayoutInflater inflater) {
        // The single-argument form has no parent, so it routes to the overload that inflates with
        // a null root and no attaching.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentCore2TitleSubtitleImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null root and false, the inflated root view gets no layout params from a parent
        // until a caller adds it somewhere.
        return androidx.databinding.ViewDataBinding.<FragmentCore2TitleSubtitleImageBinding>inflateInternal(inflater, R.layout.fragment_core_2_title_subtitle_image, null, false, bindingComponent);
    }

    public static FragmentCore2TitleSubtitleImageBinding bind(@NonNull View view) {
        // Uses the default component, just as the inflate overloads without one do.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentCore2TitleSubtitleImageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // bind resolves the binding from the layout id given here, and the cast assumes the view
        // was inflated from this same layout.
        return (FragmentCore2TitleSubtitleImageBinding)bind(bindingComponent, view, R.layout.fragment_core_2_title_subtitle_image);
    }
}
