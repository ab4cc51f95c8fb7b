/*
 * Concrete binding for fragment_core_2_title_subtitle_video. It builds a 13-slot array of views
 * from the tree, passes the twelve typed children to the base constructor and tags the root with
 * itself. There are no variables or watched fields, so the only state is mDirtyFlags.
 * invalidateAll sets it and schedules a rebind, executeBindings clears it, and hasPendingBindings
 * reads it.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Binding for a layout with no variables or expressions. mDirtyFlags only records whether a rebind
 * is pending.
 */
public class FragmentCore2TitleSubtitleVideoBindingImpl extends FragmentCore2TitleSubtitleVideoBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots follow the layout's order from 1 to 12, and slot 0 is kept for the root; each id
        // must map to a distinct slot or two views would share one entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.tv_onboarding_title, 2);
        sViewsWithIds.put(R.id.tv_onboarding_subtitle, 3);
        sViewsWithIds.put(R.id.video_onboarding, 4);
        sViewsWithIds.put(R.id.video_onboarding_with_no_alpha, 5);
        sViewsWithIds.put(R.id.video_onboarding_with_no_alpha_no_margin, 6);
        sViewsWithIds.put(R.id.tv_pulse_turn_off, 7);
        sViewsWithIds.put(R.id.frame_shop, 8);
        sViewsWithIds.put(R.id.v_gradient, 9);
        sViewsWithIds.put(R.id.btnWaiting, 10);
        sViewsWithIds.put(R.id.btn_onboarding_next_step, 11);
        sViewsWithIds.put(R.id.tv_onboarding_text_on_bottom, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentCore2TitleSubtitleVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the array size: the root plus the twelve mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentCore2TitleSubtitleVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the base constructor expects, in alphabetical field order.
        // For example, R.id.btnWaiting maps to 10, so bindings[10] is passed second as btnWaiting,
        // and R.id.video_onboarding maps to 4, so bindings[4] must really be an AlphaMovieView.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[10]
            , (android.widget.FrameLayout) bindings[8]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (android.view.View) bindings[9]
            , (com.alphamovie.lib.AlphaMovieView) bindings[4]
            , (android.widget.VideoView) bindings[5]
            , (android.widget.VideoView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag on the slot-0 view, then setRootTag records this binding on the root so a
        // later bind on the same view returns it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and requests the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial all-ones value with 1, the only bit in use. This runs under
                // the lock that executeBindings also takes to clear it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            // Stores nothing and reports true for any variable id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base constructor received 0 watched fields, so nothing ever calls for a rebind on
        // change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag; there are no expressions to apply to the views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
