/*
 * Concrete data binding for the onboarding layout with a checkmark list: it maps the inflated view
 * tree into an array and passes the typed views to its superclass. It declares no bindable
 * variables, so setVariable returns true for any id, onFieldChange never asks for a rebind, and
 * executeBindings only clears the dirty flag. The constructor marks the binding dirty and requests
 * a rebind, so hasPendingBindings stays true until executeBindings first runs.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

public class FragmentOnboardingWithCheckmarkBindingImpl extends FragmentOnboardingWithCheckmarkBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so
        // these 8 entries plus the root give the array size 9 used below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.tv_onboarding_title, 2);
        sViewsWithIds.put(R.id.tv_onboarding_subtitle, 3);
        sViewsWithIds.put(R.id.rv_onboarding_checkmark, 4);
        sViewsWithIds.put(R.id.iv_onboarding_checkmark, 5);
        sViewsWithIds.put(R.id.v_gradient, 6);
        sViewsWithIds.put(R.id.btn_onboarding_next_step, 7);
        sViewsWithIds.put(R.id.tv_onboarding_text_on_bottom, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentOnboardingWithCheckmarkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the root in slot 0 plus slots 1 through 8 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingWithCheckmarkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 0 because no observable fields are tracked. Views are passed in the
        // superclass parameter order, not slot order, so the button in slot 7 comes first and the
        // gradient view in slot 6 comes last.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.view.View) bindings[6]
            );
        // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last so that every field is assigned before requestRebind can lead to
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no variables, one bit is enough, and any nonzero value makes
                // hasPendingBindings report true.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            // No views are written here, so clearing the flag is the whole bind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
