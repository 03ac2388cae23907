/*
 * Robolectric tests of the home screen's tabs and game rows and of the see-all screen, each run
 * against a games API server started in setUp and stopped in tearDown. row reads a GridView's
 * adapter into a list of games, and ids maps them to their ids, so a test can compare each row
 * with the sort and de-duplication rules it asserts. touchSecondGame sends real down and up touch
 * events at the centre of a laid-out child instead of calling performClick. That checks the grid's
 * width and hit-testing as well as the tap itself.
 */
package com.jalrarix.gbox3d;

import static com.jalrarix.gbox3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BeginActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.DetailGameActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;
import com.jalrarix.gbox3d.gbuifiles.all_activities.SeeAllGamesActivity;

import gamesapi.GamesApiServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private GamesApiServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    private static List<Game> row(MainActivityLatest home, int gridId) {
        // Reads through the adapter rather than the grid's children, so games not laid out on
        // screen are counted too.
        ListAdapter adapter = ((GridView) home.findViewById(gridId)).getAdapter();
        List<Game> games = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            games.add((Game) adapter.getItem(i));
        }
        return games;
    }

    private static List<String> ids(List<Game> games) {
        List<String> ids = new ArrayList<>();
        for (Game game : games) {
            ids.add(game.getId());
        }
        return ids;
    }

    @Test
    public void homeTabShowsFourRowsSortedAsTheCodeSorts() {
        MainActivityLatest home = launchToHome();
        List<Game> topRated = row(home, R.id.grid);
        List<Game> newest = row(home, R.id.grid_new);
        List<Game> topPlayed = row(home, R.id.grid_tp);
        List<Game> all = row(home, R.id.grid_all);
        for (List<Game> games : List.of(topRated, newest, topPlayed, all)) {
            // Each home row holds ten games.
            assertEquals(10, games.size());
            // the game listed in two categories shows once
            assertEquals(10, new HashSet<>(ids(games)).size());
        }
        // Adjacent pairs: top rated by average rating, never rising; newest by numeric id, always
        // falling (for example 204 then 203); top played by play count, never rising.
        for (int i = 1; i < 10; i++) {
            assertTrue(Float.parseFloat(topRated.get(i - 1).getAvrate()) >= Float.parseFloat(topRated.get(i).getAvrate()));
            assertTrue(Integer.parseInt(newest.get(i - 1).getId()) > Integer.parseInt(newest.get(i).getId()));
            assertTrue(topPlayed.get(i - 1).getPlayCount() >= topPlayed.get(i).getPlayCount());
        }
        // all games keep the order of the newest row
        assertEquals(ids(newest), ids(all));
        // The see-all link of the top-rated row shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_see_all_tr).getVisibility());
    }

    @Test
    public void homeWithoutItsCategoriesInMemoryLoadsThemAgainThroughTheSplash() {
        // Marks a later start and clears the categories held in memory.
        BoxUtility.setSecondTime(context(), true);
        MainActivityLatest.lc_AllGames = null;
        // With no categories in memory, the home screen finishes itself at once.
        MainActivityLatest restored = Robolectric.buildActivity(MainActivityLatest.class).setup().get();
        assertTrue(restored.isFinishing());
        // It goes through BeginActivity, which opens a new home screen with the categories loaded
        // again.
        MainActivityLatest home = next(next(restored, BeginActivity.class), MainActivityLatest.class);
        // Four tabs come back.
        assertEquals(4, home.getSupportActionBar().getTabCount());
        assertEquals(10, row(home, R.id.grid_all).size());
    }

    @Test
    public void categoryTabShowsThatCategorysGames() {
        MainActivityLatest home = launchToHome();
        // Tab 2 is the "Puzzle & Logic" category, as the assertions below show.
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(2));
        List<Game> games = row(home, R.id.grid_new);
        // Newest order within the category: ids falling from 204 to 201.
        assertEquals(List.of("204", "203", "202", "201"), ids(games));
        for (Game game : row(home, R.id.grid)) {
            assertEquals("Puzzle & Logic", game.getCategory());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_see_all_new).getVisibility());
    }

    /** Lays the home screen out, checks the row is as wide as its games, a third of the screen each, and touches its second game. */
    private static void touchSecondGame(MainActivityLatest home, int gridId) {
        // Runs pending main-looper work so the grid is measured and laid out before its width is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = home.findViewById(gridId);
        // Integer division. For example, with 480 pixels and ten games, each game is 160 wide and
        // the grid must be 1600 wide.
        int width = context().getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals(grid.getAdapter().getCount() * width, grid.getWidth());
        View second = grid.getChildAt(1);
        // The centre of the second child, so the hit lands on it and not on a border.
        float x = second.getLeft() + second.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the grid handles it as a
        // tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        DetailGameActivity detail = next(home, DetailGameActivity.class);
        // The details screen shows the second game of that row.
        assertEquals(row(home, gridId).get(1).getTitle(), ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void aRealTouchOnALaterGameOfARowOpensThatGame() {
        touchSecondGame(launchToHome(), R.id.grid);
        // the shared-element transition of the tap never ends here and holds that screen's layout
        MainActivityLatest home = launchToHome();
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(2));
        touchSecondGame(home, R.id.grid_new);
    }

    @Test
    public void seeAllOpensTheRowsGamesWithTheBannerForNonPremiumOnly() {
        MainActivityLatest home = launchToHome();
        // Opens see-all for the top-played row.
        home.findViewById(R.id.text_see_all_tp).performClick();
        SeeAllGamesActivity seeAll = next(home, SeeAllGamesActivity.class);
        List<Game> games = new ArrayList<>();
        GridView grid = seeAll.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            games.add((Game) grid.getAdapter().getItem(i));
        }
        // the whole row, beyond the ten on the home screen, by play count
        assertEquals(13, games.size());
        // Its first ten are the home row's games, in the same order.
        assertEquals(ids(row(home, R.id.grid_tp)), ids(games).subList(0, 10));
        assertEquals(string(R.string.topPlayedTitle), seeAll.getIntent().getStringExtra("Title"));
        // The premium banner shows to a non-premium user.
        assertEquals(View.VISIBLE, seeAll.findViewById(R.id.relative_premium).getVisibility());

        BoxUtility.savePremiumSDK(context(), true);
        home.findViewById(R.id.text_see_all_tp).performClick();
        SeeAllGamesActivity premium = next(home, SeeAllGamesActivity.class);
        // Once the user is premium, the banner is gone.
        assertEquals(View.GONE, premium.findViewById(R.id.relative_premium).getVisibility());
    }
}
