/*
 * Exposes the views of the fragment_onboarding_device_connection layout as typed final fields and
 * provides static factories that inflate or bind that layout. Every inflate overload ends in
 * ViewDataBinding.inflateInternal, and every bind overload ends in ViewDataBinding.bind, each with
 * this one layout id. When the caller passes no component, DataBindingUtil's default component is
 * used. FragmentOnboardingDeviceConnectionBindingImpl looks up each view and hands it to the
 * protected constructor, which only stores it. Callers then reach views such as refreshButton or
 * recyclerView through the fields rather than searching the tree themselves.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentOnboardingDeviceConnectionBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout bottomLayout;

    @NonNull
    public final AppCompatTextView btnEmailCustomer;

    @NonNull
    public final AppCompatTextView btnEmailCustomerFromSettings;

    @NonNull
    public final AppCompatTextView btnWatchVideo;

    @NonNull
    public final AppCompatTextView btnWatchVideoFromSettingsForCoreAndCoreTwo;

    @NonNull
    public final AppCompatTextView btnWatchVideoFromSettingsForPulse;

    @NonNull
    public final ConstraintLayout clLoading;

    @NonNull
    public final ProgressBar deviceProgressBar;

    @NonNull
    public final HeaderView header;

    /**
     * This is the only nullable view field, and it holds a nested
     * LayoutAlertDialogWithIconTitleButtonBinding rather than a view. It stays null whenever the
     * constructor receives null, which the subclass passes when that view is absent from the
     * inflated tree, so callers must check it before use.
     */
    @Nullable
    public final LayoutAlertDialogWithIconTitleButtonBinding layoutBatteryAlert;

    @NonNull
    public final LinearLayoutCompat llOnboardingConnectionFailed;

    @NonNull
    public final LinearLayoutCompat llOnboardingConnectionFailedWhenFromSettings;

    @NonNull
    public final TextView progressTextView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageButton refreshButton;

    @NonNull
    public final AppCompatTextView tvOnboardingSubtitle;

    @NonNull
    public final AppCompatTextView tvOnboardingTextOnBottom;

    @NonNull
    public final AppCompatTextView tvOnboardingTitle;

    /**
     * Stores each view exactly as given, without checks. _localFieldCount goes to ViewDataBinding
     * as the number of observable local fields the binding tracks, and the subclass passes zero.
     * The parameters follow the field order, not the order the views appear in the layout, so a
     * caller must match them by name.
     */
    protected FragmentOnboardingDeviceConnectionBinding(Object _bindingComponent, View _root,
            int _localFieldCount, RelativeLayout bottomLayout, AppCompatTextView btnEmailCustomer,
            AppCompatTextView btnEmailCustomerFromSettings, AppCompatTextView btnWatchVideo,
            AppCompatTextView btnWatchVideoFromSettingsForCoreAndCoreTwo,
            AppCompatTextView btnWatchVideoFromSettingsForPulse, ConstraintLayout clLoading,
            ProgressBar deviceProgressBar, HeaderView header,
            LayoutAlertDialogWithIconTitleButtonBinding layoutBatteryAlert,
            LinearLayoutCompat llOnboardingConnectionFailed,
            LinearLayoutCompat llOnboardingConnectionFailedWhenFromSettings,
            TextView progressTextView, RecyclerView recyclerView, ImageButton refreshButton,
            AppCompatTextView tvOnboardingSubtitle, AppCompatTextView tvOnboardingTextOnBottom,
            AppCompatTextView tvOnboardingTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomLayout = bottomLayout;
        this.btnEmailCustomer = btnEmailCustomer;
        this.btnEmailCustomerFromSettings = btnEmailCustomerFromSettings;
        this.btnWatchVideo = btnWatchVideo;
        this.btnWatchVideoFromSettingsForCoreAndCoreTwo = btnWatchVideoFromSettingsForCoreAndCoreTwo;
        this.btnWatchVideoFromSettingsForPulse = btnWatchVideoFromSettingsForPulse;
        this.clLoading = clLoading;
        this.deviceProgressBar = deviceProgressBar;
        this.header = header;
        this.layoutBatteryAlert = layoutBatteryAlert;
        this.llOnboardingConnectionFailed = llOnboardingConnectionFailed;
        this.llOnboardingConnectionFailedWhenFromSettings = llOnboardingConnectionFailedWhenFromSettings;
        this.progressTextView = progressTextView;
        this.recyclerView = recyclerView;
        this.refreshButton = refreshButton;
        this.tvOnboardingSubtitle = tvOnboardingSubtitle;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
        this.tvOnboardingTitle = tvOnboardingTitle;
    }

    /**
     * With attachToRoot true the inflated layout is added to root. With false, root only supplies
     * layout parameters, and the caller adds the view later.
     */
    @NonNull
    public static FragmentOnboardingDeviceConnectionBinding inflate(@NonNull
            LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This deprecated form takes the binding component as a plain Object and is where the
     * three-argument inflate ends up. A null component is allowed and passed straight to
     * inflateInternal.
     */
    @NonNull
    @Deprecated
    public static FragmentOnboardingDeviceConnectionBinding inflate(@NonNull
            LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentOnboardingDeviceConnectionBinding>inflateInternal(inflater, R.layout.fragment_onboarding_device_connection, root, attachToRoot, component);
    }

    /**
     * Passes a null parent and false, so the result is never attached and gets no layout
     * parameters from a parent.
     */
    @NonNull
    public static FragmentOnboardingDeviceConnectionBinding inflate(@NonNull
            LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingDeviceConnectionBinding inflate(@NonNull
            LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentOnboardingDeviceConnectionBinding>inflateInternal(inflater, R.layout.fragment_onboarding_device_connection, null, false, component);
    }

    /**
     * Binds a view tree that was already inflated from this layout, using the default component.
     */
    public static FragmentOnboardingDeviceConnectionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOnboardingDeviceConnectionBinding bind(@NonNull View view,
            @Nullable Object component) {
        // ViewDataBinding.bind returns the base type, so this cast narrows it. The layout id tells
        // the library which binding to create for the view.
        return (FragmentOnboardingDeviceConnectionBinding)bind(component, view, R.layout.fragment_onboarding_device_connection);
    }
}
