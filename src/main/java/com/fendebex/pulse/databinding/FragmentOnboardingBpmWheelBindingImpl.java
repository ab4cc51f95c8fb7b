/*
 * Concrete binding for fragment_onboarding_bpm_wheel that maps twelve child views and evaluates no
 * expressions. A static table assigns each id a slot in the array that mapBindings fills, with
 * slot 0 reserved for the ConstraintLayout root. The private constructor casts each slot and
 * passes it to the parent in field order. The dirty-flag methods only record whether a rebind is
 * pending.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class FragmentOnboardingBpmWheelBindingImpl extends FragmentOnboardingBpmWheelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id gets an array slot. For example, R.id.bpmValueView is slot 6, which is cast to
        // TextView and passed as bpmValueView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.tv_onboarding_title, 2);
        sViewsWithIds.put(R.id.tv_onboarding_subtitle, 3);
        sViewsWithIds.put(R.id.tv_onboarding_pulse_play_pause_success, 4);
        sViewsWithIds.put(R.id.backImage, 5);
        sViewsWithIds.put(R.id.bpmValueView, 6);
        sViewsWithIds.put(R.id.bpmView, 7);
        sViewsWithIds.put(R.id.leftArrowView, 8);
        sViewsWithIds.put(R.id.rightArrowView, 9);
        sViewsWithIds.put(R.id.nextButton, 10);
        sViewsWithIds.put(R.id.btnWaiting, 11);
        sViewsWithIds.put(R.id.tv_onboarding_text_on_bottom, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentOnboardingBpmWheelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: the root in slot 0 plus the twelve mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingBpmWheelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because the binding observes nothing. The arguments follow the
        // parent's field order, not slot order, so bindings[11] (btnWaiting) is passed fourth.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Button) bindings[11]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.Button) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag now that mapping is done; setRootTag then records this binding on
        // the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets a single dirty bit and requests a rebind so that the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero flag means executeBindings has not run since the last invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports every variable id as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never mark the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions, so only the flags are cleared.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
