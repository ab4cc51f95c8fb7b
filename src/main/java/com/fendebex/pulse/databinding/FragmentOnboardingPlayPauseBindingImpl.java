/*
 * Concrete binding for the play/pause layout; it maps eight slots in one pass and keeps a one-bit
 * dirty flag with no expressions behind it. Only the root ConstraintLayout, at slot 0, is held
 * outside the id table, so the table starts at slot 1 with the header. The private constructor
 * casts slots into the parent's fields, clears the root's tag, registers the binding on the root,
 * and calls invalidateAll. executeBindings only clears the flag.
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

public class FragmentOnboardingPlayPauseBindingImpl extends FragmentOnboardingPlayPauseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // For example, R.id.nextButton maps to slot 5 and R.id.btnWaiting to slot 6. The
        // constructor still passes slot 6 first, because the arguments follow the parent's field
        // order, not slot order.
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.tv_onboarding_title, 2);
        sViewsWithIds.put(R.id.tv_onboarding_subtitle, 3);
        sViewsWithIds.put(R.id.tv_onboarding_pulse_play_pause_success, 4);
        sViewsWithIds.put(R.id.nextButton, 5);
        sViewsWithIds.put(R.id.btnWaiting, 6);
        sViewsWithIds.put(R.id.tv_onboarding_text_on_bottom, 7);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentOnboardingPlayPauseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 covers slots 0 through 7, so a view added at slot 8 would need this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingPlayPauseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Every slot is cast straight to its type. There is no null guard here, unlike the nested
        // dialog bindings in the other layouts.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
            , (android.widget.Button) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        // The root ConstraintLayout from slot 0 is kept only so its tag can be cleared.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts the binding dirty so that one executeBindings pass is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because setVariable and onFieldChange never mark anything.
                // Writing it replaces the all-ones start value.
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
        // No local fields are registered, so no field change can ask for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // This only resets the flag; no view changes, and hasPendingBindings turns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
