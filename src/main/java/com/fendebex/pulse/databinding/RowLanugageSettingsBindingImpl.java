/*
 * Implements the language row binding by copying the bound item's selected state and title onto
 * the RadioButton. Setting the item or calling invalidateAll marks a bit in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits under the object's lock and
 * pushes the values to the view. The constructor maps the root and radio button from the layout
 * and clears their tags, and it ends with invalidateAll so a first pass runs even before any item
 * is set.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RowLanugageSettingsBindingImpl extends RowLanugageSettingsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundView;

    public RowLanugageSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 2 views: index 0 is the root ConstraintLayout and index 1 is the
        // RadioButton handed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private RowLanugageSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[1]
            );
        this.boundView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings read from the layout, so the views no longer carry
        // binding tags.
        this.boundView.setTag(null);
        this.rbLanguage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the flag for a full rebind. The constructor's call replaces the
                // all-ones start value of mDirtyFlags with just this bit.
                mDirtyFlags = 0x2L;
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
        // 3 is the binding id of languageSettingsItem
        if (3 == variableId) {
            setLanguageSettingsItem((com.fendebex.pulse.ui.settings.app.language.LanguageSettingsItem) variable);
        }
        else {
            // Any ID other than 3 is not a variable of this layout; returning false tells the
            // caller nothing was set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLanguageSettingsItem(@Nullable com.fendebex.pulse.ui.settings.app.language.LanguageSettingsItem LanguageSettingsItem) {
        this.mLanguageSettingsItem = LanguageSettingsItem;
        synchronized(this) {
            // ORs in bit 0x1 rather than assigning it, so a full-rebind bit still pending from
            // invalidateAll is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (local field count 0), so no field change ever triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags together under the lock means a change made during this
            // pass sets fresh bits and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean languageSettingsItemIsSelected = false;
        com.fendebex.pulse.ui.settings.app.language.LanguageSettingsItem languageSettingsItem = mLanguageSettingsItem;
        java.lang.String languageSettingsItemLanguageTitle = null;

        // Either bit triggers the same work. After invalidateAll, 0x2 & 0x3 is 0x2; after a set,
        // 0x1 & 0x3 is 0x1. In both cases the item is read.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item, the defaults stay in place: the button is unchecked and its
                // text is set to null.
                if (languageSettingsItem != null) {
                    // read languageSettingsItem.selected
                    languageSettingsItemIsSelected = languageSettingsItem.isSelected();
                    // read languageSettingsItem.languageTitle
                    languageSettingsItemLanguageTitle = languageSettingsItem.getLanguageTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbLanguage, languageSettingsItemIsSelected);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rbLanguage, languageSettingsItemLanguageTitle);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): languageSettingsItem
        flag 1 (0x2L): null
    flag mapping end*/
}
