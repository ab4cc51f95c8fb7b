/*
 * Supplies the concrete binding for the notification settings layout. A static table maps each
 * view id to a slot index. The public constructor lets mapBindings walk the inflated tree into a
 * 30-slot array, and the private constructor casts each slot into the matching superclass field,
 * keeping slot 0 as the root ConstraintLayout. The layout binds no variables and observes no
 * fields, so the dirty-flag cycle only records that a rebind was requested: invalidateAll sets a
 * bit, requestRebind schedules executeBindings, and executeBindings clears the bit without
 * touching any view. Each access to mDirtyFlags in the methods happens inside synchronized(this).
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class FragmentSettingsNotificationsBindingImpl extends FragmentSettingsNotificationsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are indices into the bindings array; for example
        // R.id.swStatus lands in bindings[10], which becomes swStatus. Index 0 is left out because
        // it holds the root, read below as mboundView0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerView, 1);
        sViewsWithIds.put(R.id.view_shadow, 2);
        sViewsWithIds.put(R.id.dialogPermission, 3);
        sViewsWithIds.put(R.id.ivAction, 4);
        sViewsWithIds.put(R.id.tvAlertTitle, 5);
        sViewsWithIds.put(R.id.tvSubTitle, 6);
        sViewsWithIds.put(R.id.btn_dialog_confirm, 7);
        sViewsWithIds.put(R.id.cl1, 8);
        sViewsWithIds.put(R.id.tvTitle, 9);
        sViewsWithIds.put(R.id.swStatus, 10);
        sViewsWithIds.put(R.id.tvDescription, 11);
        sViewsWithIds.put(R.id.line1, 12);
        sViewsWithIds.put(R.id.clMain, 13);
        sViewsWithIds.put(R.id.clLightAlerts, 14);
        sViewsWithIds.put(R.id.tvLightTitle, 15);
        sViewsWithIds.put(R.id.swLightStatus, 16);
        sViewsWithIds.put(R.id.tvLightDescription, 17);
        sViewsWithIds.put(R.id.line2, 18);
        sViewsWithIds.put(R.id.clVibrationAlerts, 19);
        sViewsWithIds.put(R.id.tvVibrationTitle, 20);
        sViewsWithIds.put(R.id.swVibrationStatus, 21);
        sViewsWithIds.put(R.id.tvVibrationDescription, 22);
        sViewsWithIds.put(R.id.line3, 23);
        sViewsWithIds.put(R.id.clVibrationStrength, 24);
        sViewsWithIds.put(R.id.tvVibrationStrengthTitle, 25);
        sViewsWithIds.put(R.id.cl5, 26);
        sViewsWithIds.put(R.id.rgVibration, 27);
        sViewsWithIds.put(R.id.rbDefault, 28);
        sViewsWithIds.put(R.id.rbProminent, 29);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentSettingsNotificationsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 is the array size: the root at index 0 plus the 29 ids listed above at indices 1 to
        // 29.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsNotificationsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not index order, so each cast must
        // match its slot; btnDialogConfirm, for example, is bindings[7] because
        // R.id.btn_dialog_confirm was mapped to 7. The leading 0 is the count of observed local
        // fields.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[23]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[28]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[29]
            , (android.widget.RadioGroup) bindings[27]
            , (com.fendebex.pulse.ui.common.views.TealSwitchCompat) bindings[16]
            , (com.fendebex.pulse.ui.common.views.TealSwitchCompat) bindings[10]
            , (com.fendebex.pulse.ui.common.views.TealSwitchCompat) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (android.view.View) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once mapping is done; setRootTag then records this binding on the
        // root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there are no variables. Any nonzero value makes
                // hasPendingBindings report true until executeBindings runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so nothing is stored; the method returns true for every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields there are no observables whose changes could need a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions are bound, so executing only clears the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
