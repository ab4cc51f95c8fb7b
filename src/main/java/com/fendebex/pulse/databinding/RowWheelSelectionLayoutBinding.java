/*
 * Declares the data-binding base for the row_wheel_selection_layout row. It holds final references
 * to five views of that layout and one bindable IconSettingsItem. Its static factories either
 * inflate the layout or attach to an existing root, always through ViewDataBinding. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent() on to the deprecated
 * overloads, which do the actual work. RowWheelSelectionLayoutBindingImpl supplies the setter and
 * the rebinding logic.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.settings.app.appicons.IconSettingsItem;

public abstract class RowWheelSelectionLayoutBinding extends ViewDataBinding {

    /**
     * Each view reference is assigned once by the constructor from the inflated tree, so it stays
     * tied to that one row instance.
     */
    public final FrameLayout flIcons;
    public final ImageView ivIcons;
    public final ImageView ivLocked;
    public final RadioButton rbWheel;
    public final TextView tvWheelTitle;

    /**
     * Null until a setter call stores an item; getIconSettingsItem returns whatever was last
     * stored, unchanged.
     */
    @Bindable
    protected IconSettingsItem mIconSettingsItem;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields to track; the Impl
     * subclass passes 0.
     */
    protected RowWheelSelectionLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout flIcons, ImageView ivIcons, ImageView ivLocked, RadioButton rbWheel, TextView tvWheelTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flIcons = flIcons;
        this.ivIcons = ivIcons;
        this.ivLocked = ivLocked;
        this.rbWheel = rbWheel;
        this.tvWheelTitle = tvWheelTitle;
    }

    /**
     * Subclasses decide how the item is stored and whether any view is refreshed from it.
     */
    public abstract void setIconSettingsItem(@Nullable IconSettingsItem iconSettingsItem);

    @Nullable
    public IconSettingsItem getIconSettingsItem() {
        return mIconSettingsItem;
    }

    @NonNull
    public static RowWheelSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This routine is obsolete.  Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     */
    @Deprecated
    @NonNull
    public static RowWheelSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<RowWheelSelectionLayoutBinding>inflateInternal(inflater, R.layout.row_wheel_selection_layout, root, attachToRoot, component);
    }

    @NonNull
    public static RowWheelSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This routine is obsolete.  Use {@link #inflate(LayoutInflater)}.
     */
    @Deprecated
    @NonNull
    public static RowWheelSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<RowWheelSelectionLayoutBinding>inflateInternal(inflater, R.layout.row_wheel_selection_layout, null, false, component);
    }

    /**
     * The view must be the root of row_wheel_selection_layout; the result of ViewDataBinding.bind
     * is cast to this type.
     */
    public static RowWheelSelectionLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This routine is obsolete.  Use {@link #bind(View)}.
     */
    @Deprecated
    public static RowWheelSelectionLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (RowWheelSelectionLayoutBinding)bind(component, view, R.layout.row_wheel_selection_layout);
    }
}
