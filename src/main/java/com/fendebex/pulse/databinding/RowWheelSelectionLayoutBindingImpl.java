/*
 * Implements the wheel-row binding using a static table that maps each child view id to a slot
 * index. mapBindings fills a six-entry array from the root: slot 0 is the root ConstraintLayout
 * and slots 1 to 5 are the children. The private constructor hands those slots to the base class.
 * Dirty state is kept in mDirtyFlags and guarded by the object's own lock: invalidateAll sets it
 * and requests a rebind, executeBindings clears it, and hasPendingBindings reports whether it is
 * nonzero.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.settings.app.appicons.IconSettingsItem;

public class RowWheelSelectionLayoutBindingImpl extends RowWheelSelectionLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slot numbers here must match the array indexes the constructor casts. For example,
        // ivLocked is put at 5, so bindings[5] is cast to ImageView and passed as the ivLocked
        // argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.flIcons, 1);
        sViewsWithIds.put(R.id.ivIcons, 2);
        sViewsWithIds.put(R.id.tvWheelTitle, 3);
        sViewsWithIds.put(R.id.rbWheel, 4);
        sViewsWithIds.put(R.id.ivLocked, 5);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public RowWheelSelectionLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 6 covers the root in slot 0 plus the five id-mapped children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RowWheelSelectionLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[5]
            , (RadioButton) bindings[4]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root's tag is cleared first, and then setRootTag attaches this binding to root, so a
        // later bind on the same view can recover it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marking the binding dirty at construction makes the first pending-bindings pass run
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 replaces the initial all-ones value, leaving the single flag bit
                // this binding uses.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags are read under the same lock that invalidateAll and executeBindings use to
            // write them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The method returns false for any id other than 2, which lets a caller tell that the
        // variable does not belong to this layout; a non-IconSettingsItem value passed with id 2
        // throws ClassCastException.
        boolean variableSet = true;
        // binding variable id of iconSettingsItem
        if (2 == variableId) {
            setIconSettingsItem((IconSettingsItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIconSettingsItem(@Nullable IconSettingsItem iconSettingsItem) {
        this.mIconSettingsItem = iconSettingsItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags makes hasPendingBindings return false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
