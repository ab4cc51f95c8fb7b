/*
 * A CoordinatorLayout behavior that lifts a RecyclerView by the visible height of a Snackbar and
 * resets it when the Snackbar is removed.
 */
package com.fendebex.pulse.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewBehaviour extends CoordinatorLayout.Behavior<RecyclerView> {

    /**
     * The Context and AttributeSet constructor lets the behavior be declared from a layout
     * attribute.
     */
    public RecyclerViewBehaviour(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child,
                                          View dependency) {
        // A Snackbar 120 px tall with no translation gives -120. When it is fully slid off at 120,
        // the result is 0. The min with 0 means the list never moves down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, RecyclerView child,
                                       View dependency) {
        child.setTranslationY(0);
    }
}
