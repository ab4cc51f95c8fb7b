/*
 * Holds the hoorayView text and the nextButton of the fragment_onboarding_software_update_complete
 * layout using plain view binding, so there is no dirty state or rebind. inflate always inflates
 * detached and attaches the result itself if asked, then calls bind. bind looks up each required
 * view by id under rootView and throws when one is absent, naming its resource. getRoot returns
 * the RelativeLayout that bind was given.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentOnboardingSoftwareUpdateCompleteBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView hoorayView;

    @NonNull
    public final Button nextButton;

    private FragmentOnboardingSoftwareUpdateCompleteBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView hoorayView, @NonNull Button nextButton) {
        this.rootView = rootView;
        this.hoorayView = hoorayView;
        this.nextButton = nextButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOnboardingSoftwareUpdateCompleteBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the result is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOnboardingSoftwareUpdateCompleteBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding the view afterwards means root is the inflated
        // layout itself, not the parent, which is what bind needs. With attachToParent true,
        // parent must not be null, or addView fails.
        View root = inflater.inflate(R.layout.fragment_onboarding_software_update_complete, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOnboardingSoftwareUpdateCompleteBinding bind(@NonNull View rootView) {
        // id holds the view that was looked up last, so a missing one can be named
        int id;
        missingId: {
            id = R.id.hoorayView;
            TextView hoorayView = ViewBindings.findChildViewById(rootView, id);
            if (hoorayView == null) {
                // Leaving the block skips construction and falls through to the throw, with id
                // still set to R.id.hoorayView.
                break missingId;
            }

            id = R.id.nextButton;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            // The cast requires rootView to be a RelativeLayout. Any other type raises
            // ClassCastException here, after both lookups have succeeded.
            return new FragmentOnboardingSoftwareUpdateCompleteBinding((RelativeLayout) rootView,
                    hoorayView, nextButton);
        }
        // getResourceName turns the numeric id into its full resource name for the message. For
        // example, if nextButton is absent, id holds R.id.nextButton at this point, so that name
        // is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
