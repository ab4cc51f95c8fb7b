/*
 * Declares the binding for the device alarm settings layout: it holds eight views, among them the
 * gradual and instant radio buttons and a RadioGroup. It provides static inflate and bind helpers
 * for R.layout.fragment_device_alarm_settings. It declares no bindable variables, so callers read
 * and set the views directly. The overloads without a component fetch the default one from
 * DataBindingUtil and forward to the deprecated ones that take a component.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentDeviceAlarmSettingsBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout cl1;
    @NonNull
    public final HeaderView headerView;
    @NonNull
    public final AppCompatRadioButton rbGradual;
    @NonNull
    public final AppCompatRadioButton rbInstant;
    @NonNull
    public final RadioGroup rgAlarm;
    @NonNull
    public final AppCompatTextView tvDescription;
    @NonNull
    public final AppCompatTextView tvDescription1;
    @NonNull
    public final View viewShadow;

    /**
     * The views arrive already cast from the mapped slots in this parameter order;
     * _localFieldCount goes straight to ViewDataBinding.
     */
    protected FragmentDeviceAlarmSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ConstraintLayout cl1
            , HeaderView headerView
            , AppCompatRadioButton rbGradual
            , AppCompatRadioButton rbInstant
            , RadioGroup rgAlarm
            , AppCompatTextView tvDescription
            , AppCompatTextView tvDescription1
            , View viewShadow
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cl1 = cl1;
        this.headerView = headerView;
        this.rbGradual = rbGradual;
        this.rbInstant = rbInstant;
        this.rgAlarm = rgAlarm;
        this.tvDescription = tvDescription;
        this.tvDescription1 = tvDescription1;
        this.viewShadow = viewShadow;
    }

    /**
     * Inflates through ViewDataBinding.inflateInternal. attachToRoot decides whether the new
     * layout is added to root, and the result is cast to this type.
     */
    @Deprecated
    @NonNull
    public static FragmentDeviceAlarmSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentDeviceAlarmSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_device_alarm_settings, root, attachToRoot, component);
    }

    /**
     * Binds an already inflated view using the default component.
     */
    @NonNull
    public static FragmentDeviceAlarmSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDeviceAlarmSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent, so the caller must attach the returned root view itself.
     */
    @NonNull
    public static FragmentDeviceAlarmSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDeviceAlarmSettingsBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view being the root of a fragment_device_alarm_settings layout.
        return (FragmentDeviceAlarmSettingsBinding) bind(component, view, R.layout.fragment_device_alarm_settings);
    }

    /**
     * Same as the four-argument inflate with a null parent and attachToRoot false.
     */
    @Deprecated
    @NonNull
    public static FragmentDeviceAlarmSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FragmentDeviceAlarmSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_device_alarm_settings, null, false, component);
    }
}
