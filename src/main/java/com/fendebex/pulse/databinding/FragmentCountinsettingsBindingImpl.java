/*
 * Keeps the count-in settings views in step with a CountInViewModel and sends clicks back to it.
 * It observes five MutableLiveData<Boolean> values: the three bar statuses set the radio buttons,
 * the count-in status sets swMain and shows or hides ivDisable, and the voice status sets
 * swMuteVoice inverted. A change only sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings later reads and clears those bits, rereads just the affected values and writes
 * the views. Clicks on the five controls reach _internalCallbackOnClick through numbered
 * callbacks, which call the model's methods.
 */
package com.fendebex.pulse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.settings.app.countin.CountInViewModel;

public class FragmentCountinsettingsBindingImpl extends FragmentCountinsettingsBinding implements com.fendebex.pulse.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Bits 0x1 to 0x10 mark the five observed values in registration order, 0x20 marks a new model
     * and 0x40 a full invalidate. The all-ones start keeps hasPendingBindings true until the first
     * pass.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only views without bound values are listed, at slots 7 to 12. The constructor reads
        // slots 1 to 6 as swMain, swOneBar, swTwoBars, swThreeBars, swMuteVoice and ivDisable.
        sViewsWithIds.put(R.id.headerView, 7);
        sViewsWithIds.put(R.id.view_shadow, 8);
        sViewsWithIds.put(R.id.item_label, 9);
        sViewsWithIds.put(R.id.tvHelpText, 10);
        sViewsWithIds.put(R.id.llMain, 11);
        sViewsWithIds.put(R.id.tvAccentHighlighter, 12);
    }

    public FragmentCountinsettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 13 covers slots 0 to 12, with slot 0 as the root LinearLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private FragmentCountinsettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observed fields; it matches registration ids 0 to 4 in
        // executeBindings and the cases of onFieldChange.
        super(bindingComponent, root, 5
                , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.LinearLayout) bindings[11]
                , (com.fendebex.pulse.ui.common.views.TealSwitchCompat) bindings[1]
                , (androidx.appcompat.widget.SwitchCompat) bindings[5]
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[2]
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[4]
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[3]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[10]
                , (android.view.View) bindings[8]
        );
        // initialize components
        this.ivDisable.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.swMain.setTag(null);
        this.swMuteVoice.setTag(null);
        this.swOneBar.setTag(null);
        this.swThreeBars.setTag(null);
        this.swTwoBars.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 4);
        mCallback2 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 5);
        mCallback3 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask tested in executeBindings (0x61, 0x62, 0x64, 0x68, 0x70
            // and 0x7f), so this one bit forces all five values to be reread and the listeners to
            // be attached.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 5 is the id of the model property, the same one passed to notifyPropertyChanged; any
        // other id returns false and changes nothing.
        if (5 == variableId) {
            setVModel((com.fendebex.pulse.ui.settings.app.countin.CountInViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVModel(@Nullable com.fendebex.pulse.ui.settings.app.countin.CountInViewModel VModel) {
        this.mVModel = VModel;
        synchronized (this) {
            // 0x20 is in each value mask but not in the 0x40 test, so a new model rereads all five
            // values without reattaching listeners. The callbacks read mVModel at click time, so
            // they follow the new model anyway.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateLiveDataRegistration: case 0 is swBar1Status,
        // and so on up to case 4 for the count-in status. An unknown id returns false.
        switch (localFieldId) {
            case 0:
                return onChangeVModelSwBar1Status((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onChangeVModelSwBar3Status((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2:
                return onChangeVModelSwBar2Status((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3:
                return onChangeVModelCountInVoiceSwitchStatus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4:
                return onChangeVModelCountInSwitchSettingsStatus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVModelSwBar1Status(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwBar1Status, int fieldId) {
        // Only fieldId 0 marks the value dirty; any other id returns false and leaves the flags
        // alone.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVModelSwBar3Status(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwBar3Status, int fieldId) {
        // Bit 0x2 feeds swThreeBars, so the bar 3 status drives the three-bars button.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVModelSwBar2Status(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwBar2Status, int fieldId) {
        // Bit 0x4 feeds swTwoBars from the bar 2 status.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVModelCountInVoiceSwitchStatus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelCountInVoiceSwitchStatus, int fieldId) {
        // Bit 0x8 feeds swMuteVoice, which shows the inverse of this value.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVModelCountInSwitchSettingsStatus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelCountInSwitchSettingsStatus, int fieldId) {
        // Bit 0x10 feeds both swMain's checked state and ivDisable's visibility.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and reset happen under the lock, so a change that arrives during the
            // pass sets a fresh bit for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CountInViewModel vModel = mVModel;
        boolean swOneBarChecked = false;
        boolean swThreeBarsChecked = false;
        boolean swTwoBarsChecked = false;
        boolean swMuteVoiceChecked = false;
        boolean countInEnabled = false;
        // These defaults apply when the model or a LiveData is null; safeUnbox turns a null
        // Boolean into false.
        int ivDisableVisibility = View.VISIBLE;

        if ((dirtyFlags & 0x7fL) != 0) {
            // Each block is gated by its own bit plus 0x20 and 0x40. For example, if only
            // swBar1Status changed, dirtyFlags is 0x1, so only this block runs and only swOneBar
            // is written below.
            if ((dirtyFlags & 0x61L) != 0) {
                MutableLiveData<Boolean> vModelSwBar1Status = null;
                if (vModel != null) {
                    // read vModel.swBar1Status
                    vModelSwBar1Status = vModel.getSwBar1Status();
                }
                // Registering under id 0 moves the observer from the LiveData registered before to
                // this one, so after a model swap the old model's changes no longer set bit 0x1.
                updateLiveDataRegistration(0, vModelSwBar1Status);
                swOneBarChecked = ViewDataBinding.safeUnbox(vModelSwBar1Status != null ? vModelSwBar1Status.getValue() : null);
            }
            if ((dirtyFlags & 0x62L) != 0) {
                MutableLiveData<Boolean> vModelSwBar3Status = null;
                if (vModel != null) {
                    // read vModel.swBar3Status
                    vModelSwBar3Status = vModel.getSwBar3Status();
                }
                updateLiveDataRegistration(1, vModelSwBar3Status);
                swThreeBarsChecked = ViewDataBinding.safeUnbox(vModelSwBar3Status != null ? vModelSwBar3Status.getValue() : null);
            }
            if ((dirtyFlags & 0x64L) != 0) {
                MutableLiveData<Boolean> vModelSwBar2Status = null;
                if (vModel != null) {
                    // read vModel.swBar2Status
                    vModelSwBar2Status = vModel.getSwBar2Status();
                }
                updateLiveDataRegistration(2, vModelSwBar2Status);
                swTwoBarsChecked = ViewDataBinding.safeUnbox(vModelSwBar2Status != null ? vModelSwBar2Status.getValue() : null);
            }
            if ((dirtyFlags & 0x68L) != 0) {
                MutableLiveData<Boolean> vModelCountInVoiceSwitchStatus = null;
                if (vModel != null) {
                    // read vModel.countInVoiceSwitchStatus
                    vModelCountInVoiceSwitchStatus = vModel.getCountInVoiceSwitchStatus();
                }
                // A missing model or a null value unboxes to false, which leaves swMuteVoice
                // checked after the inversion below.
                updateLiveDataRegistration(3, vModelCountInVoiceSwitchStatus);
                // the mute switch shows the inverse of the voice status
                swMuteVoiceChecked = !ViewDataBinding.safeUnbox(vModelCountInVoiceSwitchStatus != null ? vModelCountInVoiceSwitchStatus.getValue() : null);
            }
            if ((dirtyFlags & 0x70L) != 0) {
                MutableLiveData<Boolean> vModelCountInSwitchSettingsStatus = null;
                if (vModel != null) {
                    // read vModel.countInSwitchSettingsStatus
                    vModelCountInSwitchSettingsStatus = vModel.getCountInSwitchSettingsStatus();
                }
                updateLiveDataRegistration(4, vModelCountInSwitchSettingsStatus);
                // For example, true gives countInEnabled true and ivDisable GONE, while null or
                // false leaves swMain unchecked and ivDisable VISIBLE.
                countInEnabled = ViewDataBinding.safeUnbox(vModelCountInSwitchSettingsStatus != null ? vModelCountInSwitchSettingsStatus.getValue() : null);
                dirtyFlags |= countInEnabled ? 0x100L : 0x80L;
                // the disable overlay is hidden while count-in is on
                ivDisableVisibility = countInEnabled ? View.GONE : View.VISIBLE;
            }
        }
        // All writes come after all reads and reuse the same masks, so a view is written only when
        // one of its sources or the model changed.
        if ((dirtyFlags & 0x70L) != 0) {
            this.ivDisable.setVisibility(ivDisableVisibility);
            CompoundButtonBindingAdapter.setChecked(this.swMain, countInEnabled);
        }
        // Listeners are set only on a full invalidate; setVModel leaves them in place because each
        // click reads mVModel when it happens.
        if ((dirtyFlags & 0x40L) != 0) {
            this.swMain.setOnClickListener(mCallback1);
            this.swMuteVoice.setOnClickListener(mCallback5);
            this.swOneBar.setOnClickListener(mCallback2);
            this.swThreeBars.setOnClickListener(mCallback4);
            this.swTwoBars.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swMuteVoice, swMuteVoiceChecked);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swOneBar, swOneBarChecked);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swThreeBars, swThreeBarsChecked);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swTwoBars, swTwoBarsChecked);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.fendebex.pulse.ui.settings.app.countin.CountInViewModel vModel = mVModel;
        // With no model set, every click is dropped. Otherwise the source id picks the action; for
        // example id 3 comes from swTwoBars and passes 2.
        switch (sourceId) {
            case 1: {
                if (vModel != null) {
                    vModel.countInStatusChanged();
                }
                break;
            }
            case 2: {
                if (vModel != null) {
                    vModel.swBarClicked(1);
                }
                break;
            }
            case 3: {
                if (vModel != null) {
                    vModel.swBarClicked(2);
                }
                break;
            }
            case 4: {
                if (vModel != null) {
                    vModel.swBarClicked(3);
                }
                break;
            }
            case 5: {
                if (vModel != null) {
                    // The mute switch calls countInVolumeStatusChanged. Its shown state is set
                    // from the voice status, inverted, on a later pass that has bit 0x8.
                    vModel.countInVolumeStatusChanged();
                }
                break;
            }
        }
    }
}
