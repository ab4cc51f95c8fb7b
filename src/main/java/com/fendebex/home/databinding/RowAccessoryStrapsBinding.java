/*
 * Gives typed access to the four children of an accessory strap row under a ConstraintLayout root:
 * a frame, an image and two text views. inflate creates the row and delegates to bind, which finds
 * the children in a fixed order and throws on the first one missing.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class RowAccessoryStrapsBinding implements ViewBinding {
    @NonNull
    public final FrameLayout fmAccessoryImage;
    /**
     * Private, returned by getRoot as a ConstraintLayout, which bind casts the root to.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final AppCompatImageView ivAccessoryStraps;
    @NonNull
    public final TextView tvAccessoryStrapShop;
    @NonNull
    public final TextView tvAccessoryStraps;

    private RowAccessoryStrapsBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout fmAccessoryImage, @NonNull AppCompatImageView ivAccessoryStraps, @NonNull TextView tvAccessoryStrapShop, @NonNull TextView tvAccessoryStraps) {
        this.rootView = rootView;
        this.fmAccessoryImage = fmAccessoryImage;
        this.ivAccessoryStraps = ivAccessoryStraps;
        this.tvAccessoryStrapShop = tvAccessoryStrapShop;
        this.tvAccessoryStraps = tvAccessoryStraps;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RowAccessoryStrapsBinding inflate(@NonNull LayoutInflater inflater) {
        // Neither a parent nor an attachment is used, so the returned row must be added to a
        // hierarchy by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowAccessoryStrapsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout params; attaching is left to the check below.
        View root = inflater.inflate(R.layout.row_accessory_straps, parent, false);
        // A true flag needs a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowAccessoryStrapsBinding bind(@NonNull View rootView) {
        // id is set before each lookup so the exception can name the view that was not found. If
        // the frame is present but the image is not, id stays R.id.iv_accessory_straps.
        int id = R.id.fm_accessory_image;
        FrameLayout fmAccessoryImage = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (fmAccessoryImage != null) {
            id = R.id.iv_accessory_straps;
            // The cast requires the view with this ID to be an AppCompatImageView or a subclass; a
            // plain ImageView here throws ClassCastException.
            AppCompatImageView ivAccessoryStraps = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivAccessoryStraps != null) {
                id = R.id.tv_accessory_strap_shop;
                TextView tvAccessoryStrapShop = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (tvAccessoryStrapShop != null) {
                    id = R.id.tv_accessory_straps;
                    TextView tvAccessoryStraps = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (tvAccessoryStraps != null) {
                        // Reached only when all four children were found.
                        return new RowAccessoryStrapsBinding((ConstraintLayout) rootView, fmAccessoryImage, ivAccessoryStraps, tvAccessoryStrapShop, tvAccessoryStraps);
                    }
                }
            }
        }
        // Names the first missing ID by its full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
