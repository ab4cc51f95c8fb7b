/*
 * Backs a RecyclerView that edits one setlist. Adapter position 0 is a header row with an editable
 * name and a photo, and each later position p shows the song at list index p - 1, so getItemCount
 * is the song count plus one. Every conversion between adapter positions and song indices adds or
 * removes that one-row offset. Drag handles, row buttons and photo taps are passed to the
 * AdapterListener. That listener must also be a support Fragment, because its context and
 * resources supply the fonts, the decoded photo and the count text. Name edits, added songs and
 * new photos are written back into the held ParseSetlist.
 */
package com.fendebex.pulse.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class NewSetlistSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements ItemTouchHelperAdapter {


    /**
     * View types returned by getItemViewType. onCreateViewHolder inflates the header layout for
     * HEADER_TYPE and the song row for NORMALTYPE, and returns null for any other value.
     */
    public static final int HEADER_TYPE = 0;
    public static final int NORMALTYPE = 1;

    RecyclerView recyclerView;

    /**
     * Songs shown from adapter position 1 onward. When a setlist is given this is the list
     * returned by setlist.getSongs(); otherwise it is a new empty list.
     */
    ArrayList<ParseSong> songs;

    private final AdapterListener mAdapterListener;

    /**
     * Photo bytes for the header. While null they are filled from the setlist on a header bind,
     * and setImage replaces them.
     */
    byte[] imageData;

    public static class SetlistViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        TextView songNameView;
        TextView detailsView;
        ImageView handleView;
        View item;
        ImageView moreButton;


        SetlistViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.songNameView);
            detailsView= (TextView) itemView.findViewById(R.id.detailsView);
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

    public static class HeaderViewHolder extends RecyclerView.ViewHolder  {

        EditText setlistEditName;
        CircleImageView imageView;
        TextView editPhotoTextView;


        HeaderViewHolder(View itemView) {
            super(itemView);

            setlistEditName = (EditText) itemView.findViewById(R.id.editNameView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
            editPhotoTextView = (TextView) itemView.findViewById(R.id.editPhotoView);

        }


    }

    public interface AdapterListener {
        public void onStartDrag(RecyclerView.ViewHolder holder);
        public void onPhotoClicked();
        public void onRowMoreButtonClicked(View view, ParseSong song, int position);
        public void onHeaderMoreButtonClicked(View view, ParseSetlist setlist);

    }

    /**
     * Maps a section's first subdivision value to the single character drawn in the note typeface.
     * Values outside 0 to 14 throw when a row is bound.
     */
    private static final String[] subdivisions = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
            "o"
    }      ;


    /**
     * The listener is cast to a support Fragment to load both typefaces from assets, so any other
     * listener type throws ClassCastException here. With a null setlist the song list starts empty
     * and setlist stays null, yet the header bind, insert(ParseSong) and setImage all dereference
     * it.
     */
    public NewSetlistSongsAdapter(AdapterListener dragStartListener, ParseSetlist setlist) {
        if (setlist != null) {

            songs = setlist.getSongs();
            numberOfRhythms = songs.size();
            this.setlist = setlist;
        } else {
            songs = new ArrayList<>();
        }

        mAdapterListener = dragStartListener;
        noteTypeface = Typeface.createFromAsset(((android.support.v4.app.Fragment) mAdapterListener).getContext().getAssets(), "noteFont.ttf");
        accentTypeface = Typeface.createFromAsset(((android.support.v4.app.Fragment) mAdapterListener).getContext().getAssets(), "accentfont.ttf");
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == NORMALTYPE) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_song, parent, false);
            holder = new SetlistViewHolder(v);


        } else if (viewType == HEADER_TYPE) {
            // Header

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_header_new_setlist, parent, false);
            holder = new HeaderViewHolder(view);

        }



        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (position != 0) {

            final SetlistViewHolder setlistViewHolder= (SetlistViewHolder) holder;
            setlistViewHolder.songNameView.setText(songs.get(position - 1).getName()
            );

            // Only the first section of the song is summarized: its bpm, its time signature, its
            // first subdivision value and all of its accents.
            ParseSection section = (ParseSection) songs.get(position - 1).getSections().get(0);
            String sax = section.getBpm() + " | " + section.getNumerator() + "/" + section.getDenominator() + " | ";

            String sec = String.valueOf(subdivisions[(Integer) section.getSubdivisions().get(0)]);
            String mid = " | ";
            String acc = "";
            for (int i = 0; i < section.getAccents().size(); i++) {
                acc += String.valueOf(section.getAccents().get(i)) + " ";
            }

            // Example: bpm 120, 4/4, subdivision 2 and accents [1, 0, 0, 0] build "120 | 4/4 | c |
            // 1 0 0 0 ". The note typeface covers characters 12 to 13 (the "c") and the accent
            // typeface covers 16 to 24. Each span starts at the summed lengths of the plain parts
            // before it.
            SpannableStringBuilder sBuilder = new SpannableStringBuilder(sax+ sec + mid + acc);

            sBuilder.setSpan(new CustomTypefaceSpan("", noteTypeface), sax.length(), sax.length() + sec.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sBuilder.setSpan(new CustomTypefaceSpan("", accentTypeface), sax.length() + sec.length() + mid.length(), sax.length() + sec.length() + mid.length() + acc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


            setlistViewHolder.detailsView.setText(sBuilder);



            // Start a drag whenever the handle view is touched
            setlistViewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mAdapterListener.onStartDrag(setlistViewHolder);
                    }
                    // Returning false leaves the touch unconsumed, so ACTION_DOWN starts the drag
                    // through the listener while the view's own touch handling still receives the
                    // event.
                    return false;
                }
            });


            setlistViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position has the header offset removed before the
                    // song and its index are reported.
                    int current = setlistViewHolder.getAdapterPosition();
                    mAdapterListener.onRowMoreButtonClicked(setlistViewHolder.moreButton, songs.get(current - 1), current - 1);
                }
            });
        } else {
            final HeaderViewHolder headerViewHolder= (HeaderViewHolder) holder;
            // The header bind reads and writes the setlist, so it needs the non-null setlist
            // passed to the constructor.
            headerViewHolder.setlistEditName.setText(setlist.getName());
            headerViewHolder.setlistEditName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Each text change writes the field's whole current text into the setlist
                    // name.
                    setlist.setName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            headerViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterListener.onPhotoClicked();
                }
            });
            headerViewHolder.editPhotoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterListener.onPhotoClicked();
                }
            });

            // Bytes set through setImage take precedence; the setlist's stored image is read only
            // while nothing is cached.
            if (imageData == null) {
                imageData = setlist.getImageData();
            }

            if (imageData != null)     {

                Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                // The bitmap is decoded again on every header bind. The Fragment's resources give
                // the drawable its screen density.
                BitmapDrawable drawable = new BitmapDrawable(((android.support.v4.app.Fragment) mAdapterListener).getResources(), bmp);


                headerViewHolder.imageView.setImageDrawable(drawable);

            }
            // Keeps a reference to the header's image view, refreshed on each header bind.
            setlistImageView = headerViewHolder.imageView;


        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the header; every other position is a song row.
        return position == 0? HEADER_TYPE : NORMALTYPE;
    }

    /**
     * Replaces the song list and redraws every row. Unlike the single-song insert, it neither
     * writes the list into the setlist nor refreshes the count view.
     */
    public void insert(ArrayList<ParseSong> songArrayList) {
        songs = songArrayList;
        notifyDataSetChanged();
    }

    public void insert(ParseSong parseSong) {
        // Appends at the end. A song at index n sits at adapter position n + 1, so with three
        // songs the new one goes to index 3 and position 4.
        int position = songs.size();
        songs.add(position, parseSong);
        if (countView != null) {

            countView.setText(getDetailsText());
        }
        notifyItemInserted(position + 1);
        notifyItemRangeChanged(position + 1, songs.size());

        // Writes the grown list back into the setlist that getSetlist returns.
        setlist.setSongs(songs);

    }

    ParseSetlist setlist;


    public ParseSetlist getSetlist() {return setlist;}



    /**
     * Takes a song index, not an adapter position: removing index 0 removes adapter row 1. When a
     * count view is set, it gets the new plural text.
     */
    public void removeAt(int position) {
        songs.remove(position);
        notifyItemRemoved(position + 1);
        notifyItemRangeChanged(position + 1, songs.size());

        if (countView != null) {
            countView.setText(getDetailsText());
        } else {
            System.out.println("it is null");
        }

    }

    /**
     * Picks the plural form from the rhythms plurals resource by song count and passes the same
     * count as the format argument.
     */
    public String getDetailsText() {

        String songString = ((android.support.v4.app.Fragment) mAdapterListener).getResources().getQuantityString(R.plurals.rhythms, songs.size(), songs.size());
        return songString;
    }

    TextView countView;
    ImageView setlistImageView;

    /**
     * Caches the new photo, stores it in the setlist and rebinds row 0 so the header decodes and
     * shows it.
     */
    public void setImage(byte[] imageData) {
        this.imageData = imageData;

        setlist.setImageData(imageData);
        notifyItemChanged(0);
    }

    public ArrayList<ParseSong> getSongs() {return songs;}


    /**
     * Song count taken at construction from a non-null setlist. The insert and remove methods do
     * not update it.
     */
    int numberOfRhythms;

    @Override
    public int getItemCount() {
        return songs.size() + 1;
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

    }

    /**
     * Receives an adapter position, so the song removed is the one at position - 1.
     */
    @Override
    public void onItemDismiss(int position) {
        songs.remove(position - 1);
        notifyItemRemoved(position);


    }

    @Override
    public void onItemDropped() {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move onto the header is ignored, though true is still returned. Otherwise both adapter
        // positions lose the header offset: moving from 3 to 2 swaps the songs at indices 2 and 1.
        if (toPosition != 0) {
            Collections.swap(songs, fromPosition-1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);

        }
        return true;
    }

    /**
     * Loaded once in the constructor and reused by every row bind for the subdivision and accent
     * spans.
     */
    Typeface noteTypeface;
    Typeface accentTypeface;


}
