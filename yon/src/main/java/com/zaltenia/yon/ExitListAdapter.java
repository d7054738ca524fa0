/*
 * Binds three parallel arrays (titles, package names and icon resource ids) into rows of the exit
 * screen's list. Each row inflates exit_list_row and shows the icon and title at its position. A
 * tap sends a tracking event and opens the store page for that row's package. It tries a market
 * link first and falls back to a Play Store https link when no activity can handle the market
 * link.
 */
package com.zaltenia.yon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptracker.android.track.AppTracker;

/**
 * The exit screen's list of more apps: an icon and a title a row. A tap opens that row's store
 * page.
 */
public class ExitListAdapter extends RecyclerView.Adapter<ExitListAdapter.ViewHolder> {

    /**
     * All three arrays are read by the same index, and the row count comes from titles alone, so
     * packages and thumbs must be at least as long as titles.
     */
    private String[] titles;
    private String[] packages;
    private int[] thumbs;
    private Context context;

    public ExitListAdapter(String[] titles, String[] packages, int[] thumbs, Context context) {
        this.titles = titles;
        this.packages = packages;
        this.thumbs = thumbs;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.exit_list_icon);
            title = (TextView) v.findViewById(R.id.exit_list_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exit_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.icon.setImageResource(thumbs[position]);
        holder.title.setText(titles[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name is the prefix joined directly to the package, so a row for
                // com.example.app logs "Exitappcom.example.app".
                AppTracker.event(context, "Exitapp" + packages[position]);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packages[position]));
                // NEW_TASK lets startActivity succeed when the stored context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // The same intent is reused with only its data swapped, so the action and
                    // NEW_TASK flag carry over to the https fallback.
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packages[position]));
                    context.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
