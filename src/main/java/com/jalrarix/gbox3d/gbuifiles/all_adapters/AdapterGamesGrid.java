/*
 * Shows a list of games as grid cells, one cell per list entry, and opens DetailGameActivity with
 * the tapped game. getView reuses recycled cells through a ViewHolder kept in the view's tag. It
 * fills in the title and the rating, and loads the large thumbnail with Glide, centre-cropped and
 * sized to 170 by 180. Any exception while filling a cell is logged, and the cell is returned as
 * it stands.
 */
package com.jalrarix.gbox3d.gbuifiles.all_adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbuifiles.all_activities.DetailGameActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;

public class AdapterGamesGrid extends BaseAdapter implements Serializable {
    /**
     * Holds the caller's list reference without copying it, so count, items and clicks all read
     * from that same list.
     */
    private ArrayList<Game> games;
    private LayoutInflater mInflater;
    private Context context;
    private static final String tag = "AdapterGamesGrid";

    public AdapterGamesGrid(ArrayList<Game> games, Context c, String string) {
        this.games = games;
        context = c;
        mInflater = LayoutInflater.from(context);
    }


    public int getCount() {
        return games.size();
    }

    public Object getItem(int i) {
        return games.get(i);
    }

    /**
     * The position doubles as the id, so an id names a slot in the list, not a particular game.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_game_grid, null);
            holder = new ViewHolder();
            holder.textTitle = convertView.findViewById(R.id.text_title);
            holder.imageLogo = convertView.findViewById(R.id.image_logo);
            holder.textRate = convertView.findViewById(R.id.text_rate);
            holder.relativeInfo = convertView.findViewById(R.id.relative_info);

            // Storing the holder as the tag lets later binds of this recycled view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final String title = games.get(position).getTitle();
            String LargeImageUrl = games.get(position).getThumbnailLarge();
            holder.textTitle.setText(title);
            // The average rate is shown out of five, so an avrate of 4 displays as "4/5".
            holder.textRate.setText(games.get(position).getAvrate() + "/5");

            // An empty large thumbnail URL starts no load and clears the image a recycled row
            // last showed.
            if (!LargeImageUrl.isEmpty()) {
                Glide.with(context)
                        .load(LargeImageUrl)
                        .apply(new RequestOptions()
                                .centerCrop()

                                .placeholder(R.color.transparent)
                                .error(R.color.transparent)
                                .override(170, 180))
                        .into(holder.imageLogo);

            } else {
                Glide.with(context).clear(holder.imageLogo);
            }

            // A new listener is set on every bind, so a recycled cell opens the game at its
            // current position, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DetailGameActivity.class);
                    // The Game is sent as an extra under "CONTENT_OBJ", which requires Game to be
                    // Serializable or Parcelable.
                    intent.putExtra("CONTENT_OBJ", games.get(position));
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Any failure, such as a null title or URL, leaves the cell with whatever its views
            // last held.
            BoxLogs.e(tag, "getView Error : " + e.toString());
        }
        return convertView;

    }

    public class ViewHolder {
        TextView textTitle;
        ImageView imageLogo;
        TextView textRate;
        RelativeLayout relativeInfo;
    }
}
