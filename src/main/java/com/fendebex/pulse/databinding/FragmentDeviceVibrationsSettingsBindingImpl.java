/*
 * Connects the vibration settings layout to a DeviceVibrationsViewModel. It watches four Boolean
 * LiveData values on the model and pushes them into one main switch, three checkboxes and a
 * disable overlay image. Each change sets a bit in mDirtyFlags under the instance lock.
 * executeBindings later takes and clears those bits and updates only the views whose bits are set.
 * Clicks on the switch and the checkboxes reach _internalCallbackOnClick through four numbered
 * listeners, which forward them to the view model. Until setVModel supplies a model, every value
 * reads as false and clicks do nothing.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Implements the listener interface so that each numbered click callback built in the constructor
 * calls back into _internalCallbackOnClick with its own id.
 */
public class FragmentDeviceVibrationsSettingsBindingImpl extends FragmentDeviceVibrationsSettingsBinding implements com.fendebex.pulse.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that carry no binding expression to their slots in the bindings
        // array. Slot 0 is the root and slots 1 to 5 are the expression-bound views, so these
        // views take slots 6 to 23.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerView, 6);
        sViewsWithIds.put(R.id.cl1, 7);
        sViewsWithIds.put(R.id.llBm, 8);
        sViewsWithIds.put(R.id.ivHaptic1, 9);
        sViewsWithIds.put(R.id.amAccentSettingsOne, 10);
        sViewsWithIds.put(R.id.ivHaptic2, 11);
        sViewsWithIds.put(R.id.amAccentSettingsTwo, 12);
        sViewsWithIds.put(R.id.ivHaptic3, 13);
        sViewsWithIds.put(R.id.amAccentSettingsThree, 14);
        sViewsWithIds.put(R.id.vTemp, 15);
        sViewsWithIds.put(R.id.group1, 16);
        sViewsWithIds.put(R.id.tvMessage1, 17);
        sViewsWithIds.put(R.id.rvHaptic, 18);
        sViewsWithIds.put(R.id.group2, 19);
        sViewsWithIds.put(R.id.ivLucrativeBg, 20);
        sViewsWithIds.put(R.id.ivLucrativeFg, 21);
        sViewsWithIds.put(R.id.llLucrative, 22);
        sViewsWithIds.put(R.id.group3, 23);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentDeviceVibrationsSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Finds all views under root in one pass into an array of 24, which must be large enough
        // to hold the highest slot used, 23.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private FragmentDeviceVibrationsSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of LiveData slots watched through onFieldChange, numbered 0 to 3.
        // Each cast must match the view's real type, or construction throws ClassCastException.
        super(bindingComponent, root, 4
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[10]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[14]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[12]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.Group) bindings[16]
            , (androidx.constraintlayout.widget.Group) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[23]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[22]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (android.widget.TextView) bindings[17]
            , (android.view.View) bindings[15]
            );
        // Resets the tags of the views that were located by tag, leaving their tag empty once they
        // are cached in fields.
        this.cbBmOne.setTag(null);
        this.cbBmThree.setTag(null);
        this.cbBmTwo.setTag(null);
        this.ivDisable.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.swMain.setTag(null);
        // Stores this binding on the root view so that a later lookup of the binding from that
        // view returns this object.
        setRootTag(root);
        // listeners
        mCallback21 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 3);
        mCallback19 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 1);
        mCallback20 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 2);
        mCallback22 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 4);
        // Schedules the first bind. Only the 0x40 bit set here selects the step that attaches the
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every mask tested in executeBindings includes 0x40, so
                // this one bit redraws all views.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including a bit set only by setVModel or
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Variable id 1 is the constants and 5 is the view model; any other id returns false so
        // the caller knows it was not taken.
        boolean variableSet = true;
        if (1 == variableId) {
            setConstants((com.fendebex.pulse.utilities.Constants) variable);
        }
        else if (5 == variableId) {
            setVModel((com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConstants(@Nullable com.fendebex.pulse.utilities.Constants Constants) {
        // Only stores the value; no dirty bit is set, no rebind is requested, and executeBindings
        // never reads mConstants.
        this.mConstants = Constants;
    }
    @Override
    public void setVModel(@Nullable com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel VModel) {
        this.mVModel = VModel;
        synchronized(this) {
            // Bit 0x20 makes the next executeBindings reread all four LiveData values from the new
            // model and move the observers over to them.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings; slots
        // 0, 1, 2 and 3 map to dirty bits 0x1, 0x2, 0x4 and 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeVModelSwOneChecked((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeVModelSwTwoChecked((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeVModelVibrationsSettingsStatus((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeVModelSwThreeChecked((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVModelSwOneChecked(androidx.lifecycle.MutableLiveData<Boolean> VModelSwOneChecked, int fieldId) {
        // Only field id 0 marks the value dirty and requests a rebind by returning true; any other
        // id leaves the flags unchanged and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelSwTwoChecked(androidx.lifecycle.MutableLiveData<Boolean> VModelSwTwoChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelVibrationsSettingsStatus(androidx.lifecycle.MutableLiveData<Boolean> VModelVibrationsSettingsStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVModelSwThreeChecked(androidx.lifecycle.MutableLiveData<Boolean> VModelSwThreeChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a change that arrives while the views are
        // updating sets a fresh bit and is handled on the following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vModelSwThreeCheckedGetValue = false;
        androidx.lifecycle.MutableLiveData<Boolean> vModelSwThreeChecked = null;
        boolean vModelVibrationsSettingsStatusGetValue = false;
        int vModelVibrationsSettingsStatusViewGONEViewVISIBLE = 0;
        boolean vModelSwTwoCheckedGetValue = false;
        androidx.lifecycle.MutableLiveData<Boolean> vModelSwTwoChecked = null;
        com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel vModel = mVModel;
        androidx.lifecycle.MutableLiveData<Boolean> vModelVibrationsSettingsStatus = null;
        androidx.lifecycle.MutableLiveData<Boolean> vModelSwOneChecked = null;
        boolean vModelSwOneCheckedGetValue = false;

        // 0x6f combines every bit that calls for a LiveData read: 0x1, 0x2, 0x4 and 0x8 from the
        // values, 0x20 from a new model and 0x40 from invalidateAll.
        if ((dirtyFlags & 0x6fL) != 0) {


            // 0x61 = 0x40 | 0x20 | 0x1, so swOneChecked is reread on a full rebind, on a new
            // model, or when only that LiveData changed.
            if ((dirtyFlags & 0x61L) != 0) {
                if (vModel != null) {
                    // read vModel.swOneChecked
                    vModelSwOneChecked = vModel.getSwOneChecked();
                }
                // Points slot 0's observer at this LiveData, replacing any earlier one, so its
                // later changes reach onFieldChange as slot 0. With no model, null is passed, and
                // safeUnbox below turns a null LiveData or null value into false.
                updateLiveDataRegistration(0, vModelSwOneChecked);

                // read safeUnbox(vModel.swOneChecked.getValue())
                vModelSwOneCheckedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwOneChecked != null ? vModelSwOneChecked.getValue() : null);
            }

            if ((dirtyFlags & 0x62L) != 0) {
                if (vModel != null) {
                    // read vModel.swTwoChecked
                    vModelSwTwoChecked = vModel.getSwTwoChecked();
                }
                updateLiveDataRegistration(1, vModelSwTwoChecked);

                // read safeUnbox(vModel.swTwoChecked.getValue())
                vModelSwTwoCheckedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwTwoChecked != null ? vModelSwTwoChecked.getValue() : null);
            }

            if ((dirtyFlags & 0x64L) != 0) {
                if (vModel != null) {
                    // read vModel.vibrationsSettingsStatus
                    vModelVibrationsSettingsStatus = vModel.getVibrationsSettingsStatus();
                }
                // The status value drives four views at once; 0x64 selects it on a full rebind, a
                // new model or bit 0x4.
                updateLiveDataRegistration(2, vModelVibrationsSettingsStatus);

                // read safeUnbox(vModel.vibrationsSettingsStatus.getValue())
                vModelVibrationsSettingsStatusGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelVibrationsSettingsStatus != null ? vModelVibrationsSettingsStatus.getValue() : null);
            // Records which branch of the visibility choice was taken: 0x100 for true and 0x80 for
            // false, set only in the local copy.
            if((dirtyFlags & 0x64L) != 0) {
                // Example: status true gives View.GONE, so ivDisable hides; false, or a null
                // model, gives View.VISIBLE.
                if(vModelVibrationsSettingsStatusGetValue) {
                        dirtyFlags |= 0x100L;
                } else {
                        dirtyFlags |= 0x80L;
                }
            }
            // read vModelVibrationsSettingsStatus ? View.GONE : View.VISIBLE
            vModelVibrationsSettingsStatusViewGONEViewVISIBLE = ((vModelVibrationsSettingsStatusGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }

            if ((dirtyFlags & 0x68L) != 0) {
                if (vModel != null) {
                    // read vModel.swThreeChecked
                    vModelSwThreeChecked = vModel.getSwThreeChecked();
                }
                updateLiveDataRegistration(3, vModelSwThreeChecked);

                // read safeUnbox(vModel.swThreeChecked.getValue())
                vModelSwThreeCheckedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwThreeChecked != null ? vModelSwThreeChecked.getValue() : null);
            }
        }
        // setChecked from CompoundButtonBindingAdapter skips the call when the box already has
        // that state, so rebinding fires no redundant checked change.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmOne, vModelSwOneCheckedGetValue);
        }
        // Example: status true checks swMain, enables the three checkboxes and hides ivDisable.
        // With a null model, all three are disabled and the overlay is shown.
        if ((dirtyFlags & 0x64L) != 0) {

            this.cbBmOne.setEnabled(vModelVibrationsSettingsStatusGetValue);
            this.cbBmThree.setEnabled(vModelVibrationsSettingsStatusGetValue);
            this.cbBmTwo.setEnabled(vModelVibrationsSettingsStatusGetValue);
            this.ivDisable.setVisibility(vModelVibrationsSettingsStatusViewGONEViewVISIBLE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.swMain, vModelVibrationsSettingsStatusGetValue);
        }
        // Listeners are attached only under 0x40 and not when the model changes, because each
        // listener reads mVModel at click time.
        if ((dirtyFlags & 0x40L) != 0) {

            this.cbBmOne.setOnClickListener(mCallback20);
            this.cbBmThree.setOnClickListener(mCallback22);
            this.cbBmTwo.setOnClickListener(mCallback21);
            this.swMain.setOnClickListener(mCallback19);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmThree, vModelSwThreeCheckedGetValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmTwo, vModelSwTwoCheckedGetValue);
        }
    }
    // callback3: bmClicked(2)
    private final android.view.View.OnClickListener mCallback21;
    // callback1: veStatusChanged()
    private final android.view.View.OnClickListener mCallback19;
    // callback2: bmClicked(1)
    private final android.view.View.OnClickListener mCallback20;
    // callback4: bmClicked(3)
    private final android.view.View.OnClickListener mCallback22;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Each case copies mVModel into a local once, so a concurrent setVModel cannot change the
     * reference between the null check and the call. A click before a model is set does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int id, View view) {
        switch(id) {
            // Id 3 is cbBmTwo and passes 2 to bmClicked; ids 2 and 4 pass 1 and 3 for cbBmOne and
            // cbBmThree.
            case 3: {
                // localize variables for thread safety
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel vModel = mVModel;



                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {



                    vModel.bmClicked(2);
                }
                break;
            }
            // Id 1 comes from swMain. veStatusChanged takes no argument, so the switch's checked
            // state is not passed on.
            case 1: {
                // localize variables for thread safety
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel vModel = mVModel;



                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {



                    vModel.veStatusChanged();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel vModel = mVModel;



                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {



                    vModel.bmClicked(1);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel vModel = mVModel;



                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {



                    vModel.bmClicked(3);
                }
                break;
            }
        }
    }
}
