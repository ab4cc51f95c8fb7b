/*
 * Concrete binding for the permission checker layout; it maps five slots in one pass and keeps a
 * one-bit dirty flag with no expressions behind it. Slot 0 is the root ConstraintLayout and slot 1
 * an inner LinearLayoutCompat, both held only so their tags can be cleared. Slots 2 to 4 come from
 * the id table. The constructor ends with invalidateAll, which marks the binding dirty and
 * requests a rebind, and executeBindings only clears that flag.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class FragmentOnboardingPermissionCheckerBindingImpl extends FragmentOnboardingPermissionCheckerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // R.id.dialog_onboarding maps to slot 2, which the constructor wraps with
        // LayoutAlertDialogWithIconTitleButtonFirstColorBinding.bind when that view is present.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialog_onboarding, 2);
        sViewsWithIds.put(R.id.header, 3);
        sViewsWithIds.put(R.id.tv_onboarding_text_on_bottom, 4);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView1;

    public FragmentOnboardingPermissionCheckerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 covers slots 0 through 4, so a view added at slot 5 would need this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingPermissionCheckerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the parent constructor. A missing slot 2 yields a null
        // dialogOnboarding instead of a call to bind on null.
        super(bindingComponent, root, 0
            , bindings[2] != null ? LayoutAlertDialogWithIconTitleButtonFirstColorBinding.bind((android.view.View) bindings[2]) : null
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so the library can find it from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because setVariable and onFieldChange never mark
                // anything. Writing it replaces the all-ones starting value.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // This only resets the flag, so hasPendingBindings reads false afterwards; no view
            // changes.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
