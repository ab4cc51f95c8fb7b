/*
 * Concrete binding for the row_settings_vibration_listing layout. It has no variables or
 * expressions, so its update cycle only tracks a dirty flag. The constructor has mapBindings
 * collect the views into an array using sViewsWithIds. It passes the array slots to the parent
 * constructor, tags the root, and calls invalidateAll. invalidateAll marks the binding dirty and
 * requests a rebind. executeBindings only clears the flag, and hasPendingBindings reports whether
 * the flag is set.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class RowSettingsVibrationListingBindingImpl extends RowSettingsVibrationListingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is the root. For example,
        // R.id.vRuler maps to 2, so bindings[2] becomes the vRuler argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivHaptic, 1);
        sViewsWithIds.put(R.id.vRuler, 2);
        sViewsWithIds.put(R.id.ivSelection, 3);
        sViewsWithIds.put(R.id.tvVibrationName, 4);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundView;

    public RowSettingsVibrationListingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 5 slots, one for the root and four for the mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private RowSettingsVibrationListingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because the layout observes nothing. The slot order 1, 3, 4,
        // 2 follows the parent's parameter order ivHaptic, ivSelection, tvVibrationName, vRuler,
        // not the slot numbers.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[2]
            );
        this.boundView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once mapping is done, before setRootTag links this binding to the
        // root.
        this.boundView.setTag(null);
        setRootTag(root);
        // The field initializer for mDirtyFlags runs before this body, so this call leaves the
        // flags at 1 rather than all ones.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 is the only flag; any nonzero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that invalidateAll and executeBindings use to write
        // them.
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
        // No observable fields are registered, so no change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view values depend on data, so executing bindings just marks the binding clean.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
