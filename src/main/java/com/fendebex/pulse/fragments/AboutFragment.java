/*
 * Builds a fixed twelve-row list screen in a RecyclerView and turns row taps into actions. On view
 * creation the fragment sets the action bar title, enables the drawer toggle through the host
 * activity, and hands itself to a nested adapter, which decides each row's kind purely from its
 * position: header at 0, image rows 1 to 7, a separator at 8, text rows 9 to 11. Image-row taps
 * open links, a share chooser or a contact request; text-row taps pass a computed id back to the
 * host. The host activity must implement both listener interfaces, which onAttach casts and
 * onDetach clears.
 */
package com.fendebex.pulse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.adapters.DividerDecoration;
import com.fendebex.pulse.interfaces.OnFragmentInteractionListener;

public class AboutFragment extends Fragment {

    /**
     * Host callback for drawer toggling and fragment switching; assigned in onAttach and null
     * after onDetach.
     */
    private   OnFragmentInteractionListener mListener;
    /**
     * Host callback for contact requests; same lifetime as mListener.
     */
    private   AboutInteractionListener      aboutListener;
    RecyclerView recyclerView;

    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle, so getArguments returns a non-null bundle even though
     * nothing is read from it.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ABOUT_NAVTITLE);
        // Relies on onAttach having run first, which the fragment lifecycle ensures, since
        // mListener is only assigned there.
        mListener.onDrawerToggleEnable(true);

        // The adapter keeps this fragment to reach its resources, its activity and its two
        // callback methods.
        AboutAdapter adapter = new AboutAdapter(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Valid because the list has a constant twelve rows, so item changes never alter the
        // RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        DividerDecoration decoration = new DividerDecoration(getContext());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Called from the contact row's click handler; forwards straight to the host's feedback
     * callback.
     */
    public void onContactRequested() {
        aboutListener.OnAppFeedbackRequested();
    }

    /**
     * Maps a text-row position to an id for the host: positions 9, 10 and 11 become 39, 40 and 41.
     * For example position 10 gives 10 - 9 = 1 and so id 40. Any other position leaves -1, which
     * is still passed on.
     */
    public void loadHTML(int position) {

        int fragmentId = -1;
        switch (position - 9) {
            case 0:
                fragmentId = 39;
                break;
            case 1:
                fragmentId = 40;
                break;
            case 2:
                fragmentId = 41;
                break;
        }

        mListener.onFragmentInteraction(fragmentId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts must succeed; a host implementing only one of the interfaces fails here, and
        // the ClassCastException is rethrown with the host's description.
        try {
            mListener = (OnFragmentInteractionListener) activity;
            aboutListener = (AboutFragment.AboutInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host references so the detached fragment no longer holds the activity.
        mListener = null;
        aboutListener = null;
    }

    /**
     * Row kinds come only from position, so getItemViewType and onBindViewHolder must agree on the
     * same ranges; the direct casts in binding throw ClassCastException otherwise.
     */
    static class AboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int HEADER_TYPE    = 0;
        public static final int ROW_IMAGE_TYPE = 1;
        public static final int SEPARATOR_TYPE = 2;
        public static final int ROW_TEXT_TYPE  = 3;

        Fragment fragment;
        String[] text;

        public AboutAdapter(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Stays null for any viewType other than the four constants; getItemViewType only
            // returns those four.
            RecyclerView.ViewHolder holder = null;

            View v;

            switch (viewType) {
                case HEADER_TYPE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_about, parent, false);
                    HeaderViewHolder ri = new HeaderViewHolder(v);
                    holder = ri;
                    break;
                case ROW_IMAGE_TYPE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_social_media, parent, false);
                    RowImageViewHolder rh = new RowImageViewHolder(v);
                    holder = rh;
                    break;
                case SEPARATOR_TYPE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator, parent, false);
                    SeparatorViewHolder rb = new SeparatorViewHolder(v);
                    holder = rb;
                    break;
                case ROW_TEXT_TYPE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_help, parent, false);
                    TextRowViewHolder th = new TextRowViewHolder(v);
                    holder = th;
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).textView.setText("Version 1.1.1");

                ((HeaderViewHolder) holder).copyrightView.setText(String.format(fragment
                        .getResources().getString(R.string.ABOUT_COPYWRIGHT_NOTICE), new String("2016")));
            }

            // Image rows 1 to 7 read entry position - 1 of both resource arrays; position 3 reads
            // index 2 of each. A missing image entry yields -1 from getResourceId.
            if (position > 0 && position < 8) {

                String[] stringArray = fragment.getResources().getStringArray(R.array.about_text);
                TypedArray imgs = fragment.getResources().obtainTypedArray(R.array.about_imgs);
                final int resourceId = imgs.getResourceId(position - 1, -1);
                // The typed array must be recycled after use; it is done at once because only this
                // one id is needed.
                imgs.recycle();

                RowImageViewHolder rowImageViewHolder = (RowImageViewHolder) holder;
                rowImageViewHolder.textView.setText(stringArray[position - 1]);
                rowImageViewHolder.imageView.setImageResource(resourceId);

                // A new listener is set on every bind, replacing the one from the holder's earlier
                // use; position is final, so the handler acts on the row it was bound for.
                rowImageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cases 1 to 5 only build a view intent that is started below; cases 6 and
                        // 7 do their own work and return early, so the null check never sees them.
                        Intent intent = null;
                        switch (position) {
                            case 1: //WebSite
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.exampleco.example"));
                                break;
                            case 2: //Facebook
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/exampleco"));
                                break;
                            case 3: //Twitter
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/exampleco"));
                                break;
                            case 4: //Instagram
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleco"));
                                break;
                            case 5: //Review
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.exampleco.pulse"));
                                break;
                            case 6: //Share
                                // Sends plain text through a chooser so the user picks the
                                // receiving app each time.
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Sharing App");
                                String sAux = "ExampleCo Pulse Android App \u2013 The app for the 21st century metronome\n\n\n";
                                sAux = sAux + "https://play.google.com/store/apps/details?id=com.exampleco.pulse";
                                share.putExtra(Intent.EXTRA_TEXT, sAux);
                                fragment.getActivity().startActivity(Intent.createChooser(share, "Share App"));
                                return;
                            // The cast holds because the adapter is only ever built with an
                            // AboutFragment in this fragment.
                            case 7: //Contact
                                ((AboutFragment) fragment).onContactRequested();
                                return;
                        }

                        if (intent != null) {
                            fragment.getActivity().startActivity(intent);
                        }
                    }
                });

            } else if (position > 8 && position < 12) {

                // Text rows 9 to 11 read about_text entries 8 to 10, so that array must hold at
                // least 11 strings; position 9 reads index 8. Position 8 matches neither branch
                // and stays a bare separator.
                String[] stringArray = fragment.getResources().getStringArray(R.array.about_text);
                TextRowViewHolder textHolder = (TextRowViewHolder) holder;
                textHolder.textView.setText(stringArray[position - 1]);

                // Hands the raw position to loadHTML, which subtracts 9 itself.
                textHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AboutFragment) fragment).loadHTML(position);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // Fixed layout: 0 header, 1 to 7 image rows, 9 to 11 text rows; the default catches 8,
            // the only other position among the twelve.
            switch (position) {
                case 0:
                    viewType = HEADER_TYPE;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    viewType = ROW_IMAGE_TYPE;
                    break;
                case 9:
                case 10:
                case 11:
                    viewType = ROW_TEXT_TYPE;
                    break;
                default:
                    viewType = SEPARATOR_TYPE;
                    break;
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            // Must match the positions handled in getItemViewType and onBindViewHolder; raising it
            // would only add unbound separator rows, since any position past 11 falls to the
            // default.
            return 12;
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView textView;
            TextView copyrightView;

            HeaderViewHolder(View itemView) {
                super(itemView);
                this.textView = (TextView) itemView.findViewById(R.id.versionView);
                this.copyrightView = (TextView) itemView.findViewById(R.id.copyrightView);
            }
        }

        /**
         * Icon-and-label row used for positions 1 to 7.
         */
        public static class RowImageViewHolder extends RecyclerView.ViewHolder {

            TextView  textView;
            ImageView imageView;

            RowImageViewHolder(View itemView) {
                super(itemView);
                this.textView = (TextView) itemView.findViewById(R.id.textView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            }
        }

        /**
         * Holds no views of its own; the separator layout is only displayed.
         */
        public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

            SeparatorViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Label-only row used for positions 9 to 11, looked up by the same textView id as the
         * image row.
         */
        public static class TextRowViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            TextRowViewHolder(View itemView) {
                super(itemView);
                this.textView = (TextView) itemView.findViewById(R.id.textView);
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach casts to it and the contact row triggers it.
     */
    public interface AboutInteractionListener {
        public void OnAppFeedbackRequested();
    }
}
