/*
 * Declares the binding for the count-in settings layout: it holds the twelve views callers use
 * directly plus the bindable CountInViewModel, and offers static inflate and bind helpers. The
 * helpers without a component fetch the default one from DataBindingUtil and forward to the
 * deprecated overloads. Those overloads go through ViewDataBinding.inflateInternal or bind with
 * R.layout.fragment_countinsettings. The concrete subclass pushes model values into the views and
 * implements setVModel.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;
import com.fendebex.pulse.ui.settings.app.countin.CountInViewModel;

public abstract class FragmentCountinsettingsBinding extends ViewDataBinding {
    // views
    @NonNull
    public final HeaderView headerView;
    @NonNull
    public final AppCompatTextView itemLabel;
    @NonNull
    public final ImageView ivDisable;
    @NonNull
    public final LinearLayout llMain;
    @NonNull
    public final TealSwitchCompat swMain;
    @NonNull
    public final SwitchCompat swMuteVoice;
    /**
     * The three radio buttons stand for one, two and three bars. The subclass sets their checked
     * state from the model's bar statuses and turns their clicks into swBarClicked with 1, 2 or 3.
     */
    @NonNull
    public final AppCompatRadioButton swOneBar;
    @NonNull
    public final AppCompatRadioButton swThreeBars;
    @NonNull
    public final AppCompatRadioButton swTwoBars;
    @NonNull
    public final TextView tvAccentHighlighter;
    @NonNull
    public final TextView tvHelpText;
    @NonNull
    public final View viewShadow;
    // variables
    @Bindable
    protected CountInViewModel mVModel;

    /**
     * _localFieldCount is the number of observable values the subclass tracks; the view arguments
     * arrive already cast from the mapped slots, in this parameter order.
     */
    protected FragmentCountinsettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , HeaderView headerView
            , AppCompatTextView itemLabel
            , ImageView ivDisable
            , LinearLayout llMain
            , TealSwitchCompat swMain
            , SwitchCompat swMuteVoice
            , AppCompatRadioButton swOneBar
            , AppCompatRadioButton swThreeBars
            , AppCompatRadioButton swTwoBars
            , TextView tvAccentHighlighter
            , TextView tvHelpText
            , View viewShadow
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerView = headerView;
        this.itemLabel = itemLabel;
        this.ivDisable = ivDisable;
        this.llMain = llMain;
        this.swMain = swMain;
        this.swMuteVoice = swMuteVoice;
        this.swOneBar = swOneBar;
        this.swThreeBars = swThreeBars;
        this.swTwoBars = swTwoBars;
        this.tvAccentHighlighter = tvAccentHighlighter;
        this.tvHelpText = tvHelpText;
        this.viewShadow = viewShadow;
    }

    /**
     * attachToRoot decides whether the inflated layout is added to root. The result is cast to
     * this type, which holds only if fragment_countinsettings maps to this binding.
     */
    @Deprecated
    @NonNull
    public static FragmentCountinsettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentCountinsettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_countinsettings, root, attachToRoot, component);
    }

    /**
     * Binds an already inflated view using the default component.
     */
    @NonNull
    public static FragmentCountinsettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCountinsettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes no parent, so the root view comes back detached and the caller must attach it.
     */
    @NonNull
    public static FragmentCountinsettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentCountinsettingsBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated fragment_countinsettings layout for the cast to
        // this type to hold.
        return (FragmentCountinsettingsBinding) bind(component, view, R.layout.fragment_countinsettings);
    }

    @Deprecated
    @NonNull
    public static FragmentCountinsettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FragmentCountinsettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_countinsettings, null, false, component);
    }

    /**
     * Returns null until setVModel has been given a model.
     */
    @Nullable
    public CountInViewModel getVModel() {
        return mVModel;
    }

    /**
     * The subclass stores the model, marks it dirty and requests a rebind, so the views change on
     * the next pass rather than at once.
     */
    public abstract void setVModel(@Nullable CountInViewModel vModel);
}
