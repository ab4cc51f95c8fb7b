/*
 * Base class for fragments nested in other fragments. It holds a showing flag that outside code
 * sets and subclasses read. It also passes this fragment's visibility hint on to the child in
 * R.id.parentFragment as that child's options-menu flag. When the parent fragment is being
 * removed, a child's exit animation is replaced by one of fixed full opacity. That animation lasts
 * as long as the parent's pending animation, whose duration is read through reflection.
 */
package com.fendebex.pulse.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fendebex.pulse.R;

import java.lang.reflect.Field;

/**
 * Base fragment that keeps nested child views from vanishing
 * while the parent fragment is being removed with an animation.
 */
public abstract class ParentFragment extends Fragment {

    /**
     * Milliseconds used when the parent's animation duration cannot be read.
     */
    private static final int DEFAULT_CHILD_ANIMATION_DURATION = 1000;
    private boolean isShowing = false;

    public void showShowing(boolean value) {
        isShowing = value;
    }

    protected boolean isShowing() {
        return isShowing;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists there is no child to update; afterwards the child adds menu items
        // only while this fragment is visible to the user.
        if (getView() != null) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.parentFragment);
            if (fragment != null)
                fragment.setHasOptionsMenu(isVisibleToUser);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Back key hook; does nothing by default. Override to handle the back key differently.
     */
    public void onKeyBack() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parent = this.getParentFragment();
        Animation anim;
        // Applies only to a child's exit while its parent is being removed; every other case keeps
        // the normal animation.
        if (!enter && parent != null && parent.isRemoving()) {
            anim = new AlphaAnimation(1, 1); // dummy animation that keeps the child visible while the parent animates out

            anim.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // mNextAnim is a private field of the support Fragment class holding the resource id
            // of the parent's pending animation, so it is read through reflection.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);

            int nextAnimResource = nextAnimField.getInt(fragment);

            // A resource id that does not resolve makes loadAnimation throw
            // Resources.NotFoundException, which is caught below.
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);
            return nextAnim == null ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException e) {
            Log.w("blah", "Unable to load next animation from parent.", e);
            return defValue;
        }
    }
}
