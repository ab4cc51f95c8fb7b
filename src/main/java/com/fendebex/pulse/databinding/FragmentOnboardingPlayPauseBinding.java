/*
 * Exposes the header, title texts, and two buttons of the fragment_onboarding_play_pause layout as
 * final fields, with static factories to inflate or bind it. The three-argument and one-argument
 * inflate forms add DataBindingUtil's default component and call their deprecated counterparts,
 * which call ViewDataBinding.inflateInternal with this layout id. bind does the same through
 * ViewDataBinding.bind. FragmentOnboardingPlayPauseBindingImpl finds the seven views and passes
 * them to the protected constructor, which only stores them.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentOnboardingPlayPauseBinding extends ViewDataBinding {
    @NonNull
    public final Button btnWaiting;

    @NonNull
    public final HeaderView header;

    @NonNull
    public final Button nextButton;

    @NonNull
    public final AppCompatTextView tvOnboardingPulsePlayPauseSuccess;

    @NonNull
    public final AppCompatTextView tvOnboardingSubtitle;

    @NonNull
    public final AppCompatTextView tvOnboardingTextOnBottom;

    @NonNull
    public final AppCompatTextView tvOnboardingTitle;

    /**
     * Stores each view as given, without checks. The parameters are in alphabetical field order,
     * so btnWaiting comes first even though it is not first in the layout.
     */
    protected FragmentOnboardingPlayPauseBinding(Object _bindingComponent, View _root,
            int _localFieldCount, Button btnWaiting, HeaderView header, Button nextButton,
            AppCompatTextView tvOnboardingPulsePlayPauseSuccess,
            AppCompatTextView tvOnboardingSubtitle, AppCompatTextView tvOnboardingTextOnBottom,
            AppCompatTextView tvOnboardingTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnWaiting = btnWaiting;
        this.header = header;
        this.nextButton = nextButton;
        this.tvOnboardingPulsePlayPauseSuccess = tvOnboardingPulsePlayPauseSuccess;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
    }

    /**
     * With attachToRoot true the layout is added to root. With false, root only supplies layout
     * parameters.
     */
    @NonNull
    public static FragmentOnboardingPlayPauseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This deprecated form takes the component as a plain Object. It is where the three-argument
     * inflate ends up.
     */
    @NonNull
    @Deprecated
    public static FragmentOnboardingPlayPauseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentOnboardingPlayPauseBinding>inflateInternal(inflater, R.layout.fragment_onboarding_play_pause, root, attachToRoot, component);
    }

    /**
     * Inflates with a null parent and false, so the result is never attached.
     */
    @NonNull
    public static FragmentOnboardingPlayPauseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingPlayPauseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentOnboardingPlayPauseBinding>inflateInternal(inflater, R.layout.fragment_onboarding_play_pause, null, false, component);
    }

    /**
     * Binds a tree already inflated from this layout, using the default component.
     */
    public static FragmentOnboardingPlayPauseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOnboardingPlayPauseBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Narrows the base-typed result of ViewDataBinding.bind. The layout id selects which
        // binding is created.
        return (FragmentOnboardingPlayPauseBinding)bind(component, view, R.layout.fragment_onboarding_play_pause);
    }
}
