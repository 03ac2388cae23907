package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_adapters.AdapterGamesGrid;

import java.util.ArrayList;

/**
 * Shows the favourite games of the user. The content api fills games, and the
 * detail screen adds and removes its entries.
 */
public class FavoritesGameActivity extends AppCompatActivity {

    public static ArrayList<Game> games = new ArrayList<>();

    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxUtility.setLanguage(this);
        setContentView(R.layout.box_activity_favorites);
        grid = findViewById(R.id.grid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the list may have changed on the detail screen
        grid.setAdapter(new AdapterGamesGrid(games, this, ""));
    }
}
