/*
 * Concrete binding for the device connection layout: it finds all views in one pass, hands them to
 * the abstract parent, and runs a dirty-flag cycle with no expressions behind it. The public
 * constructor calls mapBindings over 19 slots. Slot 0 is the root ConstraintLayout, slot 1 is the
 * loading ConstraintLayout, and slots 2 to 18 come from the id table in the static block. The
 * private constructor casts each slot to its field type, clears the tags of slots 0 and 1, and
 * calls invalidateAll. executeBindings later only resets the flag, so hasPendingBindings is true
 * just between those two calls.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class FragmentOnboardingDeviceConnectionBindingImpl extends FragmentOnboardingDeviceConnectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. For example, R.id.refreshButton
        // goes to slot 9, which the private constructor casts to ImageButton and passes as
        // refreshButton. Slots 0 and 1 are not listed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_battery_alert, 2);
        sViewsWithIds.put(R.id.header, 3);
        sViewsWithIds.put(R.id.tv_onboarding_title, 4);
        sViewsWithIds.put(R.id.tv_onboarding_subtitle, 5);
        sViewsWithIds.put(R.id.bottomLayout, 6);
        sViewsWithIds.put(R.id.device_progressBar, 7);
        sViewsWithIds.put(R.id.progressTextView, 8);
        sViewsWithIds.put(R.id.refreshButton, 9);
        sViewsWithIds.put(R.id.recyclerView, 10);
        sViewsWithIds.put(R.id.ll_onboarding_connection_failed, 11);
        sViewsWithIds.put(R.id.btn_watch_video, 12);
        sViewsWithIds.put(R.id.btn_email_customer, 13);
        sViewsWithIds.put(R.id.ll_onboarding_connection_failed_when_from_settings, 14);
        sViewsWithIds.put(R.id.btn_watch_video_from_settings_for_pulse, 15);
        sViewsWithIds.put(R.id.btn_watch_video_from_settings_for_core_and_core_two, 16);
        sViewsWithIds.put(R.id.btn_email_customer_from_settings, 17);
        sViewsWithIds.put(R.id.tv_onboarding_text_on_bottom, 18);
    }
    /**
     * Root ConstraintLayout taken from slot 0. Its tag is cleared in the constructor, and the
     * parent class does not expose it.
     */
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentOnboardingDeviceConnectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the array size, one slot for each index from 0 through 18. Putting a view in the
        // id table at index 19 or higher would need this count raised, or the array would be too
        // short for it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentOnboardingDeviceConnectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the parent constructor exactly, so a wrong slot lands in
        // the wrong field or fails its cast. bindings[2] is wrapped by
        // LayoutAlertDialogWithIconTitleButtonBinding.bind only when mapBindings found that view;
        // otherwise layoutBatteryAlert is null. Passing 0 local fields means no observable object
        // is tracked.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[7]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[3]
            , bindings[2] != null ? LayoutAlertDialogWithIconTitleButtonBinding.bind((android.view.View) bindings[2]) : null
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[11]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[14]
            , (android.widget.TextView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.ImageButton) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        // Resets the tags of the two views taken from slots 0 and 1, which the id table does not
        // cover.
        this.clLoading.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so the library can find it from that view later.
        setRootTag(root);
        // Starts the binding dirty so that one executeBindings pass is requested right after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because setVariable and onFieldChange never mark anything.
                // Writing it replaces the all-ones starting value of the field.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value means executeBindings has not run since the last invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing, so a value passed here never reaches a
        // view.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false tells the library that no field change needs a rebind. With zero local
        // fields, none is registered anyway.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the same lock that invalidateAll uses keeps hasPendingBindings
            // consistent; no view is updated here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
