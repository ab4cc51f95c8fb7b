/*
 * Implements the language-row binding, keeping the radio button's checked state and text in step
 * with the current LanguageSettingsItem. Setting the item marks a dirty bit and requests a rebind.
 * executeBindings later snapshots and clears the dirty bits under the object lock. If any relevant
 * bit was set, it pushes the item's selected flag and title into the radio button. Bit 0x1 means
 * the item changed and bit 0x2 means a full invalidation, which the constructor triggers so the
 * initial state is bound.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.fendebex.pulse.ui.settings.app.language.LanguageSettingsItem;

public class RawLanugageSettingsBindingImpl extends RawLanugageSettingsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout mboundView0;

    public RawLanugageSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects two views from the tree: index 0 is the ConstraintLayout root and
        // index 1 is the radio button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private RawLanugageSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RadioButton) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rbLanguage.setTag(null);
        setRootTag(root);
        // Runs after the field initializer, so it replaces the all-ones starting value with 0x2
        // and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any pending bits with the invalidate-all bit;
                // 0x2 still falls inside the 0x3 mask checked in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including 0x2 after invalidateAll, means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the id of the languageSettingsItem variable
        if (3 == variableId) {
            setLanguageSettingsItem((LanguageSettingsItem) variable);
        }
        else {
            // Any other id is ignored and reported as not set by returning false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLanguageSettingsItem(@Nullable LanguageSettingsItem LanguageSettingsItem) {
        this.mLanguageSettingsItem = LanguageSettingsItem;
        synchronized(this) {
            // Bit 0x1 records that the item changed; the lock keeps this from interleaving with
            // executeBindings reading and clearing the flags.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of variable 3 before the rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are registered and there is nothing
        // to react to.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change that arrives during binding sets a
            // fresh bit and leads to another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String languageSettingsItemLanguageTitle = null;
        boolean languageSettingsItemSelected = false;
        LanguageSettingsItem languageSettingsItem = mLanguageSettingsItem;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null item keeps the defaults, so the button ends up unchecked with its text
                // set to null.
                if (languageSettingsItem != null) {
                    // read languageSettingsItem.selected
                    languageSettingsItemSelected = languageSettingsItem.isSelected();
                    // read languageSettingsItem.languageTitle
                    languageSettingsItemLanguageTitle = languageSettingsItem.getLanguageTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.rbLanguage, languageSettingsItemSelected);
            TextViewBindingAdapter.setText(this.rbLanguage, languageSettingsItemLanguageTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): languageSettingsItem
        flag 1 (0x2L): null
    flag mapping end*/
}
