/*
 * Fills grid cells from a list of games, much like the plain grid adapter, but the layout comes
 * from a flag fixed at construction. Each cell shows only the first word of the game's category. A
 * tap stores the tapped position in lc_position and opens DetailGameActivity with that game. On
 * Jelly Bean and later, the logo animates into the new screen as a shared element named
 * "gameicon". Cells are recycled through a ViewHolder in the view tag, and errors while binding
 * are logged.
 */
package com.jalrarix.gbox3d.gbuifiles.all_adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.extrafiles.all_objects.objectinterface;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbuifiles.all_activities.DetailGameActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;

public class AdapterSeeAllGames extends BaseAdapter implements  Serializable {

    public ArrayList<Game> games;
    private LayoutInflater mInflater;
    private Context context;
    private static final String tag = "AdapterSeeAllGames";
    /**
     * Overwritten on every bind and read only within the same getView call, so it holds no state
     * between cells.
     */
    private String firstWord;


    public objectinterface obj;
    /**
     * Set when a cell is clicked: the position of the last tapped game, public so code outside the
     * adapter can read it.
     */
    public int lc_position;
    /**
     * Picks the cell layout: 0 uses grid_game_item_see_all, 1 uses game_grid_item_main_see_all.
     */
    private int flag;


    public AdapterSeeAllGames(ArrayList<Game> games, Context c, final int flag) {
        this.games = games;
        context = c;
        mInflater = LayoutInflater.from(context);
        this.flag=flag;
    }


    public int getCount() {
        return games.size();
    }

    /**
     * Narrows the return type to Game, so callers get a game without a cast.
     */
    public Game getItem(int i) {
        return games.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            // The flag is checked only when a view is inflated, and a recycled view keeps the
            // layout it was built with.
            if (flag==0){
                convertView = mInflater.inflate(R.layout.grid_game_item_see_all, null);
            }

            if (flag==1){
                convertView = mInflater.inflate(R.layout.game_grid_item_main_see_all, null);
            }

            holder = new ViewHolder();
            holder.textGame = convertView.findViewById(R.id.text_game);
            holder.imageLogo = convertView.findViewById(R.id.image_logo);
            holder.textRate = convertView.findViewById(R.id.text_rate);
            holder.relativeInfo = convertView.findViewById(R.id.relative_info);

            // Each layout the flag can choose needs all these ids; a missing one leaves a null
            // field, and setText on it throws into the catch below.
            holder.textCategory = convertView.findViewById(R.id.text_category);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final String title = games.get(position).getTitle();
            String largeImageUrl = games.get(position).getThumbnailLarge();
            String category = games.get(position).getCategory();

            // Takes the text before the first space: "Action Adventure" shows "Action" and
            // "Puzzle" shows "Puzzle", while " Racing" gives an empty first word.
            if (category.contains(" ")) {
                String[] separated = category.split(" ");
                firstWord = separated[0];
            } else {
                firstWord = category;
            }

            holder.textGame.setText(title);
            holder.textRate.setText(games.get(position).getAvrate() + "/5");
            holder.textCategory.setText(firstWord);

            // An empty URL clears the image so a recycled cell does not keep the previous game's
            // thumbnail.
            if (!largeImageUrl.isEmpty()) {
                Glide.with(context)
                        .load(largeImageUrl)
                        .apply(new RequestOptions()
                                .centerCrop()

                                .placeholder(R.color.transparent)
                                .error(R.color.transparent)
                                .override(170, 180))

                        .into(holder.imageLogo);


            } else {
                Glide.with(context).clear(holder.imageLogo);
            }

            // The game is captured at bind time, and the click sends that object, not a fresh
            // lookup by position.
            final Game game = games.get(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lc_position = position;

                    Intent intent = new Intent(context, DetailGameActivity.class);
                    intent.putExtra("CONTENT_OBJ", game);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The cast requires the adapter's context to be an Activity, or the click
                        // fails with a ClassCastException.
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation((Activity) context, holder.imageLogo, "gameicon");
                        context.startActivity(intent, options.toBundle());

                    } else {
                        // Below Jelly Bean the activity opens without the shared-element
                        // animation.
                        context.startActivity(intent);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure, such as a null category, is logged, and the partly filled cell is still
            // returned.
            BoxLogs.e(tag, "getView Error : " + e.toString());
        }
        return convertView;

    }

    public class ViewHolder {
        TextView textGame;
        ImageView imageFavorite;
        ImageView imageLogo;
        TextView textRate;
        RelativeLayout relativeInfo;

        TextView textCategory;
    }
}
