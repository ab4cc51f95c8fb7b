/*
 * Shows a list of setlists in a RecyclerView with one separator row above the rows and one below,
 * and passes taps, long presses and overflow-button clicks to a listener that must also be a
 * Fragment. Adapter position p maps to list index p - 1, and every method that converts between
 * the two relies on that offset. Row images are decoded off the main thread by ImageLoader and are
 * applied only if the row still expects the same byte array. Drag moves swap entries in the list,
 * and swipe dismissals remove them, telling the listener when the list becomes empty.
 */
package com.fendebex.pulse.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.interfaces.ItemTouchHelperAdapter;
import com.fendebex.pulse.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.pojos.ParseSetlist;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter positions run from 0 to setlists.size() + 1; with three setlists there are five
 * positions, the separators sit at 0 and 4, and the setlist at index 1 is shown at position 2.
 */
public class SetlistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter{

    /**
     * Held by the reference passed in and returned as is by getData, so insert, removeAt and
     * onItemMove change that same list in place.
     */
    ArrayList<ParseSetlist> setlists;

    /**
     * Passed to each SetlistViewHolder when it is created; when true, every row hides its overflow
     * button.
     */
    boolean addSong = false;
    private final AdapterListener mAdapterListener;
    private static final int SEPARATOR_TYPE = 0;
    private static final int ROW_TYPE = 1;

    Context context;

    public SetlistListAdapter(AdapterListener dragStartListener,
                              ArrayList<ParseSetlist> setlists, boolean addSong){

        this.setlists = setlists;
        this.addSong = addSong;

        mAdapterListener = dragStartListener;
        // The listener is cast to Fragment here and again in onBindViewHolder, so a listener that
        // is not a Fragment fails with ClassCastException.
        context = ((Fragment)dragStartListener).getContext();

    }

    public ArrayList<ParseSetlist> getData(){
        return setlists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The view type comes from getItemViewType, so only the first and last positions get the
        // separator layout.
        if(viewType == SEPARATOR_TYPE){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_separator, viewGroup, false);
            viewHolder = new SeparatorViewHolder(v);

        }else{
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.row_setlist, viewGroup, false);

            viewHolder = new SetlistViewHolder(v, addSong);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Separator rows carry no data and are left unbound.
        if(viewHolder instanceof SetlistViewHolder) {

            final SetlistViewHolder setlistViewHolder = (SetlistViewHolder) viewHolder;

            // Adapter position 0 is the top separator, so setlists are offset by one
            byte[] data = setlists.get(position - 1).getImageData();

            // Clears any image left from an earlier binding and marks which data this row expects.
            setlistViewHolder.imageView.setImageDrawable(null);
            // The tag holds this exact array reference, and ImageLoader compares against it with
            // ==, so a task started for an earlier binding of this recycled view cannot overwrite
            // a newer row's image.
            setlistViewHolder.imageView.setTag(R.id.imageView, data);
            // Rows without image data keep the image cleared above.
            if(data != null){
                new ImageLoader(setlistViewHolder.imageView)
                        .execute(data);
            }


            setlistViewHolder.setlistNameView.setText(setlists.get(position - 1).getName());

            // The song count both picks the plural form and fills its format argument, so 1 and 5
            // can yield different wording.
            int number = setlists.get(position-1).getSongs().size();

            String subtitle = ((Fragment)mAdapterListener)
                    .getResources().getQuantityString(R.plurals.rhythms ,
                            number, number);

            setlistViewHolder.numberOfSongsView.setText(subtitle);

            // Listeners read getAdapterPosition when clicked rather than the bound position, so a
            // row that has moved since binding still reports its current setlist; NO_POSITION
            // means the holder no longer maps to an item, and the click is dropped.
            setlistViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int current = setlistViewHolder.getAdapterPosition();
                    if(current == RecyclerView.NO_POSITION){
                        return;
                    }
                    mAdapterListener.onRowClicked(setlists.get(current - 1), current - 1);
                }
            });

            // Returning false when there is no position leaves the long press unconsumed;
            // otherwise it is consumed so no click follows.
            setlistViewHolder.item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int current = setlistViewHolder.getAdapterPosition();
                    if(current == RecyclerView.NO_POSITION){
                        return false;
                    }
                    mAdapterListener.onRowLongClicked(setlists.get(current - 1), current - 1);
                    return true;
                }
            });


            setlistViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int current = setlistViewHolder.getAdapterPosition();
                    if(current == RecyclerView.NO_POSITION){
                        return;
                    }
                    mAdapterListener.onMoreButtonClicked(setlistViewHolder.moreButton,
                            setlists.get(current - 1), current - 1);

                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        int type = ROW_TYPE;
        // With two setlists, positions 0 and 3 are separators and positions 1 and 2 are rows.
        if(position == 0 || position == setlists.size() + 1){
            type = SEPARATOR_TYPE;
        }
        return type;
    }

    /**
     * Takes a list index, not an adapter position; the notifications add one for the top
     * separator, so with four setlists removeAt(1) removes adapter position 2. The listener hears
     * about an empty list only through this method.
     */
    public void removeAt(int position) {
        setlists.remove(position);
        notifyItemRemoved(position + 1);
        notifyItemRangeChanged(position + 1, setlists.size());
        if(setlists.isEmpty()){
            mAdapterListener.onListIsEmpty(true);
            System.out.println("empty");
        }
    }

    public void insert(ParseSetlist setlist){
        setlists.add(setlist);
        // After appending, the new index is size - 1, and adding one for the separator gives
        // adapter position size; with two setlists, the third lands at position 3.
        notifyItemInserted(setlists.size());
    }

    /**
     * Replaces the list reference and rebinds every row; unlike removeAt it never reports an empty
     * list.
     */
    public void setData(ArrayList<ParseSetlist> setlists){
        this.setlists = setlists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Two extra positions for the separators, so an empty list still shows both.
        return setlists.size() + 2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onItemDismiss(int position) {
        // Converts the adapter position of the swiped row to its list index.
        removeAt(position - 1);
    }

    @Override
    public void onItemDropped() {

    }

    /**
     * For controlling the drag and drop.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Refusing a separator target keeps both separators at the ends; otherwise the two entries
        // trade places, their list indices being the positions minus one.
        if(getItemViewType(toPosition) == SEPARATOR_TYPE){
            return false;
        }
        Collections.swap(setlists, fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    public static class SetlistViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        CircleImageView imageView;
        TextView setlistNameView;
        TextView numberOfSongsView;

        ImageView moreButton;

        View item;

        SetlistViewHolder(View itemView, boolean addSong) {
            super(itemView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
            setlistNameView = (TextView) itemView.findViewById(R.id.setlistNameView);
            numberOfSongsView = (TextView) itemView.findViewById(R.id.numberOfSongsView);
            moreButton = (ImageView) itemView.findViewById(R.id.moreButton);

            item = itemView;


            if(addSong) {
                moreButton.setVisibility(View.GONE);
            }

        }

        /**
         * Marks the row with a black background when the touch helper selects it; onItemClear
         * resets it to color 0, which is fully transparent.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Positions passed to these callbacks are list indices, that is, adapter position minus one.
     */
    public interface AdapterListener{
        void onRowClicked(Object object, int position);
        void onRowLongClicked(Object object, int position);
        void onMoreButtonClicked(View view, ParseSetlist setlist, int position);
        void onListIsEmpty(boolean empty);
        void onSongsRearranged(RecyclerView.ViewHolder viewHolder);
    }


    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Decodes one byte array into a bitmap on a background thread and holds the target view
     * through a WeakReference, so a pending task does not keep the view alive.
     */
    private class ImageLoader extends AsyncTask<byte[], String, Bitmap> {

        private WeakReference<ImageView> imageView;
        private byte[] data;

        public ImageLoader(ImageView imageView){
            this.imageView = new WeakReference<>(imageView);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(byte[]... params) {

            byte[] file_url = params[0];
            // Kept so onPostExecute, which runs on the main thread, can compare it with the view's
            // tag.
            data = file_url;
            // decodeByteArray returns null when the bytes are not a decodable image; onPostExecute
            // then sets no image or has nothing to recycle.
            final Bitmap bitMap = BitmapFactory.decodeByteArray (file_url,0 , file_url.length);
            return bitMap;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            final ImageView view = imageView.get();
            // Set the bitmap into ImageView
            if (view != null && view.getTag(R.id.imageView) == data) {

                view.setImageBitmap(bitmap);

            } else if (bitmap != null) {

                // ImageView is gone or now shows another setlist
                bitmap.recycle();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }
}
