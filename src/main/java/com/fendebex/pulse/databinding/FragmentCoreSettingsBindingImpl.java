/*
 * Binds the core settings layout, which has fourteen views and no variables. The public
 * constructor has mapBindings collect the root and thirteen id-tagged views into an array, and the
 * private constructor passes those slots on to the base class fields. With no expressions and no
 * observed fields, a bind pass only clears the dirty flag, and hasPendingBindings reports work
 * until that pass has run.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class FragmentCoreSettingsBindingImpl extends FragmentCoreSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts as all ones so the binding counts as pending during construction; invalidateAll then
     * narrows it to 0x1, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    static {
        sIncludes = null;
        // Each view id maps to its slot in the array that mapBindings fills. Slot 0 is the root,
        // so ids at slots 1 to 13 give the 14 slots requested below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerView, 1);
        sViewsWithIds.put(R.id.clTop, 2);
        sViewsWithIds.put(R.id.flImage, 3);
        sViewsWithIds.put(R.id.ivDeviceImage, 4);
        sViewsWithIds.put(R.id.tvDeviceName, 5);
        sViewsWithIds.put(R.id.tvDeviceVersion, 6);
        sViewsWithIds.put(R.id.tvDeviceType, 7);
        sViewsWithIds.put(R.id.svDeviceStatus, 8);
        sViewsWithIds.put(R.id.indicatorView, 9);
        sViewsWithIds.put(R.id.tvBatteryStatus, 10);
        sViewsWithIds.put(R.id.vTemp, 11);
        sViewsWithIds.put(R.id.recyclerView, 12);
        sViewsWithIds.put(R.id.pbProgress, 13);
    }

    public FragmentCoreSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 14 must be one more than the highest slot listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private FragmentCoreSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero means no observed fields. The casts follow the base constructor's parameter
        // order rather than slot numbers, so slot 2 comes first and slot 1 third.
        super(bindingComponent, root, 0

                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
                , (android.widget.FrameLayout) bindings[3]
                , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
                , (com.wang.avi.AVLoadingIndicatorView) bindings[9]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ProgressBar) bindings[13]
                , (androidx.recyclerview.widget.RecyclerView) bindings[12]
                , (com.fendebex.pulse.ui.common.views.SbDeviceStatusView) bindings[8]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[6]
                , (android.view.View) bindings[11]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first bind pass; hasPendingBindings returns true until that pass runs.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is reported as set and the value is dropped, since no view reads a variable.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to write to the views, a pass only clears the flags under the same lock
            // that invalidateAll uses.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
