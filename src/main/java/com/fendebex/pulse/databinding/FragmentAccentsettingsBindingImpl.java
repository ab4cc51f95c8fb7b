/*
 * Binds an accent-settings screen to an AccentSettingFragmentViewModel. Sixteen MutableLiveData
 * values in the view model drive checkbox and switch states, enabled flags and View visibilities,
 * and clicks on three checkboxes and five colour containers call back into the view model. Every
 * observed LiveData and each settable variable owns one bit in a long dirty mask. Change handlers
 * and setters only set bits and request a rebind; executeBindings later snapshots the mask and
 * updates just the views whose bits are set, re-registering each LiveData slot against the current
 * view model as it goes. One click dispatcher maps eight callback ids to bmClicked(1..3) or to
 * selAccentColor with one of five TICK_COLOR constants.
 */
package com.fendebex.pulse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.settings.app.accent.AccentSettingFragmentViewModel;
import com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem;

/**
 * Implements the click Listener interface so that every OnClickListener built in the constructor
 * reports back to _internalCallbackOnClick with its own id. Most views live in fields of the
 * superclass FragmentAccentsettingsBinding, which this class fills from the bindings array; only
 * views the superclass does not expose are held here.
 */
public class FragmentAccentsettingsBindingImpl extends FragmentAccentsettingsBinding implements com.fendebex.pulse.generated.callback.OnClickListener.Listener {

    /**
     * Stays null because the layout pulls in no included binding layouts, so mapBindings has
     * nothing of that kind to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        // Views that carry an id but no binding expression are placed by id into slots 40 through
        // 58 of the bindings array, while slots 0 through 39 hold the views the layout tagged for
        // binding. These slot numbers must match the indices the constructor reads; for example
        // headerView goes to slot 40 and is read back as bindings[40] for the HeaderView argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerView, 40);
        sViewsWithIds.put(R.id.item_label, 41);
        sViewsWithIds.put(R.id.llBm, 42);
        sViewsWithIds.put(R.id.amAccentSettingsOne, 43);
        sViewsWithIds.put(R.id.amAccentSettingsTwo, 44);
        sViewsWithIds.put(R.id.amAccentSettingsThree, 45);
        sViewsWithIds.put(R.id.vTemp, 46);
        sViewsWithIds.put(R.id.llMain, 47);
        sViewsWithIds.put(R.id.tvHelpText, 48);
        sViewsWithIds.put(R.id.vSep5, 49);
        sViewsWithIds.put(R.id.vSep2, 50);
        sViewsWithIds.put(R.id.vSep3, 51);
        sViewsWithIds.put(R.id.tvFlashHelpText, 52);
        sViewsWithIds.put(R.id.vSep4, 53);
        sViewsWithIds.put(R.id.tvAccentHighlighter, 54);
        sViewsWithIds.put(R.id.llMetro1, 55);
        sViewsWithIds.put(R.id.llMetro2, 56);
        sViewsWithIds.put(R.id.ivColorDisable, 57);
        sViewsWithIds.put(R.id.tvDeviceSyncText, 58);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Clickable container; executeBindings attaches mCallback4 to it, and that click selects
     * Constants.TICK_COLOR_0.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView24;
    /**
     * Shown only while selDefaultHighlightColor holds true; it is GONE when the value is false or
     * null, or when there is no view model.
     */
    @NonNull
    private final android.widget.ImageView mboundView26;
    /**
     * Clickable container given mCallback5, whose click selects TICK_COLOR_1.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView27;
    /**
     * Visibility follows selBluewHighlightColor: VISIBLE for true, GONE otherwise.
     */
    @NonNull
    private final android.widget.ImageView mboundView29;
    /**
     * Clickable container given mCallback6, whose click selects TICK_COLOR_2.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView30;
    /**
     * Visibility follows selPurpleHighlightColor: VISIBLE for true, GONE otherwise.
     */
    @NonNull
    private final android.widget.ImageView mboundView32;
    /**
     * Clickable container given mCallback7, whose click selects TICK_COLOR_3.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView33;
    /**
     * Visibility follows selRedHighlightColor: VISIBLE for true, GONE otherwise.
     */
    @NonNull
    private final android.widget.ImageView mboundView35;
    /**
     * Clickable container given mCallback8, whose click selects TICK_COLOR_4.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView36;
    /**
     * Visibility follows selOrangeHighlightColor: VISIBLE for true, GONE otherwise.
     */
    @NonNull
    private final android.widget.ImageView mboundView38;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Each of the eight listeners carries a fixed id from 1 to 8 and forwards clicks to
     * _internalCallbackOnClick. Ids 1 to 3 belong to cbBmOne, cbBmTwo and cbBmThree, and ids 4 to
     * 8 to the five colour containers. They are final and built once, so a rebind never replaces
     * them.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Public entry point. mapBindings walks the inflated root and fills an array of 59 slots
     * (indices 0 to 58), using the binding tags for bound views and sViewsWithIds for the rest. It
     * then hands that array to the private constructor.
     */
    public FragmentAccentsettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 59, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to its view type for the superclass, keeps the views only this class uses,
     * clears their tags, builds the click listeners and finally marks everything dirty. If a slot
     * index disagrees with the layout, the cast throws ClassCastException, or the view arrives as
     * null when the slot is empty.
     */
    private FragmentAccentsettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 16 is the number of local observable fields. It must cover every registration index
        // used in executeBindings, and those run from 0 to 15.
        super(bindingComponent, root, 16
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[43]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[45]
            , (com.fendebex.pulse.ui.metronome.views.AccentsMarker) bindings[44]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[14]
            , (android.widget.CheckBox) bindings[8]
            , (com.fendebex.pulse.ui.common.views.HeaderView) bindings[40]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[41]
            , (android.widget.ImageView) bindings[57]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[55]
            , (android.widget.LinearLayout) bindings[56]
            , (androidx.appcompat.widget.SwitchCompat) bindings[20]
            , (androidx.appcompat.widget.SwitchCompat) bindings[22]
            , (androidx.appcompat.widget.SwitchCompat) bindings[23]
            , (androidx.appcompat.widget.SwitchCompat) bindings[21]
            , (com.fendebex.pulse.ui.common.views.TealSwitchCompat) bindings[1]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[48]
            , (android.view.View) bindings[50]
            , (android.view.View) bindings[51]
            , (android.view.View) bindings[53]
            , (android.view.View) bindings[49]
            , (android.view.View) bindings[46]
            );
        // Each bound view's tag is set back to null once mapBindings has used it to find the view.
        this.cbBmOne.setTag(null);
        this.cbBmThree.setTag(null);
        this.cbBmTwo.setTag(null);
        this.ivDisable.setTag(null);
        this.ivMetro1.setTag(null);
        this.ivMetro2.setTag(null);
        this.ivMetro3.setTag(null);
        this.ivMetro4.setTag(null);
        this.ivMetro5.setTag(null);
        // Slot 0 is the layout root. Like the other views held only by this class, it is stored
        // and untagged here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView24 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView26 = (android.widget.ImageView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView29 = (android.widget.ImageView) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView30 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView32 = (android.widget.ImageView) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView33 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[33];
        this.mboundView33.setTag(null);
        this.mboundView35 = (android.widget.ImageView) bindings[35];
        this.mboundView35.setTag(null);
        this.mboundView36 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[36];
        this.mboundView36.setTag(null);
        this.mboundView38 = (android.widget.ImageView) bindings[38];
        this.mboundView38.setTag(null);
        this.swAccentMarker.setTag(null);
        this.swFlashBeatCounter.setTag(null);
        this.swFlashCameraLED.setTag(null);
        this.swFlashDisplay.setTag(null);
        this.swMain.setTag(null);
        this.tvBmOneAccentMaker.setTag(null);
        this.tvBmOneBeatCounter.setTag(null);
        this.tvBmOneCameraLED.setTag(null);
        this.tvBmOneDisplay.setTag(null);
        this.tvBmOneOff.setTag(null);
        this.tvBmThreeAccentMaker.setTag(null);
        this.tvBmThreeBeatCounter.setTag(null);
        this.tvBmThreeCameraLED.setTag(null);
        this.tvBmThreeDisplay.setTag(null);
        this.tvBmThreeOff.setTag(null);
        this.tvBmTwoAccentMaker.setTag(null);
        this.tvBmTwoBeatCounter.setTag(null);
        this.tvBmTwoCameraLED.setTag(null);
        this.tvBmTwoDisplay.setTag(null);
        this.tvBmTwoOff.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        mCallback2 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 2);
        // The integer passed with each listener is the id that _internalCallbackOnClick switches
        // on. All eight are assigned before invalidateAll, so they already exist when the first
        // executeBindings pass attaches them to the views.
        mCallback1 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 1);
        mCallback8 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 8);
        mCallback7 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 7);
        mCallback6 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 6);
        mCallback5 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 5);
        mCallback4 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 4);
        mCallback3 = new com.fendebex.pulse.generated.callback.OnClickListener(this, 3);
        // Sets the full-refresh bit, so the first executeBindings pass fills every view and
        // attaches the listeners.
        invalidateAll();
    }

    /**
     * Replaces the whole mask with 0x40000, the full-refresh bit. Every view condition in
     * executeBindings includes that bit, since each mask has the form 0x6xxxx or is 0x40000
     * itself. One call therefore re-reads every LiveData and reattaches all listeners.
     * Overwriting, rather than OR-ing, drops other pending bits, which the full refresh covers
     * anyway. The all-ones value mDirtyFlags starts with is replaced by this call from the
     * constructor.
     */
    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags in this class happens under this same lock. Bits set
        // by setters or change handlers therefore cannot be lost between the snapshot and the
        // reset in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x40000L;
        }
        // Schedules executeBindings instead of running it at once, so several invalidations before
        // the next pass collapse into one.
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set. sIncludes is null, so there are no child
     * bindings to ask as well.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by its binding id: id 1 is the Constants holder and id 3 the view model.
     * Any other id leaves the binding untouched and returns false, telling the caller this layout
     * has no such variable. An object of the wrong type for id 1 or 3 throws ClassCastException at
     * the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setConstants((com.fendebex.pulse.utilities.Constants) variable);
        }
        else if (3 == variableId) {
            setVModel((AccentSettingFragmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the Constants holder and marks bit 0x10000. The outer check in executeBindings uses
     * the mask 0x6ffff, and 0x10000 & 0x6ffff is 0, so setting Constants on its own changes no
     * view. The field is read only in the click dispatcher.
     */
    @Override
    public void setConstants(@Nullable com.fendebex.pulse.utilities.Constants Constants) {
        this.mConstants = Constants;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        // notifyPropertyChanged informs anyone observing this binding as an Observable that
        // variable 1 changed. requestRebind then schedules the view pass.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Swapping the view model sets bit 0x20000, which is part of every LiveData block mask. The
     * next executeBindings therefore re-reads all sixteen LiveData from the new model and moves
     * each observer registration to it. Passing null unregisters them all and reads every value as
     * false. Checkboxes and switches then uncheck, highlight images and item labels go GONE, and
     * ivDisable turns VISIBLE.
     */
    @Override
    public void setVModel(@Nullable AccentSettingFragmentViewModel VModel) {
        this.mVModel = VModel;
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        // Id 3 matches the id setVariable accepts for the view model.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Called when a registered LiveData emits. localFieldId is the registration index handed to
     * updateLiveDataRegistration, and each index n maps to dirty bit 1L << n. For example,
     * accentSettingsTwo is registered at index 9, so its change lands in case 9 and sets 0x200.
     * Returning true makes the binding schedule a rebind, while an unknown index returns false and
     * nothing is redrawn.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Indices 0 to 15 must stay in step with the updateLiveDataRegistration calls in
            // executeBindings and with the mask bits tested there. Changing one of the three alone
            // would redraw the wrong views.
            case 0 :
                return onChangeVModelSwTwoChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVModelVisualSettingsStatus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeVModelSelBluewHighlightColor((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeVModelSwThreeChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVModelSwCameraLED((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeVModelAccentSettingsOne((androidx.lifecycle.MutableLiveData<com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem>) object, fieldId);
            case 6 :
                return onChangeVModelSwAccent((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeVModelSwOneChecked((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeVModelSwDisplayVal((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeVModelAccentSettingsTwo((androidx.lifecycle.MutableLiveData<com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem>) object, fieldId);
            case 10 :
                return onChangeVModelSelDefaultHighlightColor((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeVModelSelRedHighlightColor((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeVModelSelPurpleHighlightColor((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 13 :
                return onChangeVModelSelOrangeHighlightColor((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 14 :
                return onChangeVModelAccentSettingsThree((androidx.lifecycle.MutableLiveData<com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem>) object, fieldId);
            case 15 :
                return onChangeVModelSwBeatcounter((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        // Unknown indices fall through here and request no rebind.
        return false;
    }
    /**
     * LiveData reports a change with fieldId 0, meaning the whole value. Only then is bit 0x1 set,
     * which later drives cbBmTwo and the enabled state of the five tvBmTwo labels.
     */
    private boolean onChangeVModelSwTwoChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwTwoChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 feeds the visual-settings block. That block enables or disables the checkboxes and
     * metronome images, checks or unchecks swMain, and toggles ivDisable.
     */
    private boolean onChangeVModelVisualSettingsStatus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelVisualSettingsStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 redraws only the visibility of mboundView29.
     */
    private boolean onChangeVModelSelBluewHighlightColor(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSelBluewHighlightColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 drives cbBmThree and the enabled state of the five tvBmThree labels.
     */
    private boolean onChangeVModelSwThreeChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwThreeChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 redraws only swFlashCameraLED.
     */
    private boolean onChangeVModelSwCameraLED(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwCameraLED, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 recomputes the five tvBmOne label visibilities from the AccentSettingsItem.
     * Changing fields inside the same item without setting or posting it to the LiveData does not
     * reach this handler.
     */
    private boolean onChangeVModelAccentSettingsOne(androidx.lifecycle.MutableLiveData<com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem> VModelAccentSettingsOne, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 redraws only swAccentMarker.
     */
    private boolean onChangeVModelSwAccent(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwAccent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 drives cbBmOne and the enabled state of the five tvBmOne labels.
     */
    private boolean onChangeVModelSwOneChecked(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwOneChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 redraws only swFlashDisplay.
     */
    private boolean onChangeVModelSwDisplayVal(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwDisplayVal, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 recomputes the five tvBmTwo label visibilities.
     */
    private boolean onChangeVModelAccentSettingsTwo(androidx.lifecycle.MutableLiveData<com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem> VModelAccentSettingsTwo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 redraws only the visibility of mboundView26.
     */
    private boolean onChangeVModelSelDefaultHighlightColor(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSelDefaultHighlightColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 redraws only the visibility of mboundView35.
     */
    private boolean onChangeVModelSelRedHighlightColor(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSelRedHighlightColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x1000 redraws only the visibility of mboundView32.
     */
    private boolean onChangeVModelSelPurpleHighlightColor(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSelPurpleHighlightColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 redraws only the visibility of mboundView38.
     */
    private boolean onChangeVModelSelOrangeHighlightColor(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSelOrangeHighlightColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4000 recomputes the five tvBmThree label visibilities.
     */
    private boolean onChangeVModelAccentSettingsThree(androidx.lifecycle.MutableLiveData<com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem> VModelAccentSettingsThree, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8000 redraws only swFlashBeatCounter.
     */
    private boolean onChangeVModelSwBeatcounter(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VModelSwBeatcounter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies pending changes in two phases. First it computes new values only for blocks whose
     * dirty bits are set, reading the view model once. Then it writes those values into views
     * under the same masks. Each mask is one LiveData bit plus 0x60000 (view model swapped or full
     * refresh), so a single LiveData change touches only its own views. For example, after
     * swCameraLED emits the mask is 0x10: 0x10 & 0x60010 is non-zero but 0x10 & 0x60008 is zero,
     * so only swFlashCameraLED is updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the mask under the lock means a change arriving while views are
        // being written sets a fresh bit and schedules another pass, rather than being erased by
        // this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading mVModel once keeps every block of this pass on the same model, even if setVModel
        // runs meanwhile.
        AccentSettingFragmentViewModel vModel = mVModel;
        // These defaults stand in for values that are not recomputed. Each is written to a view
        // only under the same mask that computes it, so a default never overwrites a view whose
        // data did not change.
        boolean vModelSwTwoCheckedGetValue = false;
        boolean vModelVisualSettingsStatusGetValue = false;
        int vModelVisualSettingsStatusVisibility = 0;
        int vModelSelBluewHighlightColorVisibility = 0;
        boolean vModelSwThreeCheckedGetValue = false;
        boolean vModelSwCameraLEDGetValue = false;
        int vModelAccentSettingsOneVeOffVisibility = 0;
        int vModelAccentSettingsOneBeatCounterVisibility = 0;
        int vModelAccentSettingsOneDisplayValVisibility = 0;
        int vModelAccentSettingsOneCameraLEDVisibility = 0;
        int vModelAccentSettingsOneAccentMarkerVisibility = 0;
        boolean vModelSwAccentGetValue = false;
        boolean vModelSwOneCheckedGetValue = false;
        boolean vModelSwDisplayValGetValue = false;
        int vModelAccentSettingsTwoVeOffVisibility = 0;
        int vModelAccentSettingsTwoBeatCounterVisibility = 0;
        int vModelAccentSettingsTwoDisplayValVisibility = 0;
        int vModelAccentSettingsTwoCameraLEDVisibility = 0;
        int vModelAccentSettingsTwoAccentMarkerVisibility = 0;
        int vModelSelDefaultHighlightColorVisibility = 0;
        int vModelSelRedHighlightColorVisibility = 0;
        int vModelSelPurpleHighlightColorVisibility = 0;
        int vModelSelOrangeHighlightColorVisibility = 0;
        int vModelAccentSettingsThreeVeOffVisibility = 0;
        int vModelAccentSettingsThreeBeatCounterVisibility = 0;
        int vModelAccentSettingsThreeDisplayValVisibility = 0;
        int vModelAccentSettingsThreeCameraLEDVisibility = 0;
        int vModelAccentSettingsThreeAccentMarkerVisibility = 0;
        boolean vModelSwBeatcounterGetValue = false;

        // 0x6ffff covers the sixteen LiveData bits, the view-model bit and the full-refresh bit. A
        // pass where only the Constants bit is set skips all reading and all view writes.
        if ((dirtyFlags & 0x6ffffL) != 0) {

            // With a null view model the LiveData stays null and updateLiveDataRegistration drops
            // any observer held at index 0. The value then unboxes to false.
            if ((dirtyFlags & 0x60001L) != 0) {
                MutableLiveData<Boolean> vModelSwTwoChecked = null;
                if (vModel != null) {
                    // read vModel.swTwoChecked
                    vModelSwTwoChecked = vModel.getSwTwoChecked();
                }
                // Registers with the index that onFieldChange expects. Handing in a different
                // LiveData than last time unregisters the old one, so observers always follow the
                // current view model.
                updateLiveDataRegistration(0, vModelSwTwoChecked);

                // read vModel.swTwoChecked.getValue()
                vModelSwTwoCheckedGetValue = ViewDataBinding.safeUnbox(vModelSwTwoChecked != null ? vModelSwTwoChecked.getValue() : null);
            }
            // The visual-settings flag is used as a boolean for enabled and checked states, and
            // inverted into a visibility for ivDisable. True gives GONE; false, including null,
            // gives VISIBLE.
            if ((dirtyFlags & 0x60002L) != 0) {
                MutableLiveData<Boolean> vModelVisualSettingsStatus = null;
                if (vModel != null) {
                    // read vModel.visualSettingsStatus
                    vModelVisualSettingsStatus = vModel.getVisualSettingsStatus();
                }
                updateLiveDataRegistration(1, vModelVisualSettingsStatus);

                // read vModel.visualSettingsStatus.getValue()
                vModelVisualSettingsStatusGetValue = ViewDataBinding.safeUnbox(vModelVisualSettingsStatus != null ? vModelVisualSettingsStatus.getValue() : null);

                // read vModel.visualSettingsStatus.getValue() ? View.GONE : View.VISIBLE
                vModelVisualSettingsStatusVisibility = vModelVisualSettingsStatusGetValue ? View.GONE : View.VISIBLE;
            }
            // Each highlight-colour flag maps true to VISIBLE, and false or null to GONE. The same
            // pattern repeats below for the default, red, purple and orange flags.
            if ((dirtyFlags & 0x60004L) != 0) {
                MutableLiveData<Boolean> vModelSelBluewHighlightColor = null;
                if (vModel != null) {
                    // read vModel.selBluewHighlightColor
                    vModelSelBluewHighlightColor = vModel.getSelBluewHighlightColor();
                }
                updateLiveDataRegistration(2, vModelSelBluewHighlightColor);

                // read vModel.selBluewHighlightColor.getValue() ? View.VISIBLE : View.GONE
                vModelSelBluewHighlightColorVisibility = ViewDataBinding.safeUnbox(vModelSelBluewHighlightColor != null ? vModelSelBluewHighlightColor.getValue() : null) ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x60008L) != 0) {
                MutableLiveData<Boolean> vModelSwThreeChecked = null;
                if (vModel != null) {
                    // read vModel.swThreeChecked
                    vModelSwThreeChecked = vModel.getSwThreeChecked();
                }
                updateLiveDataRegistration(3, vModelSwThreeChecked);

                // read vModel.swThreeChecked.getValue()
                vModelSwThreeCheckedGetValue = ViewDataBinding.safeUnbox(vModelSwThreeChecked != null ? vModelSwThreeChecked.getValue() : null);
            }
            if ((dirtyFlags & 0x60010L) != 0) {
                MutableLiveData<Boolean> vModelSwCameraLED = null;
                if (vModel != null) {
                    // read vModel.swCameraLED
                    vModelSwCameraLED = vModel.getSwCameraLED();
                }
                updateLiveDataRegistration(4, vModelSwCameraLED);

                // read vModel.swCameraLED.getValue()
                vModelSwCameraLEDGetValue = ViewDataBinding.safeUnbox(vModelSwCameraLED != null ? vModelSwCameraLED.getValue() : null);
            }
            // The first AccentSettingsItem drives five label visibilities at once. If the LiveData
            // or its value is null, all five flags stay false and every tvBmOne label goes GONE.
            // For example, an item with only beatCounter and accentMarker true shows
            // tvBmOneBeatCounter and tvBmOneAccentMaker and hides the other three.
            if ((dirtyFlags & 0x60020L) != 0) {
                MutableLiveData<AccentSettingsItem> vModelAccentSettingsOne = null;
                AccentSettingsItem vModelAccentSettingsOneGetValue = null;
                boolean veOff = false;
                boolean beatCounter = false;
                boolean displayVal = false;
                boolean cameraLED = false;
                boolean accentMarker = false;
                if (vModel != null) {
                    // read vModel.accentSettingsOne
                    vModelAccentSettingsOne = vModel.getAccentSettingsOne();
                }
                updateLiveDataRegistration(5, vModelAccentSettingsOne);

                if (vModelAccentSettingsOne != null) {
                    // read vModel.accentSettingsOne.getValue()
                    vModelAccentSettingsOneGetValue = vModelAccentSettingsOne.getValue();
                }

                // The five getters are read only from a non-null item; a null item keeps the false
                // defaults above.
                if (vModelAccentSettingsOneGetValue != null) {
                    veOff = vModelAccentSettingsOneGetValue.getVeOff();
                    beatCounter = vModelAccentSettingsOneGetValue.getBeatCounter();
                    displayVal = vModelAccentSettingsOneGetValue.getDisplayVal();
                    cameraLED = vModelAccentSettingsOneGetValue.getCameraLED();
                    accentMarker = vModelAccentSettingsOneGetValue.getAccentMarker();
                }

                // each flag of the item ? View.VISIBLE : View.GONE
                vModelAccentSettingsOneVeOffVisibility = veOff ? View.VISIBLE : View.GONE;
                vModelAccentSettingsOneBeatCounterVisibility = beatCounter ? View.VISIBLE : View.GONE;
                vModelAccentSettingsOneDisplayValVisibility = displayVal ? View.VISIBLE : View.GONE;
                vModelAccentSettingsOneCameraLEDVisibility = cameraLED ? View.VISIBLE : View.GONE;
                vModelAccentSettingsOneAccentMarkerVisibility = accentMarker ? View.VISIBLE : View.GONE;
            }
            // swAccent feeds only the checked state of swAccentMarker.
            if ((dirtyFlags & 0x60040L) != 0) {
                MutableLiveData<Boolean> vModelSwAccent = null;
                if (vModel != null) {
                    // read vModel.swAccent
                    vModelSwAccent = vModel.getSwAccent();
                }
                updateLiveDataRegistration(6, vModelSwAccent);

                // read vModel.swAccent.getValue()
                vModelSwAccentGetValue = ViewDataBinding.safeUnbox(vModelSwAccent != null ? vModelSwAccent.getValue() : null);
            }
            // swOneChecked feeds both the check on cbBmOne and the enabled state of the five
            // tvBmOne labels.
            if ((dirtyFlags & 0x60080L) != 0) {
                MutableLiveData<Boolean> vModelSwOneChecked = null;
                if (vModel != null) {
                    // read vModel.swOneChecked
                    vModelSwOneChecked = vModel.getSwOneChecked();
                }
                updateLiveDataRegistration(7, vModelSwOneChecked);

                // read vModel.swOneChecked.getValue()
                vModelSwOneCheckedGetValue = ViewDataBinding.safeUnbox(vModelSwOneChecked != null ? vModelSwOneChecked.getValue() : null);
            }
            // swDisplayVal feeds only the checked state of swFlashDisplay.
            if ((dirtyFlags & 0x60100L) != 0) {
                MutableLiveData<Boolean> vModelSwDisplayVal = null;
                if (vModel != null) {
                    // read vModel.swDisplayVal
                    vModelSwDisplayVal = vModel.getSwDisplayVal();
                }
                updateLiveDataRegistration(8, vModelSwDisplayVal);

                // read vModel.swDisplayVal.getValue()
                vModelSwDisplayValGetValue = ViewDataBinding.safeUnbox(vModelSwDisplayVal != null ? vModelSwDisplayVal.getValue() : null);
            }
            // Same rules as the first item, applied to the tvBmTwo labels. The getters are read in
            // a different order here, but each flag is used on its own, so the order has no
            // effect.
            if ((dirtyFlags & 0x60200L) != 0) {
                MutableLiveData<AccentSettingsItem> vModelAccentSettingsTwo = null;
                AccentSettingsItem vModelAccentSettingsTwoGetValue = null;
                boolean veOff = false;
                boolean beatCounter = false;
                boolean displayVal = false;
                boolean cameraLED = false;
                boolean accentMarker = false;
                if (vModel != null) {
                    // read vModel.accentSettingsTwo
                    vModelAccentSettingsTwo = vModel.getAccentSettingsTwo();
                }
                updateLiveDataRegistration(9, vModelAccentSettingsTwo);

                if (vModelAccentSettingsTwo != null) {
                    // read vModel.accentSettingsTwo.getValue()
                    vModelAccentSettingsTwoGetValue = vModelAccentSettingsTwo.getValue();
                }

                if (vModelAccentSettingsTwoGetValue != null) {
                    cameraLED = vModelAccentSettingsTwoGetValue.getCameraLED();
                    veOff = vModelAccentSettingsTwoGetValue.getVeOff();
                    accentMarker = vModelAccentSettingsTwoGetValue.getAccentMarker();
                    beatCounter = vModelAccentSettingsTwoGetValue.getBeatCounter();
                    displayVal = vModelAccentSettingsTwoGetValue.getDisplayVal();
                }

                // each flag of the item ? View.VISIBLE : View.GONE
                vModelAccentSettingsTwoCameraLEDVisibility = cameraLED ? View.VISIBLE : View.GONE;
                vModelAccentSettingsTwoVeOffVisibility = veOff ? View.VISIBLE : View.GONE;
                vModelAccentSettingsTwoAccentMarkerVisibility = accentMarker ? View.VISIBLE : View.GONE;
                vModelAccentSettingsTwoBeatCounterVisibility = beatCounter ? View.VISIBLE : View.GONE;
                vModelAccentSettingsTwoDisplayValVisibility = displayVal ? View.VISIBLE : View.GONE;
            }
            // The default highlight flag controls mboundView26.
            if ((dirtyFlags & 0x60400L) != 0) {
                MutableLiveData<Boolean> vModelSelDefaultHighlightColor = null;
                if (vModel != null) {
                    // read vModel.selDefaultHighlightColor
                    vModelSelDefaultHighlightColor = vModel.getSelDefaultHighlightColor();
                }
                updateLiveDataRegistration(10, vModelSelDefaultHighlightColor);

                // read vModel.selDefaultHighlightColor.getValue() ? View.VISIBLE : View.GONE
                vModelSelDefaultHighlightColorVisibility = ViewDataBinding.safeUnbox(vModelSelDefaultHighlightColor != null ? vModelSelDefaultHighlightColor.getValue() : null) ? View.VISIBLE : View.GONE;
            }
            // The red highlight flag controls mboundView35.
            if ((dirtyFlags & 0x60800L) != 0) {
                MutableLiveData<Boolean> vModelSelRedHighlightColor = null;
                if (vModel != null) {
                    // read vModel.selRedHighlightColor
                    vModelSelRedHighlightColor = vModel.getSelRedHighlightColor();
                }
                updateLiveDataRegistration(11, vModelSelRedHighlightColor);

                // read vModel.selRedHighlightColor.getValue() ? View.VISIBLE : View.GONE
                vModelSelRedHighlightColorVisibility = ViewDataBinding.safeUnbox(vModelSelRedHighlightColor != null ? vModelSelRedHighlightColor.getValue() : null) ? View.VISIBLE : View.GONE;
            }
            // The purple highlight flag controls mboundView32.
            if ((dirtyFlags & 0x61000L) != 0) {
                MutableLiveData<Boolean> vModelSelPurpleHighlightColor = null;
                if (vModel != null) {
                    // read vModel.selPurpleHighlightColor
                    vModelSelPurpleHighlightColor = vModel.getSelPurpleHighlightColor();
                }
                updateLiveDataRegistration(12, vModelSelPurpleHighlightColor);

                // read vModel.selPurpleHighlightColor.getValue() ? View.VISIBLE : View.GONE
                vModelSelPurpleHighlightColorVisibility = ViewDataBinding.safeUnbox(vModelSelPurpleHighlightColor != null ? vModelSelPurpleHighlightColor.getValue() : null) ? View.VISIBLE : View.GONE;
            }
            // The orange highlight flag controls mboundView38.
            if ((dirtyFlags & 0x62000L) != 0) {
                MutableLiveData<Boolean> vModelSelOrangeHighlightColor = null;
                if (vModel != null) {
                    // read vModel.selOrangeHighlightColor
                    vModelSelOrangeHighlightColor = vModel.getSelOrangeHighlightColor();
                }
                updateLiveDataRegistration(13, vModelSelOrangeHighlightColor);

                // read vModel.selOrangeHighlightColor.getValue() ? View.VISIBLE : View.GONE
                vModelSelOrangeHighlightColorVisibility = ViewDataBinding.safeUnbox(vModelSelOrangeHighlightColor != null ? vModelSelOrangeHighlightColor.getValue() : null) ? View.VISIBLE : View.GONE;
            }
            // The third AccentSettingsItem drives the tvBmThree label visibilities, with the same
            // null handling as the first.
            if ((dirtyFlags & 0x64000L) != 0) {
                MutableLiveData<AccentSettingsItem> vModelAccentSettingsThree = null;
                AccentSettingsItem vModelAccentSettingsThreeGetValue = null;
                boolean veOff = false;
                boolean beatCounter = false;
                boolean displayVal = false;
                boolean cameraLED = false;
                boolean accentMarker = false;
                if (vModel != null) {
                    // read vModel.accentSettingsThree
                    vModelAccentSettingsThree = vModel.getAccentSettingsThree();
                }
                updateLiveDataRegistration(14, vModelAccentSettingsThree);

                if (vModelAccentSettingsThree != null) {
                    // read vModel.accentSettingsThree.getValue()
                    vModelAccentSettingsThreeGetValue = vModelAccentSettingsThree.getValue();
                }

                if (vModelAccentSettingsThreeGetValue != null) {
                    veOff = vModelAccentSettingsThreeGetValue.getVeOff();
                    beatCounter = vModelAccentSettingsThreeGetValue.getBeatCounter();
                    accentMarker = vModelAccentSettingsThreeGetValue.getAccentMarker();
                    displayVal = vModelAccentSettingsThreeGetValue.getDisplayVal();
                    cameraLED = vModelAccentSettingsThreeGetValue.getCameraLED();
                }

                // each flag of the item ? View.VISIBLE : View.GONE
                vModelAccentSettingsThreeVeOffVisibility = veOff ? View.VISIBLE : View.GONE;
                vModelAccentSettingsThreeBeatCounterVisibility = beatCounter ? View.VISIBLE : View.GONE;
                vModelAccentSettingsThreeAccentMarkerVisibility = accentMarker ? View.VISIBLE : View.GONE;
                vModelAccentSettingsThreeDisplayValVisibility = displayVal ? View.VISIBLE : View.GONE;
                vModelAccentSettingsThreeCameraLEDVisibility = cameraLED ? View.VISIBLE : View.GONE;
            }
            // swBeatcounter feeds only the checked state of swFlashBeatCounter.
            if ((dirtyFlags & 0x68000L) != 0) {
                MutableLiveData<Boolean> vModelSwBeatcounter = null;
                if (vModel != null) {
                    // read vModel.swBeatcounter
                    vModelSwBeatcounter = vModel.getSwBeatcounter();
                }
                updateLiveDataRegistration(15, vModelSwBeatcounter);

                // read vModel.swBeatcounter.getValue()
                vModelSwBeatcounterGetValue = ViewDataBinding.safeUnbox(vModelSwBeatcounter != null ? vModelSwBeatcounter.getValue() : null);
            }
        }

        // View writes start here, and each one uses the same mask as the block that computed its
        // value. cbBmOne is set from swOneChecked, and the five tvBmOne labels are enabled or
        // disabled with it. Their visibility is set separately from accentSettingsOne further
        // down.
        if ((dirtyFlags & 0x60080L) != 0) {
            // CompoundButtonBindingAdapter.setChecked changes the button only when its current
            // state differs, so an unchanged value fires no checked-change event.
            CompoundButtonBindingAdapter.setChecked(this.cbBmOne, vModelSwOneCheckedGetValue);
            this.tvBmOneAccentMaker.setEnabled(vModelSwOneCheckedGetValue);
            this.tvBmOneBeatCounter.setEnabled(vModelSwOneCheckedGetValue);
            this.tvBmOneCameraLED.setEnabled(vModelSwOneCheckedGetValue);
            this.tvBmOneDisplay.setEnabled(vModelSwOneCheckedGetValue);
            this.tvBmOneOff.setEnabled(vModelSwOneCheckedGetValue);
        }
        // visualSettingsStatus gates a whole group of controls. When false, the three checkboxes
        // and five metronome images are disabled, swMain is unchecked and ivDisable is shown; when
        // true, the reverse.
        if ((dirtyFlags & 0x60002L) != 0) {
            this.cbBmOne.setEnabled(vModelVisualSettingsStatusGetValue);
            this.cbBmThree.setEnabled(vModelVisualSettingsStatusGetValue);
            this.cbBmTwo.setEnabled(vModelVisualSettingsStatusGetValue);
            this.ivDisable.setVisibility(vModelVisualSettingsStatusVisibility);
            this.ivMetro1.setEnabled(vModelVisualSettingsStatusGetValue);
            this.ivMetro2.setEnabled(vModelVisualSettingsStatusGetValue);
            this.ivMetro3.setEnabled(vModelVisualSettingsStatusGetValue);
            this.ivMetro4.setEnabled(vModelVisualSettingsStatusGetValue);
            this.ivMetro5.setEnabled(vModelVisualSettingsStatusGetValue);
            CompoundButtonBindingAdapter.setChecked(this.swMain, vModelVisualSettingsStatusGetValue);
        }
        // Listeners are attached only on a full refresh (0x40000), not on a view-model swap. Each
        // callback reads mVModel at click time, so it already targets the current model.
        if ((dirtyFlags & 0x40000L) != 0) {
            this.cbBmOne.setOnClickListener(mCallback1);
            this.cbBmThree.setOnClickListener(mCallback3);
            this.cbBmTwo.setOnClickListener(mCallback2);
            this.mboundView24.setOnClickListener(mCallback4);
            this.mboundView27.setOnClickListener(mCallback5);
            this.mboundView30.setOnClickListener(mCallback6);
            this.mboundView33.setOnClickListener(mCallback7);
            this.mboundView36.setOnClickListener(mCallback8);
        }
        // swThreeChecked sets cbBmThree and the enabled state of the tvBmThree labels together.
        if ((dirtyFlags & 0x60008L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.cbBmThree, vModelSwThreeCheckedGetValue);
            this.tvBmThreeAccentMaker.setEnabled(vModelSwThreeCheckedGetValue);
            this.tvBmThreeBeatCounter.setEnabled(vModelSwThreeCheckedGetValue);
            this.tvBmThreeCameraLED.setEnabled(vModelSwThreeCheckedGetValue);
            this.tvBmThreeDisplay.setEnabled(vModelSwThreeCheckedGetValue);
            this.tvBmThreeOff.setEnabled(vModelSwThreeCheckedGetValue);
        }
        // swTwoChecked sets cbBmTwo and the enabled state of the tvBmTwo labels together.
        if ((dirtyFlags & 0x60001L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.cbBmTwo, vModelSwTwoCheckedGetValue);
            this.tvBmTwoAccentMaker.setEnabled(vModelSwTwoCheckedGetValue);
            this.tvBmTwoBeatCounter.setEnabled(vModelSwTwoCheckedGetValue);
            this.tvBmTwoCameraLED.setEnabled(vModelSwTwoCheckedGetValue);
            this.tvBmTwoDisplay.setEnabled(vModelSwTwoCheckedGetValue);
            this.tvBmTwoOff.setEnabled(vModelSwTwoCheckedGetValue);
        }
        // The five highlight images are set independently, so several can be visible at once if
        // several flags are true.
        if ((dirtyFlags & 0x60400L) != 0) {
            this.mboundView26.setVisibility(vModelSelDefaultHighlightColorVisibility);
        }
        if ((dirtyFlags & 0x60004L) != 0) {
            this.mboundView29.setVisibility(vModelSelBluewHighlightColorVisibility);
        }
        if ((dirtyFlags & 0x61000L) != 0) {
            this.mboundView32.setVisibility(vModelSelPurpleHighlightColorVisibility);
        }
        if ((dirtyFlags & 0x60800L) != 0) {
            this.mboundView35.setVisibility(vModelSelRedHighlightColorVisibility);
        }
        if ((dirtyFlags & 0x62000L) != 0) {
            this.mboundView38.setVisibility(vModelSelOrangeHighlightColorVisibility);
        }
        // The four switches mirror their LiveData one way only; nothing in this class writes a
        // switch's state back into the view model.
        if ((dirtyFlags & 0x60040L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swAccentMarker, vModelSwAccentGetValue);
        }
        if ((dirtyFlags & 0x68000L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swFlashBeatCounter, vModelSwBeatcounterGetValue);
        }
        if ((dirtyFlags & 0x60010L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swFlashCameraLED, vModelSwCameraLEDGetValue);
        }
        if ((dirtyFlags & 0x60100L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.swFlashDisplay, vModelSwDisplayValGetValue);
        }
        // Label visibility comes from the three AccentSettingsItem values. A label can be visible
        // yet disabled when its item flag is true but the matching checked flag is false.
        if ((dirtyFlags & 0x60020L) != 0) {
            this.tvBmOneAccentMaker.setVisibility(vModelAccentSettingsOneAccentMarkerVisibility);
            this.tvBmOneBeatCounter.setVisibility(vModelAccentSettingsOneBeatCounterVisibility);
            this.tvBmOneCameraLED.setVisibility(vModelAccentSettingsOneCameraLEDVisibility);
            this.tvBmOneDisplay.setVisibility(vModelAccentSettingsOneDisplayValVisibility);
            this.tvBmOneOff.setVisibility(vModelAccentSettingsOneVeOffVisibility);
        }
        if ((dirtyFlags & 0x64000L) != 0) {
            this.tvBmThreeAccentMaker.setVisibility(vModelAccentSettingsThreeAccentMarkerVisibility);
            this.tvBmThreeBeatCounter.setVisibility(vModelAccentSettingsThreeBeatCounterVisibility);
            this.tvBmThreeCameraLED.setVisibility(vModelAccentSettingsThreeCameraLEDVisibility);
            this.tvBmThreeDisplay.setVisibility(vModelAccentSettingsThreeDisplayValVisibility);
            this.tvBmThreeOff.setVisibility(vModelAccentSettingsThreeVeOffVisibility);
        }
        if ((dirtyFlags & 0x60200L) != 0) {
            this.tvBmTwoAccentMaker.setVisibility(vModelAccentSettingsTwoAccentMarkerVisibility);
            this.tvBmTwoBeatCounter.setVisibility(vModelAccentSettingsTwoBeatCounterVisibility);
            this.tvBmTwoCameraLED.setVisibility(vModelAccentSettingsTwoCameraLEDVisibility);
            this.tvBmTwoDisplay.setVisibility(vModelAccentSettingsTwoDisplayValVisibility);
            this.tvBmTwoOff.setVisibility(vModelAccentSettingsTwoVeOffVisibility);
        }
    }
    /**
     * Single dispatcher for all eight listeners, keyed by the id each was created with. Every case
     * copies mVModel into a local and calls it only when it is non-null, so clicks before a view
     * model is set, or after it is cleared, do nothing. Ids outside 1 to 8 match no case and have
     * no effect.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Checkbox ids pass straight through as the argument of bmClicked: cbBmOne sends 1,
            // cbBmTwo 2 and cbBmThree 3.
            case 1: {
                // localize variables for thread safety
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;

                if ((vModel) != (null)) {  vModel.bmClicked(1); }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;

                // cbBmTwo's click, id 2, reaches bmClicked(2).
                if ((vModel) != (null)) {  vModel.bmClicked(2); }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;

                // cbBmThree's click, id 3, reaches bmClicked(3).
                if ((vModel) != (null)) {  vModel.bmClicked(3); }
                break;
            }
            // Ids 4 to 8 select TICK_COLOR_0 to TICK_COLOR_4, in the order of the containers
            // mboundView24, 27, 30, 33 and 36. The colour constants are read statically, so a null
            // Constants holder does not block the call.
            case 4: {
                // localize variables for thread safety
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;
                // constants
                com.fendebex.pulse.utilities.Constants constants = mConstants;

                // Only the view model is null-checked before the colour is selected.
                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {
                    vModel.selAccentColor(com.fendebex.pulse.utilities.Constants.TICK_COLOR_0);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // constants
                com.fendebex.pulse.utilities.Constants constants = mConstants;

                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {
                    // Id 5, from mboundView27, selects TICK_COLOR_1.
                    vModel.selAccentColor(com.fendebex.pulse.utilities.Constants.TICK_COLOR_1);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;
                // constants
                com.fendebex.pulse.utilities.Constants constants = mConstants;

                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {
                    // Id 6, from mboundView30, selects TICK_COLOR_2.
                    vModel.selAccentColor(com.fendebex.pulse.utilities.Constants.TICK_COLOR_2);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;
                // constants
                com.fendebex.pulse.utilities.Constants constants = mConstants;

                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {
                    // Id 7, from mboundView33, selects TICK_COLOR_3.
                    vModel.selAccentColor(com.fendebex.pulse.utilities.Constants.TICK_COLOR_3);
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // constants
                com.fendebex.pulse.utilities.Constants constants = mConstants;
                // vModel != null
                boolean vModelJavaLangObjectNull = false;
                // vModel
                AccentSettingFragmentViewModel vModel = mVModel;

                vModelJavaLangObjectNull = (vModel) != (null);
                if (vModelJavaLangObjectNull) {
                    // Id 8, from mboundView36, selects TICK_COLOR_4.
                    vModel.selAccentColor(com.fendebex.pulse.utilities.Constants.TICK_COLOR_4);
                }
                break;
            }
        }
    }

}
