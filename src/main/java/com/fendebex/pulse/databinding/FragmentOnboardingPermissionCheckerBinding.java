/*
 * Exposes three parts of the fragment_onboarding_permission_checker layout as final fields: a
 * nested dialog binding, the header, and the bottom text. It also provides inflate and bind
 * factories. Every overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * this layout id, using DataBindingUtil's default component when none is given.
 * FragmentOnboardingPermissionCheckerBindingImpl supplies the views to the protected constructor.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentOnboardingPermissionCheckerBinding extends ViewDataBinding {
    /**
     * Nested binding for the dialog view. It carries no nullness annotation, but the subclass
     * passes null when that view is absent, so callers should check it.
     */
    public final LayoutAlertDialogWithIconTitleButtonFirstColorBinding dialogOnboarding;

    @NonNull
    public final HeaderView header;

    @NonNull
    public final AppCompatTextView tvOnboardingTextOnBottom;

    /**
     * Stores the given parts without checks. The subclass passes 0 as the local field count.
     */
    protected FragmentOnboardingPermissionCheckerBinding(Object _bindingComponent, View _root,
            int _localFieldCount,
            LayoutAlertDialogWithIconTitleButtonFirstColorBinding dialogOnboarding,
            HeaderView header, AppCompatTextView tvOnboardingTextOnBottom) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogOnboarding = dialogOnboarding;
        this.header = header;
        this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
    }

    /**
     * With attachToRoot true the layout is added to root. With false, root only supplies layout
     * parameters.
     */
    @NonNull
    public static FragmentOnboardingPermissionCheckerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingPermissionCheckerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentOnboardingPermissionCheckerBinding>inflateInternal(inflater, R.layout.fragment_onboarding_permission_checker, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the result is never attached.
     */
    @NonNull
    public static FragmentOnboardingPermissionCheckerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentOnboardingPermissionCheckerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentOnboardingPermissionCheckerBinding>inflateInternal(inflater, R.layout.fragment_onboarding_permission_checker, null, false, component);
    }

    /**
     * Binds a tree already inflated from this layout, using the default component.
     */
    public static FragmentOnboardingPermissionCheckerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOnboardingPermissionCheckerBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the base-typed result of ViewDataBinding.bind, which uses the layout id to pick
        // the binding to create.
        return (FragmentOnboardingPermissionCheckerBinding)bind(component, view, R.layout.fragment_onboarding_permission_checker);
    }
}
