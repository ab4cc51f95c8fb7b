/*
 * Binds the device color screen to its view model. It observes seven LiveData values (three
 * checkbox states, three light icons and a visual settings status) and routes four clicks back to
 * the view model. Each change sets one bit in mDirtyFlags and requests a rebind. executeBindings
 * then takes and clears the bits and re-reads only the values whose own bit, or the view-model or
 * full-invalidate bit, is set. Click listeners are attached only on a full invalidate, which the
 * constructor performs, and every flag update happens under the object's lock.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Implementing the listener interface lets the four click wrappers call back into
 * _internalCallbackOnClick with their source id.
 */
public class FragmentDeviceColorBindingImpl extends FragmentDeviceColorBinding implements com.fendebex.pulse.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only views without bound values appear here, in slots 9 to 21. Slot 0 holds the root,
        // and slots 1 to 8 hold the eight views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerView, 9);
        sViewsWithIds.put(R.id.llBm, 10);
        sViewsWithIds.put(R.id.amAccentSettingsOne, 11);
        sViewsWithIds.put(R.id.amAccentSettingsTwo, 12);
        sViewsWithIds.put(R.id.amAccentSettingsThree, 13);
        sViewsWithIds.put(R.id.vTemp, 14);
        sViewsWithIds.put(R.id.group1, 15);
        sViewsWithIds.put(R.id.tvMessage1, 16);
        sViewsWithIds.put(R.id.tvTitle1, 17);
        sViewsWithIds.put(R.id.rvColors, 18);
        sViewsWithIds.put(R.id.tvTitle2, 19);
        sViewsWithIds.put(R.id.tvDesc2, 20);
        sViewsWithIds.put(R.id.group2, 21);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback4;

    public FragmentDeviceColorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 slots: the root plus 21 views, matching the highest index, 21, in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentDeviceColorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven local fields are the LiveData observation slots 0 to 6 shared by
        // updateLiveDataRegistration and onFieldChange. The casts follow the parent's alphabetical
        // parameter order, so slot numbers appear out of sequence: cbBmOne is slot 2, cbBmTwo slot
        // 4 and cbBmThree slot 6.
        super(bindingComponent, root, 7
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[11]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[13]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[12]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.CheckBox) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[15]
            , (androidx.constraintlayout.widget.Group) bindings[21]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[19]
            , (android.view.View) bindings[14]
            );
        // Clears the tags on the views that receive bound values or listeners, once mapBindings
        // has placed them in their slots.
        this.cbBmOne.setTag(null);
        this.cbBmThree.setTag(null);
        this.cbBmTwo.setTag(null);
        this.ivDisable.setTag(null);
        this.ivLight1.setTag(null);
        this.ivLight2.setTag(null);
        this.ivLight3.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.swMain.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 1);
        // These wrappers, with mCallback1 above, carry source ids 1 to 4: 1 for the main switch
        // and 2 to 4 for the three checkboxes. Each click comes back through
        // _internalCallbackOnClick with that id.
        mCallback2 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 4);
        // Runs after the wrappers exist, because the first pass attaches them as click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is the full-invalidate bit. Every section mask in executeBindings includes
                // it, so all seven values are re-read and the click listeners are attached.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit counts as pending, including one set by a LiveData change since
            // the last pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 1 and 5 are the only ones handled; any other id returns false so the caller can tell
        // it was not applied.
        if (1 == variableId) {
            setConstants((com.fendebex.pulse.utilities.Constants) variable);
        }
        else if (5 == variableId) {
            setVModel((com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConstants(@Nullable com.fendebex.pulse.utilities.Constants Constants) {
        // Stores the value only: no dirty bit is set, no rebind is requested, and no binding here
        // reads it.
        this.mConstants = Constants;
    }
    @Override
    public void setVModel(@Nullable com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel VModel) {
        this.mVModel = VModel;
        synchronized(this) {
            // 0x100 marks the view model itself as replaced. Every value section masks on it, so
            // all seven LiveData sources are fetched again from the new model and re-registered.
            mDirtyFlags |= 0x100L;
        }
        // Id 5 matches the one setVariable uses for the view model.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 swOneChecked, 1
        // swTwoChecked, 2 accent1, 3 visual settings status, 4 accent3, 5 swThreeChecked, 6
        // accent2. Each handler sets bit 1 << slot, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeVModelSwOneChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVModelSwTwoChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeVModelAccent1IconDrawable((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeVModelVisualSettingsStatus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVModelAccent3IconDrawable((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeVModelSwThreeChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeVModelAccent2IconDrawable((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVModelSwOneChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwOneChecked, int fieldId) {
        // fieldId 0 means the LiveData value as a whole changed. Only then is the bit set and true
        // returned, which asks for a rebind; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelSwTwoChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwTwoChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelAccent1IconDrawable(androidx.lifecycle.MutableLiveData<java.lang.Integer> VModelAccent1IconDrawable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelVisualSettingsStatus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelVisualSettingsStatus, int fieldId) {
        // Bit 0x8 drives the enabled state of all three checkboxes, the main switch's checked
        // state and ivDisable's visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelAccent3IconDrawable(androidx.lifecycle.MutableLiveData<java.lang.Integer> VModelAccent3IconDrawable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelSwThreeChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwThreeChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelAccent2IconDrawable(androidx.lifecycle.MutableLiveData<java.lang.Integer> VModelAccent2IconDrawable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the bits and clears them in one locked step. A change arriving during this pass
        // then sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelSwOneChecked = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelSwTwoChecked = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelSwThreeChecked = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelVisualSettingsStatus = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vModelAccent1IconDrawable = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vModelAccent2IconDrawable = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vModelAccent3IconDrawable = null;
        boolean vModelSwOneCheckedGetValue = false;
        boolean vModelSwTwoCheckedGetValue = false;
        boolean vModelSwThreeCheckedGetValue = false;
        boolean vModelVisualSettingsStatusGetValue = false;
        int vModelVisualSettingsStatusViewGONEViewVISIBLE = 0;
        android.graphics.drawable.Drawable vModelAccent1IconDrawableGetContextGetDrawableVModelAccent1IconDrawable = null;
        android.graphics.drawable.Drawable vModelAccent2IconDrawableGetContextGetDrawableVModelAccent2IconDrawable = null;
        android.graphics.drawable.Drawable vModelAccent3IconDrawableGetContextGetDrawableVModelAccent3IconDrawable = null;
        // Read once into a local so the whole pass uses one model reference throughout.
        com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel vModel = mVModel;

        // 0x37f joins the seven LiveData bits with the view-model bit 0x100 and the
        // full-invalidate bit 0x200; any of them set means at least one value must be re-read.
        if ((dirtyFlags & 0x37fL) != 0) {

            // Example: after swOneChecked changes, onChangeVModelSwOneChecked sets 0x1, so 0x1 &
            // 0x301 is non-zero. Only this section and the cbBmOne update below run.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (vModel != null) {
                        // read VModel.swOneChecked
                        vModelSwOneChecked = vModel.getSwOneChecked();
                    }
                    // Re-points observation slot 0 at the current LiveData, replacing the old one
                    // when the model changed and receiving null when there is no model. safeUnbox
                    // then turns a missing value into false, leaving the checkbox unchecked.
                    updateLiveDataRegistration(0, vModelSwOneChecked);

                    // read VModel.swOneChecked.getValue()
                    vModelSwOneCheckedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwOneChecked != null ? vModelSwOneChecked.getValue() : null);
            }
            if ((dirtyFlags & 0x302L) != 0) {

                    if (vModel != null) {
                        // read VModel.swTwoChecked
                        vModelSwTwoChecked = vModel.getSwTwoChecked();
                    }
                    // Same pattern for slot 1; keeping the slot numbers identical to
                    // onFieldChange's switch is what routes later changes to bit 0x2.
                    updateLiveDataRegistration(1, vModelSwTwoChecked);

                    // read VModel.swTwoChecked.getValue()
                    vModelSwTwoCheckedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwTwoChecked != null ? vModelSwTwoChecked.getValue() : null);
            }
            if ((dirtyFlags & 0x304L) != 0) {

                    if (vModel != null) {
                        // read VModel.accent1IconDrawable
                        vModelAccent1IconDrawable = vModel.getAccent1IconDrawable();
                    }
                    // The Integer value is used as a drawable resource id and resolved against the
                    // root view's context each time this section runs.
                    updateLiveDataRegistration(2, vModelAccent1IconDrawable);

                    // read getContext().getDrawable(VModel.accent1IconDrawable.getValue())
                    vModelAccent1IconDrawableGetContextGetDrawableVModelAccent1IconDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), androidx.databinding.ViewDataBinding.safeUnbox(vModelAccent1IconDrawable != null ? vModelAccent1IconDrawable.getValue() : null));
            }
            if ((dirtyFlags & 0x308L) != 0) {

                    if (vModel != null) {
                        // read VModel.visualSettingsStatus
                        vModelVisualSettingsStatus = vModel.getVisualSettingsStatus();
                    }
                    // Example: status true gives View.GONE for ivDisable, enabled checkboxes and a
                    // checked main switch. False gives VISIBLE, disabled checkboxes and an
                    // unchecked switch.
                    updateLiveDataRegistration(3, vModelVisualSettingsStatus);

                    // read VModel.visualSettingsStatus.getValue()
                    vModelVisualSettingsStatusGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelVisualSettingsStatus != null ? vModelVisualSettingsStatus.getValue() : null);
                if((dirtyFlags & 0x308L) != 0) {
                    if(vModelVisualSettingsStatusGetValue) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                    // read VModel.visualSettingsStatus.getValue() ? View.GONE : View.VISIBLE
                    vModelVisualSettingsStatusViewGONEViewVISIBLE = (vModelVisualSettingsStatusGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
            }
            if ((dirtyFlags & 0x310L) != 0) {

                    if (vModel != null) {
                        // read VModel.accent3IconDrawable
                        vModelAccent3IconDrawable = vModel.getAccent3IconDrawable();
                    }
                    updateLiveDataRegistration(4, vModelAccent3IconDrawable);

                    // read getContext().getDrawable(VModel.accent3IconDrawable.getValue())
                    vModelAccent3IconDrawableGetContextGetDrawableVModelAccent3IconDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), androidx.databinding.ViewDataBinding.safeUnbox(vModelAccent3IconDrawable != null ? vModelAccent3IconDrawable.getValue() : null));
            }
            if ((dirtyFlags & 0x320L) != 0) {

                    if (vModel != null) {
                        // read VModel.swThreeChecked
                        vModelSwThreeChecked = vModel.getSwThreeChecked();
                    }
                    // Slot 5 observes swThreeChecked, which is why its handler sets 0x20 rather
                    // than following the checkbox numbering.
                    updateLiveDataRegistration(5, vModelSwThreeChecked);

                    // read VModel.swThreeChecked.getValue()
                    vModelSwThreeCheckedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwThreeChecked != null ? vModelSwThreeChecked.getValue() : null);
            }
            if ((dirtyFlags & 0x340L) != 0) {

                    if (vModel != null) {
                        // read VModel.accent2IconDrawable
                        vModelAccent2IconDrawable = vModel.getAccent2IconDrawable();
                    }
                    updateLiveDataRegistration(6, vModelAccent2IconDrawable);

                    // read getContext().getDrawable(VModel.accent2IconDrawable.getValue())
                    vModelAccent2IconDrawableGetContextGetDrawableVModelAccent2IconDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), androidx.databinding.ViewDataBinding.safeUnbox(vModelAccent2IconDrawable != null ? vModelAccent2IconDrawable.getValue() : null));
            }
        }
        // Apply phase: each widget is touched only when one of its section bits is set, using the
        // values computed above, so widgets of skipped sections keep their current state.
        if ((dirtyFlags & 0x301L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmOne, vModelSwOneCheckedGetValue);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            this.cbBmOne.setEnabled(vModelVisualSettingsStatusGetValue);
            this.cbBmThree.setEnabled(vModelVisualSettingsStatusGetValue);
            this.cbBmTwo.setEnabled(vModelVisualSettingsStatusGetValue);
            this.ivDisable.setVisibility(vModelVisualSettingsStatusViewGONEViewVISIBLE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.swMain, vModelVisualSettingsStatusGetValue);
        }
        // Only the full-invalidate bit attaches listeners, so swapping the view model needs no new
        // listeners; the wrappers read mVModel at click time.
        if ((dirtyFlags & 0x200L) != 0) {

            // cbBmOne, cbBmTwo and cbBmThree reach bmClicked with 1, 2 and 3 through callbacks 2,
            // 3 and 4, while the switch uses callback 1.
            this.cbBmOne.setOnClickListener(mCallback2);
            this.cbBmThree.setOnClickListener(mCallback4);
            this.cbBmTwo.setOnClickListener(mCallback3);
            this.swMain.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmThree, vModelSwThreeCheckedGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmTwo, vModelSwTwoCheckedGetValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            // ivLight1 follows accent1, ivLight2 follows accent2 and ivLight3 follows accent3,
            // each updated only when its own bit or a full bit is set.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivLight1, vModelAccent1IconDrawableGetContextGetDrawableVModelAccent1IconDrawable);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivLight2, vModelAccent2IconDrawableGetContextGetDrawableVModelAccent2IconDrawable);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivLight3, vModelAccent3IconDrawableGetContextGetDrawableVModelAccent3IconDrawable);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to the wrapper in the constructor and selects which view model
        // action runs.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel vModel = mVModel;
                // vModel != null
                boolean vModelJavaLangObjectNull = false;



                // The model was read once, so the null check and the call see the same reference;
                // with no model set, the click does nothing.
                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {


                    vModel.veStatusChanged();
                }
        break;
            }
            case 2: {
                // localize variables for thread safety
                com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel vModel = mVModel;
                // vModel != null
                boolean vModelJavaLangObjectNull = false;



                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {


                    vModel.bmClicked(1);
                }
        break;
            }
            case 3: {
                // localize variables for thread safety
                com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel vModel = mVModel;
                // vModel != null
                boolean vModelJavaLangObjectNull = false;



                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {


                    vModel.bmClicked(2);
                }
        break;
            }
            case 4: {
                // localize variables for thread safety
                com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel vModel = mVModel;
                // vModel != null
                boolean vModelJavaLangObjectNull = false;



                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {


                    vModel.bmClicked(3);
                }
        break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
