/*
 * Shows setlists as a flat picker list in which adapter positions equal list indices, with an
 * optional checkbox on each row. A single tap flips the checkbox, records the setlist in a set of
 * checked setlists that outlives row recycling, and reports the row and its new state to the
 * AdapterListener. Covers come from a remote file fetched in the background or from a local
 * bitmap, each load guarded against rows that have been rebound since. The listener must also be a
 * Fragment, since its resources and attached state drive text and image loading.
 */
package com.fendebex.pulse.ui.library.setlists;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;
import com.fendebex.commons.util.ColorsUtil;
import com.fendebex.commons.util.SbLog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.data.model.parseobjects.Setlist;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperAdapter;
import com.fendebex.pulse.ui.common.interfaces.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UnknownFormatConversionException;

public class SetlistPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Backing list; its indices are adapter positions directly, with no header or separator rows.
     */
    private final List<Setlist> setlists = new ArrayList<>();

    /**
     * Checked state lives here rather than in the row views, so a recycled row is rechecked from
     * this set on bind; membership relies on Setlist's equals and hashCode.
     */
    private final Set<Setlist> checkedSetlists = new HashSet<>();

    /**
     * Passed to every row holder as rightButtons, which shows or hides its checkbox.
     */
    boolean showCheckbox;

    /**
     * Reference back to the hosting fragment.
     */
    private final AdapterListener mAdapterListener;

    Context context;

    public SetlistPickerAdapter(
            final AdapterListener adapterListener,
            final List<Setlist> setlistList,
            boolean showCheckbox) {

        setlists.addAll(setlistList);
        this.showCheckbox = showCheckbox;

        mAdapterListener = adapterListener;
        // The listener must be a Fragment or this cast throws ClassCastException.
        context = ((Fragment) mAdapterListener).getContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // There is a single row layout, so viewType is not consulted.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setlist_picker, parent, false);
        viewHolder = new SetlistViewHolder(itemView, showCheckbox);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SetlistViewHolder viewHolder = (SetlistViewHolder) holder;

        ParseFile file = setlists.get(position).getCoverFile();
        Setlist setlist = setlists.get(position);

        Fragment fragment = (Fragment) mAdapterListener;

        // Token so that a late cover load doesn't end up in a recycled row
        Object requestInitToken = new Object();
        // A new Object on each bind, compared by identity later, so only the callback from the
        // latest bind of this holder matches.
        viewHolder.imageView.setTag(requestInitToken);

        // Glide is used with the fragment only while it is attached; clearing drops any earlier
        // Glide load into this view before the placeholder goes in.
        if (fragment.isAdded()) {
            Glide.with(fragment).clear(viewHolder.imageView);
        }
        viewHolder.imageView.setImageResource(ColorsUtil.INSTANCE.isSystemLight(viewHolder.imageView.getContext()) ? R.drawable.ic_setlist_light : R.drawable.ic_setlist_dark);
        // Restores the box from the checked set, since the holder may have shown another setlist.
        viewHolder.addCheckBox.setChecked(checkedSetlists.contains(setlist));

        if (file != null) {
            file.getDataInBackground((bytes, e) -> {
                // A failed download gives null bytes and leaves the placeholder.
                if (bytes == null) {
                    return;
                }
                viewHolder.imageView.post(() -> {
                    // Both checks run when the posted task executes: a newer bind has replaced the
                    // token, or the fragment is gone, and the load is skipped.
                    if (viewHolder.imageView.getTag() != requestInitToken) {
                        return;
                    }
                    if (!fragment.isAdded() || fragment.getContext() == null) {
                        return;
                    }
                    Glide.with(fragment).load(bytes).into(viewHolder.imageView);
                });
            });
        } else {
            // No remote file: the locally built bitmap is loaded, again only while the fragment is
            // attached.
            Bitmap defaultCoverBitmap = setlist.getLocalCoverBitmap(viewHolder.imageView.getContext());
            if (defaultCoverBitmap != null && fragment.isAdded() && fragment.getContext() != null) {
                Glide.with(fragment).load(defaultCoverBitmap).into(viewHolder.imageView);
            }
        }


        viewHolder.setlistNameView.setText(setlists.get(position).getName());

        String songsCount;
        int numberOfSongs = setlists.get(position).getSongs().size();

        try {
            // Same plural fallback as the setlist list: a malformed format yields, for example, "2
            // " plus the number-free label and a non-fatal log entry.
            songsCount = ((Fragment) mAdapterListener).getResources().getQuantityString(com.fendebex.commons.R.plurals.LIBRARY_RHYTHMS, numberOfSongs, numberOfSongs);
        } catch (UnknownFormatConversionException e) {
            songsCount = numberOfSongs + " " + ((Fragment) mAdapterListener).getResources().getString(com.fendebex.commons.R.string.LIBRARY_RHYTHMS_NO_NUMBER);
            SbLog.logToCloudNonFatalIssue("NumberFormatException on plurals");
        }

        viewHolder.numberOfSongsView.setText(songsCount);

        viewHolder.setTapListener(new SetlistViewHolder.OnTapListener(){
            @Override
            public void onSingleTap() {

                // The box is flipped first and the set then follows its new state, so both agree
                // before the listener is told.
                viewHolder.addCheckBox.setChecked(!viewHolder.addCheckBox.isChecked());
                if (viewHolder.addCheckBox.isChecked()) {
                    checkedSetlists.add(setlist);
                } else {
                    checkedSetlists.remove(setlist);
                }
                mAdapterListener.onRowClicked(setlist, viewHolder.getLayoutPosition(), viewHolder.addCheckBox.isChecked());

            }

            @Override
            public void onDoubleTap() {
                // A double tap reports the row without changing its checked state.
                mAdapterListener.onRowDoubleClicked(setlist, viewHolder.getLayoutPosition());
            }
        });
    }

    /**
     * Appends without removing duplicates and rebinds every row.
     */
    public void insert(List<Setlist> receivedSetLists){
        setlists.addAll(receivedSetLists);
        notifyDataSetChanged();
    }

    /**
     * The checked set is left as is, so a setlist equal to one checked earlier shows as checked
     * again.
     */
    public void setData(List<Setlist> setlists) {

        this.setlists.clear();
        this.setlists.addAll(setlists);
        notifyDataSetChanged();
    }


    public static class SetlistViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        ImageView imageView;

        TextView setlistNameView;

        TextView numberOfSongsView;

        CheckBox addCheckBox;

        GestureDetector gestureDetector;

        OnTapListener tapListener;

        View item;

        /**
         * rightButtons only controls whether the checkbox is visible.
         */
        SetlistViewHolder(View itemView, boolean rightButtons) {

            super(itemView);


            imageView = itemView.findViewById(R.id.iv_setlist);
            setlistNameView = itemView.findViewById(R.id.setlistNameView);
            numberOfSongsView = itemView.findViewById(R.id.numberOfSongsView);
            addCheckBox = itemView.findViewById(R.id.checkbox_add);

            item = itemView;

            // The theme placeholder is set when the holder is created and again on each bind.
            if (ColorsUtil.INSTANCE.isSystemLight(item.getContext())) {
                imageView.setImageResource(R.drawable.ic_setlist_light);
            } else {
                imageView.setImageResource(R.drawable.ic_setlist_dark);
            }

            //Show add checkbox
            addCheckBox.setVisibility(rightButtons ? View.VISIBLE : View.GONE);

            gestureDetector = new GestureDetector(itemView.getContext(), this);
            gestureDetector.setOnDoubleTapListener(this);

            // Every touch goes to the detector; a single tap reaches the listener only after the
            // double-tap window has passed.
            item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        public void setTapListener(OnTapListener tapListener){this.tapListener = tapListener;}

        /**
         * Drag highlight: black while held, back to the theme's neutral200 color in onItemClear.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(ColorsUtil.INSTANCE.resolveColorInt(itemView.getContext(), com.fendebex.commons.R.attr.neutral200));
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if(null != tapListener){
                tapListener.onSingleTap();
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if(null != tapListener){
                tapListener.onDoubleTap();
            }

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        public interface OnTapListener{

            void onSingleTap();
            void onDoubleTap();

        }
    }


    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {

            super(itemView);

        }
    }

    @Override
    public int getItemCount() {
        // No extra rows, so the count is the list size.
        return setlists.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onItemDismiss(int position) {

        // Removes the entry at the swiped position directly; the checked set is not changed and
        // onListIsEmpty is not called.
        setlists.remove(position);
        notifyItemRemoved(position);

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Positions are list indices here, so the swap needs no offset.
        Collections.swap(setlists, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDropped() {

    }

    /**
     * Implemented by the hosting Fragment; onRowClicked also receives the row's new checked state.
     */
    public interface AdapterListener {

        void onRowClicked(final Setlist setlist, final int position, final Boolean checked);

        void onRowDoubleClicked(Object o, int position);

        void onMoreButtonClicked(final View moreButton, final Setlist setlist, int position);

        void onSongsRearranged(RecyclerView.ViewHolder viewHolder);

        void onListIsEmpty(boolean isEmpty);
    }

}
