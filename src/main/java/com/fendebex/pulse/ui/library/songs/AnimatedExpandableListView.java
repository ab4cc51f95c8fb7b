/*
 * A thin ExpandableListView whose two WithAnimation methods pass straight to expandGroup and
 * collapseGroup and return their results. Its nested adapter base sends the list's child requests
 * to two abstract methods. A subclass supplies getRealChildView and getRealChildrenCount, and the
 * list reaches them only through getChildView and getChildrenCount.
 */
package com.fendebex.pulse.ui.library.songs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView used by the song screen (fragment_new_song). Written from its callers: the
 * adapter supplies its children through getRealChildrenCount/getRealChildView, and groups are
 * opened and closed through expandGroupWithAnimation/collapseGroupWithAnimation, which here
 * expand and collapse at once.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    /**
     * Subclasses still implement the group methods of BaseExpandableListAdapter themselves; only
     * the two child lookups are redirected.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Both overrides are final, so a subclass cannot replace them. Every child view and child
         * count the list asks for comes unchanged from the getReal methods.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
