/*
 * Declares typed view fields for fragment_core_2_title_subtitle_video, a screen with a header,
 * text views, buttons, a frame, a gradient view and three video players. The class extends
 * ViewDataBinding, and its static inflate and bind overloads hand this layout's id to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind. Overloads without a component fill in
 * DataBindingUtil.getDefaultComponent. A concrete subclass locates the views and passes them to
 * the protected constructor, which is the only place the final fields are set.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Holds every view in fragment_core_2_title_subtitle_video that has an id. A subclass supplies them
 * from the mapped views.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentCore2TitleSubtitleVideoBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button btnOnboardingNextStep;
    @NonNull
    public final android.widget.Button btnWaiting;
    @NonNull
    public final android.widget.FrameLayout frameShop;
    @NonNull
    public final com.fendebex.pulse.ui.common.views.HeaderView header;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvPulseTurnOff;
    @NonNull
    public final android.view.View vGradient;
    /**
     * Typed as AlphaMovieView, while the two players below are plain VideoView, so code that
     * drives all three has to use each one's own API.
     */
    @NonNull
    public final com.alphamovie.lib.AlphaMovieView videoOnboarding;
    @NonNull
    public final android.widget.VideoView videoOnboardingWithNoAlpha;
    /**
     * Both VideoView fields are separate views with separate ids, so starting or hiding one has no
     * effect on the other.
     */
    @NonNull
    public final android.widget.VideoView videoOnboardingWithNoAlphaNoMargin;

    /**
     * Receives twelve views in alphabetical field order, so the subclass has to supply them in
     * that order even though its slot numbers follow the layout. _localFieldCount is passed to
     * ViewDataBinding unchanged.
     */
    protected FragmentCore2TitleSubtitleVideoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOnboardingNextStep
        , android.widget.Button btnWaiting
        , android.widget.FrameLayout frameShop
        , com.fendebex.pulse.ui.common.views.HeaderView header
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle
        , androidx.appcompat.widget.AppCompatTextView tvPulseTurnOff
        , android.view.View vGradient
        , com.alphamovie.lib.AlphaMovieView videoOnboarding
        , android.widget.VideoView videoOnboardingWithNoAlpha
        , android.widget.VideoView videoOnboardingWithNoAlphaNoMargin
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOnboardingNextStep = btnOnboardingNextStep;
        this.btnWaiting = btnWaiting;
        this.frameShop = frameShop;
        this.header = header;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
        this.tvPulseTurnOff = tvPulseTurnOff;
        this.vGradient = vGradient;
        this.videoOnboarding = videoOnboarding;
        this.videoOnboardingWithNoAlpha = videoOnboardingWithNoAlpha;
        this.videoOnboardingWithNoAlphaNoMargin = videoOnboardingWithNoAlphaNoMargin;
    }

    @NonNull
    public static FragmentCore2TitleSubtitleVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component and forwards to the deprecated four-argument overload,
        // which does the inflating.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentCore2TitleSubtitleVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates by layout id and lets the inflater attach to root when attachToRoot is true.
        // With root null the inflater cannot attach, whatever the flag says.
        return androidx.databinding.ViewDataBinding.<FragmentCore2TitleSubtitleVideoBinding>inflateInternal(inflater, R.layout.fragment_core_2_title_subtitle_video, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentCore2TitleSubtitleVideoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, this routes to the overload that inflates with a null root and
        // does not attach.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentCore2TitleSubtitleVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is used here, so the root receives no parent layout params until it is added
        // somewhere.
        return androidx.databinding.ViewDataBinding.<FragmentCore2TitleSubtitleVideoBinding>inflateInternal(inflater, R.layout.fragment_core_2_title_subtitle_video, null, false, bindingComponent);
    }

    public static FragmentCore2TitleSubtitleVideoBinding bind(@NonNull View view) {
        // The same default component as the inflate overloads is used here.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentCore2TitleSubtitleVideoBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id passed here selects the binding class, and the cast expects the view to
        // come from fragment_core_2_title_subtitle_video; a view inflated from another layout will
        // not give this type.
        return (FragmentCore2TitleSubtitleVideoBinding)bind(bindingComponent, view, R.layout.fragment_core_2_title_subtitle_video);
    }
}
