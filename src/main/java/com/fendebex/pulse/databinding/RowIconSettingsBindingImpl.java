/*
 * Connects an IconSettingsItem to the row_icon_settings views. Setting the item records a dirty
 * flag and requests a rebind, and executeBindings later copies the item's title and selected state
 * into the TextView and RadioButton. The constructor collects views into a seven-slot array and
 * clears their lookup tags. It then marks everything dirty so the first pass binds. mDirtyFlags is
 * the shared state and is read and updated inside synchronized(this) blocks.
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

public class RowIconSettingsBindingImpl extends RowIconSettingsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  /**
   * Maps view IDs to slots in the bindings array: flIcons to 3, ivIcons to 4, ivPlus to 5 and
   * ivLock to 6. Slots 0 to 2 hold the root, the title TextView and the RadioButton.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.flIcons, 3);
    sViewsWithIds.put(R.id.ivIcons, 4);
    sViewsWithIds.put(R.id.ivPlus, 5);
    sViewsWithIds.put(R.id.ivLock, 6);
  }
  
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  @NonNull
  private final TextView mboundView1;

  public RowIconSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private RowIconSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 0 means no observable fields are watched, which matches onFieldChange
    // returning false. Slot 6 goes to ivLock and slot 5 to ivPlus, following the map above.
    super(bindingComponent, root, 0
      , (FrameLayout) bindings[3]
      , (ImageView) bindings[4]
      , (ImageView) bindings[6]
      , (ImageView) bindings[5]
      , (RadioButton) bindings[2]
      );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.rbIcons.setTag(null);
    setRootTag(root);
    // Sets flag 0x2 so the first executeBindings pass runs even before any item is set.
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
    // Only variable ID 2 is handled. Any other ID returns false, telling the caller the variable
    // does not belong to this layout.
    if (2 == variableId) {
      setIconSettingsItem((IconSettingsItem) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  public void setIconSettingsItem(@Nullable IconSettingsItem IconSettingsItem) {
    this.mIconSettingsItem = IconSettingsItem;
    synchronized(this) {
      // Flag 0x1 marks the item as changed. notifyPropertyChanged uses the same ID 2 that
      // setVariable accepts.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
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
      // Flags are copied and cleared under the lock, so a setter running during this pass marks
      // the binding dirty again for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String iconSettingsItemIconTitle = null;
    boolean iconSettingsItemIsSelected = false;
    com.fendebex.pulse.ui.settings.app.appicons.IconSettingsItem iconSettingsItem = mIconSettingsItem;

    // The mask 0x3 covers both the item flag and the full-invalidate flag. With a null item the
    // defaults stay, so the title is set to null and the radio button is unchecked.
    if ((dirtyFlags & 0x3L) != 0) {



                if (iconSettingsItem != null) {
                    // read iconSettingsItem.isSelected
                    iconSettingsItemIsSelected = iconSettingsItem.isSelected();
                    // read iconSettingsItem.iconTitle
                    iconSettingsItemIconTitle = iconSettingsItem.getIconTitle();
                }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, iconSettingsItemIconTitle);
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbIcons, iconSettingsItemIsSelected);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): iconSettingsItem
      flag 1 (0x2L): null
    flag mapping end*/
}
