/*
 * Keeps the tone-settings screen's views in step with a ToneSettingsFragmentViewModel. Nine
 * LiveData values drive three checkboxes, the main switch, an overlay image, two seek bars and
 * three accent tone labels. Pending work is tracked as bits in mDirtyFlags: a LiveData change sets
 * that value's own bit through onFieldChange, setVModel sets 0x200 and invalidateAll sets 0x400.
 * executeBindings takes and clears those bits under the lock, re-reads and re-registers only the
 * dirty LiveData, then pushes the values into the views. Seek bar drags write back into
 * masterVolume and accentVolSelected through the two inverse listeners, and checkbox clicks reach
 * vModel.bmClicked through _internalCallbackOnClick.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

public class FragmentMetronomeToneSettingsBindingImpl extends FragmentMetronomeToneSettingsBinding implements com.fendebex.pulse.generated.callback.OnClickListener.Listener {

    /**
     * sIncludes stays null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array that mapBindings fills. Slots 11 to
        // 22 are views that have ids but no bound expressions; slots 0 to 10 are the root and the
        // views with bindings, which mapBindings finds some other way.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerView, 11);
        sViewsWithIds.put(R.id.llBm, 12);
        sViewsWithIds.put(R.id.amAccentSettingsOne, 13);
        sViewsWithIds.put(R.id.amAccentSettingsTwo, 14);
        sViewsWithIds.put(R.id.amAccentSettingsThree, 15);
        sViewsWithIds.put(R.id.vTemp, 16);
        sViewsWithIds.put(R.id.ivVolMin, 17);
        sViewsWithIds.put(R.id.ivVolMax, 18);
        sViewsWithIds.put(R.id.ivVolMinAccent, 19);
        sViewsWithIds.put(R.id.ivVolMaxAccent, 20);
        sViewsWithIds.put(R.id.vSep5, 21);
        sViewsWithIds.put(R.id.rvAccentTones, 22);
    }
    /**
     * Runs on every progress change of the id-less seek bar in slot 9 and copies the progress into
     * vModel.accentVolSelected. If vModel or that LiveData is null, the drag is dropped and the
     * model keeps its old value. mVModel is read when each event arrives, so the listener follows
     * later setVModel calls without being attached again.
     */
    private androidx.databinding.InverseBindingListener mboundView9androidProgressAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vModel.accentVolSelected.getValue()
            int progress = mboundView9.getProgress();
            // vModel.accentVolSelected != null
            boolean vModelAccentVolSelectedJavaLangObjectNull = false;
            // vModel != null
            boolean vModelJavaLangObjectNull = false;
            // vModel.accentVolSelected
            androidx.lifecycle.MutableLiveData<java.lang.Integer> vModelAccentVolSelected = null;
            // vModel
            com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragmentViewModel vModel = mVModel;



            vModelJavaLangObjectNull = (vModel) != (null);
            if (vModelJavaLangObjectNull) {


                vModelAccentVolSelected = vModel.getAccentVolSelected();

                vModelAccentVolSelectedJavaLangObjectNull = (vModelAccentVolSelected) != (null);
                if (vModelAccentVolSelectedJavaLangObjectNull) {




                    // setValue marks flag 0x100 through onChangeVModelAccentVolSelected, so the
                    // next binding pass sets the same progress back on this seek bar.
                    vModelAccentVolSelected.setValue(progress);
                }
            }
        }
    };
    /**
     * Does the same for sbMasterVol: each progress change goes into vModel.masterVolume. The write
     * is skipped when vModel or masterVolume is null. The resulting 0x20 flag makes the next pass
     * push the value back to sbMasterVol.
     */
    private androidx.databinding.InverseBindingListener sbMasterVolandroidProgressAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vModel.masterVolume.getValue()
            int progress = sbMasterVol.getProgress();
            // vModel.masterVolume != null
            boolean vModelMasterVolumeJavaLangObjectNull = false;
            // vModel != null
            boolean vModelJavaLangObjectNull = false;
            // vModel.masterVolume
            androidx.lifecycle.MutableLiveData<java.lang.Integer> vModelMasterVolume = null;
            // vModel
            com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragmentViewModel vModel = mVModel;



            vModelJavaLangObjectNull = (vModel) != (null);
            if (vModelJavaLangObjectNull) {


                vModelMasterVolume = vModel.getMasterVolume();

                vModelMasterVolumeJavaLangObjectNull = (vModelMasterVolume) != (null);
                if (vModelMasterVolumeJavaLangObjectNull) {




                    vModelMasterVolume.setValue(progress);
                }
            }
        }
    };
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // view fields
    @NonNull
    private final androidx.appcompat.widget.AppCompatSeekBar mboundView9;
    // OnClickListeners
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    /**
     * The three click callbacks are built once in the constructor and attached only in the 0x400
     * pass of executeBindings.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;

    /**
     * mapBindings walks the inflated tree into a 23-entry array, one slot per index 0 to 22 used
     * below.
     */
    public FragmentMetronomeToneSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private FragmentMetronomeToneSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of LiveData observer slots, ids 0 to 8, that
        // updateLiveDataRegistration and onFieldChange use. The casts follow the superclass
        // parameter order, so the slot numbers are not ascending. Changing a slot index here binds
        // the wrong view to a field.
        super(bindingComponent, root, 9
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[13]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[15]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[14]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.CheckBox) bindings[4]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.LinearLayout) bindings[12]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[16]
            );
        // Binding-layout tags on bound views are cleared once mapBindings has used them.
        // setRootTag then stores this binding on the root view.
        this.cbBmOne.setTag(null);
        this.cbBmThree.setTag(null);
        this.cbBmTwo.setTag(null);
        this.ivDisable.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView9 = (androidx.appcompat.widget.AppCompatSeekBar) bindings[9];
        this.mboundView9.setTag(null);
        this.sbMasterVol.setTag(null);
        this.swMain.setTag(null);
        this.tvAccentToneOne.setTag(null);
        this.tvAccentToneThree.setTag(null);
        this.tvAccentToneTwo.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 3);
        // Source ids chosen here are what _internalCallbackOnClick switches on: id 1 (mCallback9)
        // becomes bmClicked(0), id 2 (mCallback10) becomes bmClicked(1), and id 3 (mCallback11)
        // becomes bmClicked(2).
        mCallback9 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 1);
        mCallback10 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 2);
        // Without this call the views would show layout defaults and have no listeners until a
        // LiveData or the view model changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, so the field's all-ones starting value is replaced by 0x400.
                // Every mask in executeBindings includes 0x400, so this still forces every
                // LiveData to be re-read, and it is also the one bit that attaches the listeners.
                mDirtyFlags = 0x400L;
        }
        // requestRebind schedules a binding pass rather than running executeBindings right away.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only the field is tested; the 0x800 and 0x1000 bits are set on executeBindings'
            // local copy and never reach mDirtyFlags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 3 is the only one this binding accepts, the same id setVModel passes to
        // notifyPropertyChanged. Any other id returns false so the caller can tell the variable
        // was not applied.
        if (3 == variableId) {
            setVModel((com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVModel(@Nullable com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragmentViewModel VModel) {
        // The field is written outside the lock and only then flagged. Bit 0x200 is in every block
        // mask, so a new view model, or null, makes the next pass re-read all nine LiveData. With
        // null, each observer slot is unregistered and the views get null text, unchecked boxes,
        // zero progress and a visible ivDisable.
        this.mVModel = VModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot that executeBindings passed to updateLiveDataRegistration for that
     * LiveData. Returning true asks the base class for a rebind. An id outside 0 to 8 returns
     * false and changes nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVModelSwOneChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVModelSwTwoChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeVModelAccentToneThreeStr((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeVModelToneSettingsStatus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVModelAccentToneOneStr((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeVModelMasterVolume((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeVModelSwThreeChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeVModelAccentToneTwoStr((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeVModelAccentVolSelected((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChange handler sets bit 1 << slot for its LiveData; here slot 0 gives 0x1. Only
     * fieldId 0 is accepted; any other fieldId returns false and leaves the flags alone.
     */
    private boolean onChangeVModelSwOneChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwOneChecked, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVModelSwTwoChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwTwoChecked, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVModelAccentToneThreeStr(androidx.lifecycle.MutableLiveData<java.lang.String> VModelAccentToneThreeStr, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Flag 0x8 fans out to five views in executeBindings: the enabled state of all three
     * checkboxes, swMain's checked state and ivDisable's visibility.
     */
    private boolean onChangeVModelToneSettingsStatus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelToneSettingsStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVModelAccentToneOneStr(androidx.lifecycle.MutableLiveData<java.lang.String> VModelAccentToneOneStr, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 5, flag 0x20: a masterVolume change redoes only sbMasterVol's progress.
     */
    private boolean onChangeVModelMasterVolume(androidx.lifecycle.MutableLiveData<java.lang.Integer> VModelMasterVolume, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVModelSwThreeChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwThreeChecked, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVModelAccentToneTwoStr(androidx.lifecycle.MutableLiveData<java.lang.String> VModelAccentToneTwoStr, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 8, flag 0x100: an accentVolSelected change redoes only the slot-9 seek bar's progress.
     */
    private boolean onChangeVModelAccentVolSelected(androidx.lifecycle.MutableLiveData<java.lang.Integer> VModelAccentVolSelected, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags inside one lock means a change arriving during the pass
        // sets a fresh bit and causes another pass, instead of being wiped out by a later clear.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // vModel.accentToneThreeStr.getValue()
        java.lang.String vModelAccentToneThreeStrGetValue = null;
        // vModel.accentToneOneStr.getValue()
        java.lang.String vModelAccentToneOneStrGetValue = null;
        // vModel.accentToneTwoStr.getValue()
        java.lang.String vModelAccentToneTwoStrGetValue = null;
        // safeUnbox(vModel.swThreeChecked.getValue())
        boolean vModelSwThreeCheckedJavaLangObjectNullGetValue = false;
        // vModel.toneSettingsStatus.getValue()
        java.lang.Boolean vModelToneSettingsStatusGetValue = null;
        // safeUnbox(vModel.masterVolume.getValue())
        int vModelMasterVolumeJavaLangObjectNullGetValue = 0;
        // safeUnbox(vModel.swOneChecked.getValue())
        boolean vModelSwOneCheckedJavaLangObjectNullGetValue = false;
        // vModel.swTwoChecked
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelSwTwoChecked = null;
        // vModel.swTwoChecked.getValue()
        java.lang.Boolean vModelSwTwoCheckedGetValue = null;
        // safeUnbox(vModel.swTwoChecked.getValue())
        boolean vModelSwTwoCheckedJavaLangObjectNullGetValue = false;
        // vModel.accentToneThreeStr
        androidx.lifecycle.MutableLiveData<java.lang.String> vModelAccentToneThreeStr = null;
        // vModel.swThreeChecked
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelSwThreeChecked = null;
        // vModel.accentVolSelected
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vModelAccentVolSelected = null;
        // vModel.masterVolume
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vModelMasterVolume = null;
        // vModel.accentToneTwoStr
        androidx.lifecycle.MutableLiveData<java.lang.String> vModelAccentToneTwoStr = null;
        // vModel.swOneChecked
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelSwOneChecked = null;
        // vModel.toneSettingsStatus
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vModelToneSettingsStatus = null;
        // vModel
        com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragmentViewModel vModel = mVModel;
        // vModel.masterVolume.getValue()
        java.lang.Integer vModelMasterVolumeGetValue = null;
        // vModel.accentToneOneStr
        androidx.lifecycle.MutableLiveData<java.lang.String> vModelAccentToneOneStr = null;
        // vModel.swThreeChecked.getValue()
        java.lang.Boolean vModelSwThreeCheckedGetValue = null;
        // safeUnbox(vModel.toneSettingsStatus.getValue())
        boolean vModelToneSettingsStatusJavaLangObjectNullGetValue = false;
        // safeUnbox(vModel.toneSettingsStatus.getValue()) ? View.GONE : View.VISIBLE
        int vModelToneSettingsStatusJavaLangObjectNullViewGONEViewVISIBLE = 0;
        // vModel.accentVolSelected.getValue()
        java.lang.Integer vModelAccentVolSelectedGetValueGetValue = null;
        // safeUnbox(vModel.accentVolSelected.getValue())
        int vModelAccentVolSelectedGetValue = 0;
        // vModel.swOneChecked.getValue()
        java.lang.Boolean vModelSwOneCheckedGetValue = null;

        // 0x7ff covers bits 0 to 10, every bit these read blocks test. Each block mask is 0x600,
        // meaning a view model change or invalidateAll, plus one LiveData bit. Example: if only
        // accentToneOneStr changed, dirtyFlags is 0x10. Only 0x610 matches, so just
        // tvAccentToneOne is refreshed: 0x10 & 0x601 is 0, and likewise for the other masks.
        if ((dirtyFlags & 0x7ffL) != 0) {


                if ((dirtyFlags & 0x601L) != 0) {

                        if (vModel != null) {
                            // read vModel.swOneChecked
                            vModelSwOneChecked = vModel.getSwOneChecked();
                        }
                        // This runs even when vModel is null, so slot 0 is re-pointed at the
                        // current LiveData or cleared. Without it, a replaced view model's old
                        // LiveData would keep driving this checkbox.
                        updateLiveDataRegistration(0, vModelSwOneChecked);


                        if (vModelSwOneChecked != null) {
                            // read vModel.swOneChecked.getValue()
                            vModelSwOneCheckedGetValue = vModelSwOneChecked.getValue();
                        }


                        // read safeUnbox(vModel.swOneChecked.getValue())
                        vModelSwOneCheckedJavaLangObjectNullGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwOneCheckedGetValue);
                }
                if ((dirtyFlags & 0x602L) != 0) {

                        if (vModel != null) {
                            // read vModel.swTwoChecked
                            vModelSwTwoChecked = vModel.getSwTwoChecked();
                        }
                        updateLiveDataRegistration(1, vModelSwTwoChecked);


                        if (vModelSwTwoChecked != null) {
                            // read vModel.swTwoChecked.getValue()
                            vModelSwTwoCheckedGetValue = vModelSwTwoChecked.getValue();
                        }


                        // read safeUnbox(vModel.swTwoChecked.getValue())
                        vModelSwTwoCheckedJavaLangObjectNullGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwTwoCheckedGetValue);
                }
                if ((dirtyFlags & 0x604L) != 0) {

                        if (vModel != null) {
                            // read vModel.accentToneThreeStr
                            vModelAccentToneThreeStr = vModel.getAccentToneThreeStr();
                        }
                        updateLiveDataRegistration(2, vModelAccentToneThreeStr);


                        if (vModelAccentToneThreeStr != null) {
                            // read vModel.accentToneThreeStr.getValue()
                            vModelAccentToneThreeStrGetValue = vModelAccentToneThreeStr.getValue();
                        }
                }
                // The status value is unboxed once and reused for five view updates below. True
                // gives GONE for ivDisable; false or null gives VISIBLE.
                if ((dirtyFlags & 0x608L) != 0) {

                        if (vModel != null) {
                            // read vModel.toneSettingsStatus
                            vModelToneSettingsStatus = vModel.getToneSettingsStatus();
                        }
                        updateLiveDataRegistration(3, vModelToneSettingsStatus);


                        if (vModelToneSettingsStatus != null) {
                            // read vModel.toneSettingsStatus.getValue()
                            vModelToneSettingsStatusGetValue = vModelToneSettingsStatus.getValue();
                        }


                        // read safeUnbox(vModel.toneSettingsStatus.getValue())
                        vModelToneSettingsStatusJavaLangObjectNullGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelToneSettingsStatusGetValue);
                    // The 0x1000 and 0x800 bits record only which branch of the visibility choice
                    // was taken, and they go into the local copy.
                    if((dirtyFlags & 0x608L) != 0) {
                        if(vModelToneSettingsStatusJavaLangObjectNullGetValue) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                    // read safeUnbox(vModel.toneSettingsStatus.getValue()) ? View.GONE : View.VISIBLE
                    vModelToneSettingsStatusJavaLangObjectNullViewGONEViewVISIBLE = ((vModelToneSettingsStatusJavaLangObjectNullGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
                if ((dirtyFlags & 0x610L) != 0) {

                        if (vModel != null) {
                            // read vModel.accentToneOneStr
                            vModelAccentToneOneStr = vModel.getAccentToneOneStr();
                        }
                        updateLiveDataRegistration(4, vModelAccentToneOneStr);


                        if (vModelAccentToneOneStr != null) {
                            // read vModel.accentToneOneStr.getValue()
                            vModelAccentToneOneStrGetValue = vModelAccentToneOneStr.getValue();
                        }
                }
                // A null or unset masterVolume unboxes to 0, so sbMasterVol then shows zero
                // progress.
                if ((dirtyFlags & 0x620L) != 0) {

                        if (vModel != null) {
                            // read vModel.masterVolume
                            vModelMasterVolume = vModel.getMasterVolume();
                        }
                        updateLiveDataRegistration(5, vModelMasterVolume);


                        if (vModelMasterVolume != null) {
                            // read vModel.masterVolume.getValue()
                            vModelMasterVolumeGetValue = vModelMasterVolume.getValue();
                        }


                        // read safeUnbox(vModel.masterVolume.getValue())
                        vModelMasterVolumeJavaLangObjectNullGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelMasterVolumeGetValue);
                }
                if ((dirtyFlags & 0x640L) != 0) {

                        if (vModel != null) {
                            // read vModel.swThreeChecked
                            vModelSwThreeChecked = vModel.getSwThreeChecked();
                        }
                        updateLiveDataRegistration(6, vModelSwThreeChecked);


                        if (vModelSwThreeChecked != null) {
                            // read vModel.swThreeChecked.getValue()
                            vModelSwThreeCheckedGetValue = vModelSwThreeChecked.getValue();
                        }


                        // read safeUnbox(vModel.swThreeChecked.getValue())
                        vModelSwThreeCheckedJavaLangObjectNullGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelSwThreeCheckedGetValue);
                }
                if ((dirtyFlags & 0x680L) != 0) {

                        if (vModel != null) {
                            // read vModel.accentToneTwoStr
                            vModelAccentToneTwoStr = vModel.getAccentToneTwoStr();
                        }
                        updateLiveDataRegistration(7, vModelAccentToneTwoStr);


                        if (vModelAccentToneTwoStr != null) {
                            // read vModel.accentToneTwoStr.getValue()
                            vModelAccentToneTwoStrGetValue = vModelAccentToneTwoStr.getValue();
                        }
                }
                // accentVolSelected feeds the seek bar in slot 9, which has no id and so no public
                // field.
                if ((dirtyFlags & 0x700L) != 0) {

                        if (vModel != null) {
                            // read vModel.accentVolSelected
                            vModelAccentVolSelected = vModel.getAccentVolSelected();
                        }
                        updateLiveDataRegistration(8, vModelAccentVolSelected);


                        if (vModelAccentVolSelected != null) {
                            // read vModel.accentVolSelected.getValue()
                            vModelAccentVolSelectedGetValueGetValue = vModelAccentVolSelected.getValue();
                        }


                        // read safeUnbox(vModel.accentVolSelected.getValue())
                        vModelAccentVolSelectedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vModelAccentVolSelectedGetValueGetValue);
                }
        }

        // View updates use the same masks as the reads, so a view is touched only if its source
        // was read in this pass. The locals still hold their initial null, false or 0 otherwise.
        if ((dirtyFlags & 0x601L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmOne, vModelSwOneCheckedJavaLangObjectNullGetValue);
        }
        // One status value drives three checkboxes' enabled state, the overlay's visibility and
        // swMain's checked state. This binding attaches no listener to swMain, so the switch is
        // one-way from the model here.
        if ((dirtyFlags & 0x608L) != 0) {

            this.cbBmOne.setEnabled(vModelToneSettingsStatusJavaLangObjectNullGetValue);
            this.cbBmThree.setEnabled(vModelToneSettingsStatusJavaLangObjectNullGetValue);
            this.cbBmTwo.setEnabled(vModelToneSettingsStatusJavaLangObjectNullGetValue);
            this.ivDisable.setVisibility(vModelToneSettingsStatusJavaLangObjectNullViewGONEViewVISIBLE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.swMain, vModelToneSettingsStatusJavaLangObjectNullGetValue);
        }
        // Only the 0x400 pass, from invalidateAll, attaches listeners; setVModel alone does not.
        // The listeners read mVModel when they fire, so they keep working after the view model is
        // swapped.
        if ((dirtyFlags & 0x400L) != 0) {

            this.cbBmOne.setOnClickListener(mCallback9);
            this.cbBmThree.setOnClickListener(mCallback11);
            this.cbBmTwo.setOnClickListener(mCallback10);
            // The three null arguments are the start, stop and progress-changed listeners. Only
            // the inverse listener is set, and it is called on each progress change.
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.mboundView9, null, null, null, mboundView9androidProgressAttrChanged);
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.sbMasterVol, null, null, null, sbMasterVolandroidProgressAttrChanged);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmThree, vModelSwThreeCheckedJavaLangObjectNullGetValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBmTwo, vModelSwTwoCheckedJavaLangObjectNullGetValue);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            // safeUnbox makes a null accentVolSelected show as progress 0.
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.mboundView9, vModelAccentVolSelectedGetValue);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.sbMasterVol, vModelMasterVolumeJavaLangObjectNullGetValue);
        }
        // Null strings from a null view model or an unset LiveData are passed straight to setText.
        if ((dirtyFlags & 0x610L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAccentToneOne, vModelAccentToneOneStrGetValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAccentToneThree, vModelAccentToneThreeStrGetValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAccentToneTwo, vModelAccentToneTwoStrGetValue);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vModel
        com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragmentViewModel vModel = mVModel;
        // vModel != null
        boolean vModelJavaLangObjectNull = false;


        // Source ids map to indices shifted by one: id 1 (cbBmOne) sends 0, id 2 (cbBmTwo) sends 1
        // and id 3 (cbBmThree) sends 2. With no view model the click calls nothing, and the
        // checkbox's own checked state is not reset from swOneChecked, swTwoChecked or
        // swThreeChecked until a later rebind.
        switch(sourceId) {
            case 3: {
                // vModel.bmClicked(2)
                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {


                    vModel.bmClicked(2);
                }
                break;
            }
            case 1: {
                // vModel.bmClicked(0)
                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {


                    vModel.bmClicked(0);
                }
                break;
            }
            case 2: {
                // vModel.bmClicked(1)
                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {


                    vModel.bmClicked(1);
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vModel.swOneChecked
        flag 1 (0x2L): vModel.swTwoChecked
        flag 2 (0x4L): vModel.accentToneThreeStr
        flag 3 (0x8L): vModel.toneSettingsStatus
        flag 4 (0x10L): vModel.accentToneOneStr
        flag 5 (0x20L): vModel.masterVolume
        flag 6 (0x40L): vModel.swThreeChecked
        flag 7 (0x80L): vModel.accentToneTwoStr
        flag 8 (0x100L): vModel.accentVolSelected
        flag 9 (0x200L): vModel
        flag 10 (0x400L): null
        flag 11 (0x800L): safeUnbox(vModel.toneSettingsStatus.getValue()) ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): safeUnbox(vModel.toneSettingsStatus.getValue()) ? View.GONE : View.VISIBLE
    flag mapping end*/
}
