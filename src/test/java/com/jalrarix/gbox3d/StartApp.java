package com.jalrarix.gbox3d;

import static com.jalrarix.gbox3d.TestSupport.*;

import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not part of the test run): runs the app the way Android does, under Robolectric,
 * against the games API stand-in, and prints what the home screen shows.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        startServer();
        MainActivityLatest home = launchToHome();
        ActionBar bar = home.getSupportActionBar();
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.append(" [").append(((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.text_tab)).getText()).append(']');
        }
        System.out.println(tabs);
        int[][] rows = {{R.id.text_tr, R.id.grid}, {R.id.text_new, R.id.grid_new}, {R.id.text_tp, R.id.grid_tp}, {R.id.text_all, R.id.grid_all}};
        for (int[] row : rows) {
            System.out.println(((TextView) home.findViewById(row[0])).getText() + ":");
            GridView grid = home.findViewById(row[1]);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.text_game);
                System.out.println("  " + title.getText());
            }
        }
    }
}
