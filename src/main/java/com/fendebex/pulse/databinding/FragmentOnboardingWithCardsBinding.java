/*
 * Abstract holder for the onboarding screen with cards. The screen shows an image and a video, and
 * it includes a cards layout. A subclass fills the public final view fields once, in its
 * constructor. Static inflate builds the layout through the library's inflateInternal, and static
 * bind attaches to a view that is already inflated. The overloads without a component fall back to
 * DataBindingUtil's default component.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Holds every view in fragment_onboarding_with_cards that has an id. A subclass supplies them
 * from the mapped views.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentOnboardingWithCardsBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button btnOnboardingNextStep;
    public final com.fendebex.pulse.databinding.LayoutOnboardingCardsBinding cardOnboarding;
    @NonNull
    public final com.fendebex.pulse.ui.common.views.HeaderView header;
    @NonNull
    public final android.widget.ImageView ivOnboardingSwitch;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle;
    @NonNull
    public final android.widget.VideoView videoOnboardingSwitch;

    /**
     * The argument order is alphabetical by field name, so a subclass must pass views in this
     * order and not in slot order. The three text views share a type, so a mix-up would not be
     * caught by the compiler.
     */
    protected FragmentOnboardingWithCardsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOnboardingNextStep
        , com.fendebex.pulse.databinding.LayoutOnboardingCardsBinding cardOnboarding
        , com.fendebex.pulse.ui.common.views.HeaderView header
        , android.widget.ImageView ivOnboardingSwitch
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle
        , android.widget.VideoView videoOnboardingSwitch
    ) {
        // The base class uses _localFieldCount to size its observer slots.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOnboardingNextStep = btnOnboardingNextStep;
        this.cardOnboarding = cardOnboarding;
        this.header = header;
        this.ivOnboardingSwitch = ivOnboardingSwitch;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
        this.videoOnboardingSwitch = videoOnboardingSwitch;
    }

    /**
     * Shortcut to the four-argument form with the default component.
     */
    @NonNull
    public static FragmentOnboardingWithCardsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithCardsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The library inflates the resource, builds the matching binding, and attaches the view to
        // root only when attachToRoot is true.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithCardsBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_cards, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentOnboardingWithCardsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingWithCardsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates the view detached; no parent's layout params are applied.
        return androidx.databinding.ViewDataBinding.<FragmentOnboardingWithCardsBinding>inflateInternal(inflater, R.layout.fragment_onboarding_with_cards, null, false, bindingComponent);
    }

    public static FragmentOnboardingWithCardsBinding bind(@NonNull View view) {
        // Uses the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOnboardingWithCardsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast assumes the view was inflated from this layout, so the library's result has
        // this type.
        return (FragmentOnboardingWithCardsBinding)bind(bindingComponent, view, R.layout.fragment_onboarding_with_cards);
    }
}
