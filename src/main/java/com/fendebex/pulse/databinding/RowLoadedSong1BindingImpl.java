/*
 * Concrete binding for row_loaded_song1 that finds its views once through mapBindings and tracks
 * rebinding with a dirty-flag word. It binds no values, so executeBindings only clears the flags.
 * invalidateAll sets a flag and requests a rebind, and hasPendingBindings reports whether any flag
 * is still set.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public class RowLoadedSong1BindingImpl extends RowLoadedSong1Binding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    // maps view ids to their index in the bindings array
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cbSelected, 1);
        sViewsWithIds.put(R.id.tvSongName, 2);
        sViewsWithIds.put(R.id.tvBpm, 3);
        sViewsWithIds.put(R.id.tvP2, 4);
        sViewsWithIds.put(R.id.tvNumeratorDenominator, 5);
        sViewsWithIds.put(R.id.tvP1, 6);
        sViewsWithIds.put(R.id.tvNote, 7);
        sViewsWithIds.put(R.id.separator, 8);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public RowLoadedSong1BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 9 slots. Slot 0 is the root ConstraintLayout, and slots 1
        // to 8 hold the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private RowLoadedSong1BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match the sViewsWithIds entry for the same view. For example, separator
        // was put at 8, so bindings[8] becomes the separator argument. A mismatched index would
        // hand a view to the wrong field or fail the cast.
        super(bindingComponent, root, 0
            , (CheckBox) bindings[1]
            , (View) bindings[8]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root so the binding can be found again from the
        // view. invalidateAll then marks the binding dirty and requests the first pass.
        setRootTag(root);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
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
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set, so the binding counts as pending until executeBindings clears it.
     * invalidateAll narrows it to the single bit 0x1, and executeBindings resets it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
