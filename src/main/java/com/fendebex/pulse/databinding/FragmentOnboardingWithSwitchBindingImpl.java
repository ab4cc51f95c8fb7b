/*
 * Concrete data binding for the onboarding layout with a switch, built on the same plan as the
 * checkmark binding but with ten mapped views, among them a VideoView and two images. No variables
 * are declared, so setVariable returns true for any id, field changes never cause a rebind, and
 * executeBindings only clears the dirty flag that the constructor sets through invalidateAll.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

public class FragmentOnboardingWithSwitchBindingImpl extends FragmentOnboardingWithSwitchBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, and the ten views take slots 1 through 10, with the video in slot 7
        // and the two images in slots 5 and 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.tv_onboarding_title, 2);
        sViewsWithIds.put(R.id.tv_onboarding_subtitle, 3);
        sViewsWithIds.put(R.id.rv_onboarding_switch, 4);
        sViewsWithIds.put(R.id.iv_onboarding_play, 5);
        sViewsWithIds.put(R.id.iv_onboarding_switch, 6);
        sViewsWithIds.put(R.id.video_onboarding_switch, 7);
        sViewsWithIds.put(R.id.v_gradient, 8);
        sViewsWithIds.put(R.id.btn_onboarding_next_step, 9);
        sViewsWithIds.put(R.id.tv_onboarding_text_on_bottom, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentOnboardingWithSwitchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root slot plus the ten entries in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingWithSwitchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: the button in slot 9
        // comes first and the video in slot 7 comes last.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.view.View) bindings[8]
            , (android.widget.VideoView) bindings[7]
            );
        // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called after every field is set, since requestRebind can lead to executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit stands for the whole binding, and any nonzero value counts as pending.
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
        // No variable ids are checked, so any id returns true and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no observed change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all that binding does here, so hasPendingBindings returns false
            // afterward.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
