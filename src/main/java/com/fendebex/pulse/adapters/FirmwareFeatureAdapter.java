/*
 * Shows firmware feature lines in a RecyclerView. Each row gets an icon chosen by a
 * three-character tag at the start of its line, with the rest of the line as its text. The list is
 * kept as given and read on each bind.
 */
package com.fendebex.pulse.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;

import java.util.List;

public class FirmwareFeatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> text;
    private Context context;
    private RecyclerView mRecyclerView;

    public FirmwareFeatureAdapter(final Context context, List<String> text) { //constructor
        this.text = text;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_firmware_feature, parent, false);
        RecyclerView.ViewHolder vh = new RowViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RowViewHolder rowViewHolder = (RowViewHolder) holder;
        Drawable drawable;
        // After trimming, the first three characters pick the icon: "(n)" new, "(u)" updated and
        // "(f)" fix, while anything else gets the new icon. A trimmed line shorter than three
        // characters throws StringIndexOutOfBoundsException.
        switch (text.get(position).trim().substring(0, 3)) {
            case "(n)":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_firmware_feature_new);
                break;
            case "(u)":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_firmware_feature_updated);
                break;
            case "(f)":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_firmware_feature_fix);
                break;
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_firmware_feature_new);
                break;
        }

        rowViewHolder.imageView.setImageDrawable(drawable);
        // The text drops the tag but keeps what follows it, so "(f) Crash on start" shows " Crash
        // on start" with its leading space.
        rowViewHolder.textView.setText(text.get(position).trim().substring(3));
    }


    @Override
    public int getItemCount() {
        return text.size();
    }

    /**
     * Holds the icon and text views so that binding does not look them up again.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        RowViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

    }
}
