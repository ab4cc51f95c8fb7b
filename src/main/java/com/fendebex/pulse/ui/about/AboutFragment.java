package com.fendebex.pulse.ui.about;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.commons.recyclerview.DividerDecoration;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.base.BaseActivity;
import com.fendebex.pulse.ui.common.interfaces.OnFragmentInteractionListener;
import com.fendebex.pulse.utilities.Utils;

import java.time.Year;

public class AboutFragment extends Fragment  {

    /**
     * Set from the host activity in onAttach and nulled in onDetach; loadHTML needs it to be set.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Same activity as mListener, seen through the About-specific interface; in this code only
     * onContactRequested uses it.
     */
    private AboutInteractionListener aboutListener;

    RecyclerView recyclerView;

    /**
     * The arguments bundle is empty, because the fragment takes no parameters.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AboutFragment() {
    }

    /**
     * Turns a page index into the code passed to the host listener: 0, 1 and 2 become 39, 40 and
     * 41. For example, the row at position 5 calls loadHTML(1), which sends 40.
     */
    public void loadHTML(int index){

        // Indices outside the known pages are passed through unchanged
        int aboutWeb = index;

        switch(index){
            case 0:
                aboutWeb = 39;
                break;
            case 1:
                aboutWeb = 40;
                break;
            case 2:
                aboutWeb = 41;
                break;
        }

        mListener.onFragmentInteraction(aboutWeb);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement both OnFragmentInteractionListener and
        // AboutInteractionListener; a failed cast of either one is handed to
        // Utils.throwClassCastException.
        try {
            mListener = (OnFragmentInteractionListener) getActivity();
            aboutListener = (AboutInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Utils.throwClassCastException(getActivity(), "must implement OnFragmentInteractionListener");
        }

    }

    /**
     * Forwards a feedback request to the host; call it only while attached, since aboutListener is
     * null after onDetach.
     */
    public void onContactRequested() {
        aboutListener.OnAppFeedbackRequested();
    }



    // ************************** LIFECYCLE *****************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = (View)inflater.inflate(R.layout.fragment_about, container, false);

        // Assumes the host is a BaseActivity; the title is restyled and the up arrow shown only
        // when that activity has an action bar.
        ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            String actionBarTitle = getResources().getString(com.fendebex.commons.R.string.ABOUT_NAVTITLE);
            SpannableStringBuilder SS = new SpannableStringBuilder(actionBarTitle);
            // The bold span covers the whole title, from 0 to its length, and EXCLUSIVE_EXCLUSIVE
            // leaves text inserted at either end unstyled.
            SS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(SS);

        }
        // Set the adapter
        AboutAdapter adapter = new AboutAdapter(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes won't alter the list's own size, so it can skip
        // a relayout; the item count here never changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        Context context = getContext();
        DividerDecoration divider = new DividerDecoration(context, false);

        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references keeps the fragment from holding on to the activity it has left.
        mListener = null;
        aboutListener = null;
    }

    /**
     * Adapter with six constant positions: position 0 is the header and positions 1 to 5 are image
     * rows. The fragment reference supplies resources and the activity, and is cast to
     * AboutFragment for the rows at positions 4 and 5.
     */
    static class AboutAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        public static final int HEADER_TYPE = 0;
        public static final int ROW_IMAGE_TYPE = 1;
        public static final int SEPARATOR_TYPE = 2;
        public static final int ROW_TEXT_TYPE = 3;


        String[] text;


        Fragment fragment;

        public static class SeparatorViewHolder extends RecyclerView.ViewHolder {



            SeparatorViewHolder(View row) {

                super(row);
            }


        }

        /**
         * Holds a label and an icon; every non-header position is bound through this holder.
         */
        public static class RowImageViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView imageView;

            RowImageViewHolder(View row) {

                super(row);
                textView = (TextView) row.findViewById(R.id.textView);
                imageView = (ImageView) row.findViewById(R.id.imageView);
            }


        }


        public static class TextRowViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            TextRowViewHolder(View row) {
                super(row);
                textView = (TextView) row.findViewById(R.id.textView);
            }


        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {
           TextView textView;
           TextView copyrightView;



           HeaderViewHolder(View row) {
                super(row);
                textView =  (TextView) row.findViewById(R.id.versionView);
                copyrightView = (TextView) row.findViewById(R.id.copyrightView);
            }


        }

        public AboutAdapter(Fragment frag) {
            super();
            this.fragment = (Fragment)frag;



        }

        @Override
        public int getItemCount() {
            // One header plus five rows. ABOUT_TEXT and about_imgs each need at least five
            // entries, since rows read index position - 1, which goes up to 4.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {

            int type = SEPARATOR_TYPE;
            switch(position){
                case 0:
                    type = HEADER_TYPE;
                    break;
                case 1:
                    type = ROW_IMAGE_TYPE;
                    break;
                case 2:
                    type = ROW_IMAGE_TYPE;
                    break;
                case 3:
                    type = ROW_IMAGE_TYPE;
                    break;
                case 4:
                    type = ROW_IMAGE_TYPE;
                    break;
                case 5:
                    type = ROW_IMAGE_TYPE;
                    break;
            }

            return type;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof HeaderViewHolder) {
                final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                // The version label and the version name are joined with a single space.
                viewHolder.textView.setText(fragment.getResources().getString(com.fendebex.commons.R.string.ABOUT_HEADER_APP_VERSION) + " " + Utils.Companion.getUserPresentableAppVersionName());

                // The current year is put into the notice's format pattern on every bind, so it
                // follows the device clock.
                viewHolder.copyrightView.setText(String.format(fragment.getResources().getString(com.fendebex.commons.R.string.ABOUT_COPYRIGHT_NOTICE), Year.now()));


            } else {
                // Non-header positions index both parallel arrays at position - 1; for example,
                // position 1 reads entry 0 of each.
                String[] text =  fragment.getResources().getStringArray(R.array.ABOUT_TEXT);
                TypedArray draw = fragment.getResources().obtainTypedArray(R.array.about_imgs);
                // -1 is returned when the entry is missing or is not a resource.
                int id = draw.getResourceId(position-1, -1);


                // The TypedArray is released right after the id is read; it must not be read after
                // this.
                draw.recycle();

                // The cast holds because getItemViewType gives ROW_IMAGE_TYPE for every position
                // from 1 to 5.
                final RowImageViewHolder viewHolder = (RowImageViewHolder) holder;

                viewHolder.textView.setText(text[position-1]);
                viewHolder.imageView.setImageResource(id);

                // The handler captures the bound position and switches on it; binding the holder
                // again replaces any earlier listener.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch(position){
                            case 1:
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse("https://www.metronome-vendor.example"));
                                // Starts the viewer in a new task.
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                fragment.getActivity().startActivity(browserIntent);

                                break;

                            case 2:
                                // Opens the app's listing page through a plain VIEW intent.
                                Intent viewIntent =
                                        new Intent("android.intent.action.VIEW",
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.fendebex.pulse"));
                                fragment.getActivity().startActivity(viewIntent);

                                break;
                            case 3:


                                // Plain-text share with a fixed subject and a message that ends
                                // with the listing link, offered through a chooser titled Share
                                // App.
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing App");
                                String url = "Fendebex Pulse Android App – The app for the 21st century metronome"
                                + "\n\n"
                                + "\n"
                                +"https://play.google.com/store/apps/details?id=com.fendebex.pulse";
                                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                                fragment.getActivity().startActivity(Intent.createChooser(shareIntent, "Share App"));

                                break;
                            // Position 4 asks for page index 2, which becomes code 41, and
                            // position 5 asks for index 1, which becomes code 40, both through
                            // loadHTML.
                            case 4:
                                ((AboutFragment)fragment).loadHTML(2);

                                break;
                            case 5:
                                ((AboutFragment)fragment).loadHTML(1);
                                break;

                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View row;
            // Each view type inflates its own row layout without attaching it, because
            // RecyclerView adds rows itself; an unknown type yields null.
            switch (viewType) {
                case HEADER_TYPE:
                    row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_about, parent, false);
                    return new HeaderViewHolder(row);

                case ROW_IMAGE_TYPE:
                    row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_social_media, parent, false);
                    return new RowImageViewHolder(row);

                case SEPARATOR_TYPE:
                    row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
                    return new SeparatorViewHolder(row);
                case ROW_TEXT_TYPE:
                    row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_help, parent, false);
                    return new TextRowViewHolder(row);


                default:
                    return null;
            }
        }

    }

    /**
     * Implemented by the host activity and called when the user asks to send feedback.
     */
    public interface AboutInteractionListener {
        void OnAppFeedbackRequested();
    }

}
