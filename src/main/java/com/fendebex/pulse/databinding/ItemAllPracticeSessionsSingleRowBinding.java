/*
 * Abstract holder for one row in the practice sessions list. Its views are an instrument image and
 * three text views for day, time and title. A subclass assigns the public final fields once. The
 * static inflate and bind methods pass this row layout's id to the library, and the overloads
 * without a component use DataBindingUtil's default.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendebex.pulse.R;

/**
 * Holds every view in item_all_practice_sessions_single_row that has an id. A subclass supplies them
 * from the mapped views.
 */
@SuppressWarnings("unchecked")
public abstract class ItemAllPracticeSessionsSingleRowBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.ImageView ivAllPracticeSessionsInstrument;
    @NonNull
    public final android.widget.TextView tvAllPracticeSessionsInstrumentDay;
    @NonNull
    public final android.widget.TextView tvAllPracticeSessionsInstrumentTime;
    @NonNull
    public final android.widget.TextView tvAllPracticeSessionsInstrumentTitle;

    /**
     * Arguments come in alphabetical order of field name: image, day, time, title. The three
     * TextViews share a type, so a subclass that swaps them still compiles but fills the wrong
     * field.
     */
    protected ItemAllPracticeSessionsSingleRowBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivAllPracticeSessionsInstrument
        , android.widget.TextView tvAllPracticeSessionsInstrumentDay
        , android.widget.TextView tvAllPracticeSessionsInstrumentTime
        , android.widget.TextView tvAllPracticeSessionsInstrumentTitle
    ) {
        // _localFieldCount sets how many observed fields the base class tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.ivAllPracticeSessionsInstrument = ivAllPracticeSessionsInstrument;
        this.tvAllPracticeSessionsInstrumentDay = tvAllPracticeSessionsInstrumentDay;
        this.tvAllPracticeSessionsInstrumentTime = tvAllPracticeSessionsInstrumentTime;
        this.tvAllPracticeSessionsInstrumentTitle = tvAllPracticeSessionsInstrumentTitle;
    }

    /**
     * Delegates to the four-argument form with the default component.
     */
    @NonNull
    public static ItemAllPracticeSessionsSingleRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemAllPracticeSessionsSingleRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the row and builds its binding. For a list row, root is usually
        // the list with attachToRoot false, so only its layout params apply.
        return androidx.databinding.ViewDataBinding.<ItemAllPracticeSessionsSingleRowBinding>inflateInternal(inflater, R.layout.item_all_practice_sessions_single_row, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemAllPracticeSessionsSingleRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemAllPracticeSessionsSingleRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates without a parent, so no layout params are taken from one.
        return androidx.databinding.ViewDataBinding.<ItemAllPracticeSessionsSingleRowBinding>inflateInternal(inflater, R.layout.item_all_practice_sessions_single_row, null, false, bindingComponent);
    }

    public static ItemAllPracticeSessionsSingleRowBinding bind(@NonNull View view) {
        // Uses the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemAllPracticeSessionsSingleRowBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of this row layout; the cast depends on that.
        return (ItemAllPracticeSessionsSingleRowBinding)bind(bindingComponent, view, R.layout.item_all_practice_sessions_single_row);
    }
}
