/*
 * Connects a step-counter onboarding screen layout to its binding. The layout has 21 views with
 * ids and no variables or observed fields. A static table gives each view id a slot in the array
 * that mapBindings fills, with slot 0 holding the root ConstraintLayout. The private constructor
 * casts each slot into the base class fields and then calls invalidateAll. mDirtyFlags is the only
 * mutable state: invalidateAll sets it to 1 and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is non-zero.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class FragmentStepCounterOnboardingBindingImpl extends FragmentStepCounterOnboardingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put pairs a view id with a slot index from 1 to 21. Slot 0 is left for the root,
        // which is why mapBindings below is given a size of 22.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.tvStepCounterTitle, 2);
        sViewsWithIds.put(R.id.tvStepCounterSubtitle, 3);
        sViewsWithIds.put(R.id.cl1, 4);
        sViewsWithIds.put(R.id.tvTitle, 5);
        sViewsWithIds.put(R.id.swStatus, 6);
        sViewsWithIds.put(R.id.line1, 7);
        sViewsWithIds.put(R.id.clAlert, 8);
        sViewsWithIds.put(R.id.ivAlertIcon, 9);
        sViewsWithIds.put(R.id.tvAlertTitle, 10);
        sViewsWithIds.put(R.id.tvAlertSubTitle, 11);
        sViewsWithIds.put(R.id.btn_dialog_confirm, 12);
        sViewsWithIds.put(R.id.clHealthConnectSync, 13);
        sViewsWithIds.put(R.id.tvTitle2, 14);
        sViewsWithIds.put(R.id.swStatus2, 15);
        sViewsWithIds.put(R.id.tvDescription2, 16);
        sViewsWithIds.put(R.id.line2, 17);
        sViewsWithIds.put(R.id.icHealth, 18);
        sViewsWithIds.put(R.id.vStepCounterGradient, 19);
        sViewsWithIds.put(R.id.btnStepCounterOnboarding, 20);
        sViewsWithIds.put(R.id.tvStepCounterOnboarding, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentStepCounterOnboardingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and places each view whose id is in
        // sViewsWithIds at its slot, so bindings[12] holds the btn_dialog_confirm view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentStepCounterOnboardingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class there are no observed local fields. The casts must match the
        // base constructor's parameter order, not the slot order. If a slot index in sViewsWithIds
        // changes, the matching cast here must change with it.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[9]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[17]
            , (com.fendebex.pulse.ui.common.views.TealSwitchCompat) bindings[6]
            , (com.fendebex.pulse.ui.common.views.TealSwitchCompat) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (android.view.View) bindings[19]
            );
        // Slot 0 is the root layout itself. Its tag is cleared after mapping, and setRootTag then
        // links this binding to root.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags holds this object's monitor.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction or invalidateAll until executeBindings resets the flag
            // to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so this returns true for any id and ignores the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base is given zero local fields, so no change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions need evaluating, so a pass only clears the dirty flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
