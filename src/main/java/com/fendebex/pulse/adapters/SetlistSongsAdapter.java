/*
 * Shows one setlist as a header row, a separator, one row per song and a closing separator, so
 * song index i sits at adapter position i + 2. Each song row summarizes the song's first section
 * as tempo, time signature, a subdivision symbol and accents, drawing the last two with asset
 * fonts applied as spans. The header shows the setlist name, its song count and its image, and its
 * count view is kept so insert, removeAt and setSongs can refresh the count without rebinding the
 * header. Dragging from a row's handle reorders the song list, and when the drag ends the new
 * order is stored on the setlist and pinned in the background.
 */
package com.fendebex.pulse.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.interfaces.ItemTouchHelperAdapter;
import com.fendebex.pulse.interfaces.ItemTouchHelperViewHolder;
import com.fendebex.pulse.pojos.ParseSection;
import com.fendebex.pulse.pojos.ParseSetlist;
import com.fendebex.pulse.pojos.ParseSong;
import com.fendebex.pulse.utilities.CustomTypefaceSpan;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class SetlistSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter{

    /**
     * Songs shown between the header and the closing separator; index i is drawn at adapter
     * position i + 2.
     */
    ArrayList<ParseSong> songs;

    private boolean songsReordered = false;

    /**
     * Size of the song list at construction; it is set only when a setlist is passed.
     */
    int numberOfRhythms;

    /**
     * The header's count view, captured on the first header bind and null until then.
     */
    TextView countView;

    private final AdapterListener mAdapterListener;
    public static final int HEADER_TYPE = 0;
    public static final int SONG_TYPE = 1;
    public static final int SEPARATOR_TYPE = 2;

    Typeface noteTypeface;
    Typeface accentTypeface;

    ParseSetlist setlist;

    /**
     * Cached header image bytes: filled from the setlist on the first header bind, replaced by
     * setImage, and cleared by setSetlist.
     */
    byte[] imageData;

    ImageView setlistImageView;

    RecyclerView recyclerView;

    /**
     * A subdivision value is used as an index into this array, and the chosen letter is drawn with
     * the note typeface; value 0 selects "a".
     */
    private final static String[] subs = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o"};

    public SetlistSongsAdapter(AdapterListener dragStartListener,
                               ParseSetlist setlist){

        // With no setlist the adapter shows an empty song list, and the header is inflated but
        // never bound.
        if(setlist != null) {
            this.songs = setlist.getSongs();
            numberOfRhythms = songs.size();
            this.setlist = setlist;
        }else{
            this.songs = new ArrayList<>();
        }

        mAdapterListener = dragStartListener;

        // Both fonts are loaded once here from the listener Fragment's assets, which requires the
        // listener to be a Fragment with a context.
        noteTypeface = Typeface.createFromAsset(((Fragment)dragStartListener).getContext().getAssets(), "noteFont.ttf");
        accentTypeface = Typeface.createFromAsset(((Fragment)dragStartListener).getContext().getAssets(), "accentfont.ttf");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == SONG_TYPE){
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.row_song, viewGroup, false);

            viewHolder = new SetlistViewHolder(v);

        }else if(viewType == HEADER_TYPE){

            // Both branches inflate the same header layout; the two cases differ only in
            // onBindViewHolder, which binds the header only when a setlist is present.
            if(setlist != null) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_header_setlist, viewGroup, false);

                HeaderViewHolder headerViewholder = new HeaderViewHolder(v);
                viewHolder = headerViewholder;
            }else{
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_header_setlist, viewGroup, false);

                HeaderViewHolder headerViewholder = new HeaderViewHolder(v);
                viewHolder = headerViewholder;
            }

        }else if(viewType == SEPARATOR_TYPE){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_separator, viewGroup, false);
            SeparatorViewHolder separatorViewHolder= new SeparatorViewHolder(v);
            viewHolder = separatorViewHolder;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Song rows subtract two for the header and the top separator.
        if(viewHolder instanceof SetlistViewHolder) {
            final SetlistViewHolder setlistViewHolder = (SetlistViewHolder) viewHolder;
            // Header and top separator come before the songs
            setlistViewHolder.songNameView.setText(songs.get(position - 2).getName());

            ParseSection section = (ParseSection) songs.get(position - 2).getSections().get(0);
            try {
                section.fetchFromLocalDatastore();

                String bpm = section.getBpm() + " | ";
                String timeSignature = section.getNumerator() + "/" + section.getDenominator() + " | ";
                // The first subdivision value is unboxed to an index into subs; a value above 14
                // throws inside the try and lands in the catch below.
                String subdivision = String.valueOf(subs[(int) section.getSubdivisions().get(0)]);
                String separator = " | ";
                String accents = "";

                // Each accent value is followed by a space, so accents ends with a trailing space
                // that falls inside the accent span.
                for(int i = 0; i < section.getAccents().size(); i++){
                    accents = accents + String.valueOf(section.getAccents().get(i)) + " ";
                }

                String details = bpm + timeSignature + subdivision + separator + accents;

                // Span offsets follow the pieces' lengths: with bpm "120 | " (6 characters) and
                // time signature "4/4 | " (6), the note span covers [12, 13), and after the
                // 3-character separator the accent span starts at 16 and runs for
                // accents.length().
                SpannableStringBuilder sBuilder = new SpannableStringBuilder(details);

                CustomTypefaceSpan customNoteTypeFaceSpan =
                        new CustomTypefaceSpan("", noteTypeface);

                CustomTypefaceSpan customAccentTypeFaceSpan =
                        new CustomTypefaceSpan("", accentTypeface);

                // Subdivision and accents are drawn with their symbol fonts
                sBuilder.setSpan(customNoteTypeFaceSpan, bpm.length() + timeSignature.length(),
                        bpm.length() + timeSignature.length() + subdivision.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                sBuilder.setSpan(customAccentTypeFaceSpan,
                        bpm.length() + timeSignature.length() + subdivision.length() + separator.length(),
                        bpm.length() + timeSignature.length() + subdivision.length() + separator.length()
                                + accents.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                setlistViewHolder.detailsView.setText(sBuilder);

                setlistViewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterListener.onRowClicked(songs.get(position - 2), position - 2);
                    }
                });

                setlistViewHolder.item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mAdapterListener.onRowLongClicked(songs.get(position - 2), position - 2);
                        return true;
                    }
                });

                setlistViewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterListener.onRowClicked(songs.get(position - 2), position - 2);
                    }
                });

                setlistViewHolder.item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mAdapterListener.onRowLongClicked(songs.get(position - 2), position - 2);
                        return true;
                    }
                });

                // A touch-down on the handle starts the drag right away through the listener;
                // returning false leaves the event unconsumed.
                setlistViewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) ==
                                MotionEvent.ACTION_DOWN) {
                            mAdapterListener.onStartDrag(setlistViewHolder);
                        }
                        return false;
                    }
                });


                setlistViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mAdapterListener.onRowMoreButtonClicked(setlistViewHolder.moreButton,
                                songs.get(position - 2), position - 2);

                    }
                });
            }catch (Exception e){
                // Clearing the text and listeners stops a recycled holder from keeping the
                // previous song's details and click targets when this song's section cannot be
                // read.
                setlistViewHolder.detailsView.setText("");
                setlistViewHolder.item.setOnClickListener(null);
                setlistViewHolder.item.setOnLongClickListener(null);
                setlistViewHolder.moreButton.setOnClickListener(null);
                System.out.println(e.getMessage());
            }
        }else if(viewHolder instanceof HeaderViewHolder && setlist != null) {

            final HeaderViewHolder headerViewholder = (HeaderViewHolder) viewHolder;

            headerViewholder.setlistNameView.setText(setlist.getName());
            headerViewholder.detailsView.setText(getDetailsText());

            // Kept so later count changes can update the header text without a rebind.
            countView = headerViewholder.detailsView;

            // The cache is filled only when empty, so an image set through setImage is not
            // replaced by the setlist's stored data.
            if(imageData == null) {
                imageData = setlist.getImageData();
            }

            if(imageData != null) {
                // The bytes are decoded on the main thread each time the header is bound.
                final Bitmap bitmap= BitmapFactory.decodeByteArray(imageData ,
                        0 ,imageData.length);

                BitmapDrawable drawable =
                new BitmapDrawable(((Fragment) mAdapterListener).getResources(),
                        bitmap);

                headerViewholder.imageView.setImageDrawable(drawable);
            }

            setlistImageView = headerViewholder.imageView;

            headerViewholder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {

                    mAdapterListener.onHeaderMoreButtonClicked(headerViewholder.moreButton,
                            setlist);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With four songs: position 0 is the header, 1 and 6 are separators, and 2 to 5 are songs.
        int type = SONG_TYPE;
        if(position == 0){
            type = HEADER_TYPE;
        }else if(position == 1 || position == songs.size() + 2){
            type = SEPARATOR_TYPE;
        }
        return type;
    }

    /**
     * Reloads the songs from the current setlist and rebinds from the first song row; it requires
     * setlist to be non-null.
     */
    public void updateSetlist(){
        songs = setlist.getSongs();
        notifyItemRangeChanged(2, songs.size() + 2);
    }


    public void insert(ParseSong song){
        // The new song is appended at index songNumber, shown at adapter position songNumber + 2;
        // with three songs it lands at position 5.
        int songNumber = songs.size();
        songs.add(songNumber, song);
        if(countView != null) {
            countView.setText(getDetailsText());
        }
        notifyItemInserted(songNumber + 2);
        notifyItemRangeChanged(songNumber + 2, songs.size() + 2);
    }

    /**
     * Replaces the setlist, its songs and the stored header image, then refreshes every row.
     */
    public void setSetlist(ParseSetlist setlist){
        this.setlist = setlist;
        this.songs = setlist.getSongs();
        imageData = null;
        notifyDataSetChanged();
    }

    /**
     * Swaps in the setlist's song list and refreshes the header count; unlike setSetlist it leaves
     * the header's name and image as they are.
     */
    public void setSongs(ParseSetlist setlist){
        this.songs = setlist.getSongs();
        if(countView != null) {
            countView.setText(getDetailsText());
        }
        notifyItemRangeChanged(2, songs.size() + 2);
    }

    /**
     * Takes a song index, not an adapter position; the notifications add two for the header and
     * separator, and the header count is refreshed only once the header has been bound.
     */
    public void removeAt(int position) {
        songs.remove(position);

        notifyItemRemoved(position + 2);
        notifyItemRangeChanged(position + 2, songs.size() + 2);

        if(countView != null) {
            countView.setText(getDetailsText());
        }else{
            System.out.println("it is null");
        }
    }

    /**
     * The song count picks the plural form and also fills its format argument; the listener must
     * be a Fragment.
     */
    public String getDetailsText(){
        String songString = ((Fragment) mAdapterListener)
                .getResources().getQuantityString(R.plurals.rhythms,
                        songs.size(),
                        songs.size());

        return songString;
    }

    /**
     * Stores the bytes so the next header bind shows them, then rebinds position 0, the header.
     */
    public void setImage(byte[] data){
        imageData = data;
        notifyItemChanged(0);
    }

    public ArrayList<ParseSong> getSongs() {
        return songs;
    }

    @Override
    public int getItemCount() {
        // Three fixed rows: the header and two separators.
        return songs.size() + 3;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The recycler view is stored for later use by this adapter.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onItemDismiss(int position) {
        // Converts the swiped row's adapter position to a song index before removing it.
        songs.remove(position - 2);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemDropped(){
        // Once a drag ends, the song rows are rebound and the reordered list is written back to
        // the setlist and pinned in the background.
        notifyItemRangeChanged(2, songs.size());
        // Requires a non-null setlist; it receives the same list that onItemMove reordered.
        setlist.setSongs(songs);
        setlist.pinInBackground();
    }

    /**
     * For controlling the drag and drop.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Dropping onto the header or either separator is refused; with three songs that blocks
        // positions 0, 1 and 5, and otherwise the songs at the two positions minus two trade
        // places.
        if(toPosition != 0 && toPosition != 1 && toPosition != songs.size() + 2) {

            Collections.swap(songs, fromPosition - 2, toPosition - 2);
            notifyItemMoved(fromPosition, toPosition);

            songsReordered = true;

        }

        // Returns true whether or not the move was applied.
        return true;
    }

    public static class SetlistViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        /**
         * Views of a song row; handleView is the drag handle used in onBindViewHolder.
         */
        TextView songNameView;
        TextView detailsView;

        ImageView handleView;
        ImageView moreButton;

        View item;

        SetlistViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.songNameView);
            detailsView = (TextView) itemView.findViewById(R.id.detailsView);
            handleView = (ImageView) itemView.findViewById(R.id.reorder);
            moreButton = (ImageView) itemView.findViewById(R.id.moreButton);
            item = itemView;
        }

        @Override
        public void onItemSelected() {
            itemView.getSolidColor();
        }

        @Override
        public void onItemClear() {
        }

    }

    /**
     * Positions passed to the row callbacks are song indices, that is, adapter position minus two;
     * onStartDrag receives the row whose handle was touched.
     */
    public interface AdapterListener{
        void onButtonClicked(Object object, int position, int which);
        void onRowClicked(Object object, int position);
        void onRowLongClicked(Object object, int position);
        void onRowMoreButtonClicked(View view, ParseSong song, int position);
        void onHeaderMoreButtonClicked(View view, ParseSetlist setlist);
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Holds the header's name, image, count text and overflow button; the count view is the one
     * captured as countView.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        TextView setlistNameView;
        CircleImageView imageView;
        TextView detailsView;
        ImageView moreButton;

        HeaderViewHolder(View itemView) {
            super(itemView);
            setlistNameView = (TextView) itemView.findViewById(R.id.setlistNameView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
            detailsView = (TextView) itemView.findViewById(R.id.setlistDetailsView);
            moreButton = (ImageView) itemView.findViewById(R.id.moreButton);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {
            // Color 0 is fully transparent, clearing any background color set on the header.
            itemView.setBackgroundColor(0);
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
