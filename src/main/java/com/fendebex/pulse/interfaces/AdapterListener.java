/*
 * Callback contract a list adapter uses to tell its owner about button, row, long-press and
 * overflow clicks and drag starts.
 */
package com.fendebex.pulse.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface AdapterListener {
    void onButtonClicked(Object object, View view, int button);

    void onRowClicked(Object object, int position);

    void onRowLongClicked(Object object, int position);

    void onMoreButtonClicked(View view, int position);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
