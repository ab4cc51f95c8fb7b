/*
 * Supplies the concrete theme settings binding, which keeps the dark, light and system radio
 * buttons checked to match the view model's three selection flags. Views are mapped once into a
 * 9-slot array. Slots 1 to 3 are the radio buttons, which have no entry in the id table, and the
 * remaining slots come from it. Two dirty bits drive updates: setThemeViewModel sets 0x1 and
 * invalidateAll sets 0x2, each followed by a rebind request, and executeBindings updates the
 * buttons when either bit is set. The lock guards only the flag swap; the view work runs outside
 * it.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import com.fendebex.pulse.R;

public class FragmentSettingsThemeBindingImpl extends FragmentSettingsThemeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Indices 1 to 3 are not in this table; the constructor reads the three radio buttons from
        // those slots, with rbDark at bindings[1].
        sViewsWithIds.put(R.id.headerView, 4);
        sViewsWithIds.put(R.id.view_shadow, 5);
        sViewsWithIds.put(R.id.rgThemes, 6);
        sViewsWithIds.put(R.id.vTemp, 7);
        sViewsWithIds.put(R.id.tvSubTitle, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentSettingsThemeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root at 0, the three radio buttons at 1 to 3, and the five ids above at 4
        // to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsThemeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[4]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's and the radio buttons' tags are cleared once the array has been filled;
        // setRootTag then records this binding on the root.
        this.mboundView0.setTag(null);
        this.rbDark.setTag(null);
        this.rbLight.setTag(null);
        this.rbSystem.setTag(null);
        setRootTag(root);
        // invalidateAll sets bit 0x2 and schedules the first pass, so the buttons are set even
        // before a view model arrives; with a null model all three end up unchecked.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 4 is the id of the themeViewModel variable, the same id passed to notifyPropertyChanged
        // below. Any other id is rejected with false and nothing is stored.
        if (4 == variableId) {
            setThemeViewModel((com.fendebex.pulse.ui.settings.app.theme.ThemeSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setThemeViewModel(@Nullable com.fendebex.pulse.ui.settings.app.theme.ThemeSettingsViewModel ThemeViewModel) {
        // The model is stored before the flag is set, so the pass that the flag triggers reads the
        // new model.
        this.mThemeViewModel = ThemeViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property observers that the variable changed, then schedules executeBindings.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a bit set by another call during the
            // view updates below stays in mDirtyFlags for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fendebex.pulse.ui.settings.app.theme.ThemeSettingsViewModel themeViewModel = mThemeViewModel;
        // Defaults used when the model is null: all three buttons end up unchecked.
        boolean themeViewModelDarkThemeCheckBoxSelected = false;
        boolean themeViewModelSystemThemeCheckBoxSelected = false;
        boolean themeViewModelLightThemeCheckBoxSelected = false;

        // 0x3 covers both bits, so a new model (0x1) or invalidateAll (0x2) each cause a re-read;
        // after setThemeViewModel, for example, 0x1 & 0x3 = 0x1, which is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {
                if (themeViewModel != null) {
                    // read themeViewModel.darkThemeCheckBoxSelected
                    themeViewModelDarkThemeCheckBoxSelected = themeViewModel.getDarkThemeCheckBoxSelected();
                    // read themeViewModel.systemThemeCheckBoxSelected
                    themeViewModelSystemThemeCheckBoxSelected = themeViewModel.getSystemThemeCheckBoxSelected();
                    // read themeViewModel.lightThemeCheckBoxSelected
                    themeViewModelLightThemeCheckBoxSelected = themeViewModel.getLightThemeCheckBoxSelected();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The adapter calls setChecked only when the button's state differs, so a button whose
            // state is unchanged fires no check listeners.
            CompoundButtonBindingAdapter.setChecked(this.rbDark, themeViewModelDarkThemeCheckBoxSelected);
            CompoundButtonBindingAdapter.setChecked(this.rbLight, themeViewModelLightThemeCheckBoxSelected);
            CompoundButtonBindingAdapter.setChecked(this.rbSystem, themeViewModelSystemThemeCheckBoxSelected);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
