/*
 * Declares typed fields for the views in fragment_core_2_title_subtitle_video_vimeo, a header,
 * three text views, a button and one VideoView, on top of ViewDataBinding. The static inflate
 * overloads and bind overloads pass this layout's id to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind. Where callers give no component, DataBindingUtil.getDefaultComponent is
 * used. The final fields are filled only through the protected constructor, which a concrete
 * subclass calls after locating the views.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Holds every view in fragment_core_2_title_subtitle_video_vimeo that has an id. A subclass supplies them
 * from the mapped views.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentCore2TitleSubtitleVideoVimeoBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button btnOnboardingNextStep;
    @NonNull
    public final com.fendebex.pulse.ui.common.views.HeaderView header;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle;
    /**
     * Here videoOnboarding is a plain VideoView, while in fragment_core_2_title_subtitle_video a
     * field with the same name is an AlphaMovieView, so code shared between the two screens cannot
     * treat the field as one type.
     */
    @NonNull
    public final android.widget.VideoView videoOnboarding;

    /**
     * Takes six views in alphabetical field order, which a subclass must follow when it passes its
     * slots. _localFieldCount goes to ViewDataBinding unchanged.
     */
    protected FragmentCore2TitleSubtitleVideoVimeoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOnboardingNextStep
        , com.fendebex.pulse.ui.common.views.HeaderView header
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingSubtitle
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTextOnBottom
        , androidx.appcompat.widget.AppCompatTextView tvOnboardingTitle
        , android.widget.VideoView videoOnboarding
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOnboardingNextStep = btnOnboardingNextStep;
        this.header = header;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
        this.videoOnboarding = videoOnboarding;
    }

    @NonNull
    public static FragmentCore2TitleSubtitleVideoVimeoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the current default component through to the deprecated four-argument form, which
        // performs the inflation.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentCore2TitleSubtitleVideoVimeoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The inflater attaches the result to root only when attachToRoot is true and root is
        // non-null.
        return androidx.databinding.ViewDataBinding.<FragmentCore2TitleSubtitleVideoVimeoBinding>inflateInternal(inflater, R.layout.fragment_core_2_title_subtitle_video_vimeo, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentCore2TitleSubtitleVideoVimeoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, this takes the path that inflates with a null root and no
        // attaching.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentCore2TitleSubtitleVideoVimeoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // The root is inflated without a parent, so it has no parent layout params until added
        // somewhere.
        return androidx.databinding.ViewDataBinding.<FragmentCore2TitleSubtitleVideoVimeoBinding>inflateInternal(inflater, R.layout.fragment_core_2_title_subtitle_video_vimeo, null, false, bindingComponent);
    }

    public static FragmentCore2TitleSubtitleVideoVimeoBinding bind(@NonNull View view) {
        // Uses the default component, just as the parentless inflate overload does.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentCore2TitleSubtitleVideoVimeoBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id passed here determines which binding is returned; the cast expects the
        // view to come from fragment_core_2_title_subtitle_video_vimeo, so a view from another
        // layout will not give this type.
        return (FragmentCore2TitleSubtitleVideoVimeoBinding)bind(bindingComponent, view, R.layout.fragment_core_2_title_subtitle_video_vimeo);
    }
}
