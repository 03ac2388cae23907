/*
 * Robolectric tests of the game details screen and what it leads to: favouriting, the favourites
 * screen, playing and rating. Each test gets a games API server from startServer in setUp and
 * stops it in tearDown. It then drives real activities with clicks, menu items and touch events.
 * It checks what is on screen, what TinyDB holds under ALLFAV and ALLRAT, and what the next
 * content load reports. The static fields BoxUtility.isActiveUser, FavoritesGameActivity.games and
 * MainActivityLatest.lc_AllGames are shared by activities and tests, so setUp resets the first
 * two, and loaded reads the third only as the last launch left it. assertGated walks one control
 * through every refusal state and restores the signed-in premium state after each.
 */
package com.jalrarix.gbox3d;

import static com.jalrarix.gbox3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.extrafiles.all_objects.GamesCategoryNew;
import com.jalrarix.gbox3d.extrafiles.all_objects.TinyDB;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxSignInUpActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.DeluxeActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.DetailGameActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.FavoritesGameActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.GamePlayActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;

import gamesapi.GamesApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Phone number that signInPremium saves as the user's.
     */
    private static final String NUMBER = "0700123456";

    private GamesApiServer server;

    @Before
    public void setUp() {
        // One server per test, stopped again in tearDown.
        server = startServer();
        // Static and flipped by assertGated, so it is reset here. The expired-subscriber refusal
        // then appears only where a test asks for it.
        BoxUtility.isActiveUser = true;
        // Static list the favourites screen shows. A fresh empty list keeps one test's favourites
        // out of the next; the thumbnail check also inserts into it directly.
        FavoritesGameActivity.games = new ArrayList<>();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /** A premium, active subscriber signed in with a number and password. */
    private static void signInPremium() {
        BoxUtility.savePremiumSDK(context(), true);
        BoxUtility.savePhoneNumber(context(), NUMBER);
        BoxUtility.savePassword(context(), "secret1");
        // False marks the user signed in. assertGated sets it to true for the signed-out case,
        // which must lead to BoxSignInUpActivity.
        BoxUtility.setUserSignedOur(context(), false);
    }

    /** Taps the game with this id in a home-screen row, as a user would, and opens its details. */
    private static DetailGameActivity openFromRow(MainActivityLatest home, int gridId, String id) {
        GridView grid = home.findViewById(gridId);
        // Searches by id rather than position, because row order follows the sorts HomeTest
        // checks.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Game) grid.getAdapter().getItem(i)).getId().equals(id)) {
                // Clicks the item view the adapter builds for that position, then takes the
                // DetailGameActivity that the click started.
                grid.getAdapter().getView(i, null, grid).performClick();
                return next(home, DetailGameActivity.class);
            }
        }
        throw new AssertionError("game " + id + " is not in the row");
    }

    /** The game with this id as the latest content load gave it. */
    private static Game loaded(String id) {
        // Reads the static list the last launchToHome filled. A game listed in two categories
        // returns its first match.
        for (GamesCategoryNew category : MainActivityLatest.lc_AllGames) {
            for (Game game : category.getGames_content()) {
                if (game.getId().equals(id)) {
                    return game;
                }
            }
        }
        throw new AssertionError("game " + id + " was not loaded");
    }

    private static int background(View view) {
        // The resource id the background was inflated from, so icons are compared by R.drawable id
        // rather than by pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static ArrayList<String> stored(String key) {
        // A new TinyDB on the app context sees what the activities saved. ALLFAV holds ids such as
        // "303"; ALLRAT holds "id:rating" pairs such as "304:3.0".
        return new TinyDB(context()).getListString(key);
    }

    private static void waitForToast(int id) {
        // Favourite and rating results arrive only after the server answers, so the test waits for
        // the toast rather than checking it at once.
        waitUntil(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP near the view's corner, with no ACTION_DOWN before it. openRating
        // relies on this to open the rating dialog.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void setOnline(boolean online, NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network reads as offline. Callers keep the NetworkInfo from network() so they
        // can put it back.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private static NetworkInfo network() {
        return ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** Checks that the intent started last from the activity opens this class. */
    private static Intent started(Activity from, Class<?> expected) {
        // Each call takes one intent off the shadow's queue. A later call or
        // getNextStartedActivity therefore sees only what was started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the activity started last, keeping its controller to pause and resume it. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = started(from, expected);
        // Runs the started intent through a new activity's lifecycle up to resumed. The controller
        // is returned so the test can pause and resume that screen.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        // the count the grid was last told of, so a list changed behind its back shows stale
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((Game) grid.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /** Touches the details' rating bar and returns the rating dialog it opens. */
    private static Dialog openRating(DetailGameActivity detail) {
        touch(detail.findViewById(R.id.ratingBar1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the rating dialog has buttonCancel, so this rules out an upgrade or refusal dialog
        // being the latest one.
        assertNotNull(dialog.findViewById(R.id.buttonCancel));
        return dialog;
    }

    /**
     * Taps a gated control in each state its code checks: offline (when it checks), not premium,
     * expired subscriber, signed out; each is stopped with its message and nothing else starts.
     */
    private static void assertGated(Activity screen, Runnable tap, boolean checksOnline, String upgradeMessage) {
        // Offline is tried first, while every other gate is open, so the only possible refusal is
        // the network one.
        if (checksOnline) {
            NetworkInfo network = network();
            setOnline(false, network);
            tap.run();
            assertEquals(string(R.string.no_internet_connexion), ShadowToast.getTextOfLatestToast());
            setOnline(true, network);
        }
        BoxUtility.savePremiumSDK(context(), false);
        tap.run();
        assertEquals(upgradeMessage, latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Each state is restored before the next, so every tap fails for just the one reason under
        // test.
        BoxUtility.savePremiumSDK(context(), true);

        BoxUtility.isActiveUser = false;
        tap.run();
        assertEquals(string(R.string.lookup_fail_msg_new), latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        BoxUtility.isActiveUser = true;
        // Neither the upgrade dialog nor the expired-subscriber dialog started any activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        BoxUtility.setUserSignedOur(context(), true);
        tap.run();
        Intent signIn = started(screen, BoxSignInUpActivity.class);
        // A signed-out tap opens the sign-in screen on tab "0".
        assertEquals("0", signIn.getStringExtra("tab_type"));
        // The sign-in screen is the only thing the signed-out tap started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        BoxUtility.setUserSignedOur(context(), false);
    }

    // ---- 6 details ----

    @Test
    public void detailsShowTheGameTappedOnTheHomeScreen() {
        MainActivityLatest home = launchToHome();
        DetailGameActivity detail = openFromRow(home, R.id.grid, "202");

        assertEquals("Sudoku Master", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Puzzle & Logic", ((TextView) detail.findViewById(R.id.text_category)).getText().toString());
        assertEquals(loaded("202").getDescription(), ((TextView) detail.findViewById(R.id.text_description)).getText().toString());
        assertEquals(5.0f, ((RatingBar) detail.findViewById(R.id.ratingBar1)).getRating(), 0.01f);
        assertEquals("Rate: 5.0/5", ((TextView) detail.findViewById(R.id.text_rate)).getText().toString());
        // No one is signed in and nothing is favourited yet, so the add icon shows.
        assertEquals(R.drawable.add_to_favorites, background(detail.findViewById(R.id.image_favourite)));

        // a game without an average rating still opens a working screen
        Game unrated = game("{\"ID\":\"901\",\"Title\":\"Unrated\",\"AvRate\":\"\",\"Url\":\"https://games.example/901\"}");
        // Built straight from a CONTENT_OBJ extra, since this game is on no row.
        detail = Robolectric.buildActivity(DetailGameActivity.class,
                new Intent(context(), DetailGameActivity.class).putExtra("CONTENT_OBJ", unrated)).setup().get();
        // The empty AvRate shows as zero stars instead of failing to parse.
        assertEquals(0f, ((RatingBar) detail.findViewById(R.id.ratingBar1)).getRating(), 0.01f);
        detail.findViewById(R.id.button_play).performClick();
        // Play still starts GamePlayActivity for this hand-made game.
        next(detail, GamePlayActivity.class);
    }

    private static Game game(String json) {
        try {
            // Wraps the object in a JSON array so Game.getGames can parse it, passing "Action" and
            // "1" as its other two arguments.
            return Game.getGames(new JSONArray("[" + json + "]"), "Action", "1").get(0);
        } catch (JSONException e) {
            // Turns the checked JSONException into a test failure, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    // ---- 7 favourite ----

    @Test
    public void favouriteIsAddedAndRemovedOnScreenLocallyAndOnTheServer() {
        signInPremium();
        MainActivityLatest home = launchToHome();
        DetailGameActivity detail = openFromRow(home, R.id.grid_new, "303");
        // Adds the favourite, which the server confirms with the toast awaited next.
        detail.findViewById(R.id.image_favourite).performClick();
        waitForToast(R.string.successfully_added);
        assertEquals(R.drawable.in_favorites, background(detail.findViewById(R.id.image_favourite)));
        // The id is also kept locally, one entry per favourite.
        assertEquals(List.of("303"), stored("ALLFAV"));
        // opened again from the same home screen, whose load predates the change
        detail = openFromRow(home, R.id.grid_new, "303");
        // The icon follows the local ALLFAV list, not the stale load that still says the game is
        // not a favourite.
        assertEquals(R.drawable.in_favorites, background(detail.findViewById(R.id.image_favourite)));

        // the next content load marks it a favourite
        home = launchToHome();
        // The server reports the favourite as the string "True".
        assertEquals("True", loaded("303").getIsFavorite());
        assertEquals(List.of("303"), stored("ALLFAV"));
        detail = openFromRow(home, R.id.grid_new, "303");
        assertEquals(R.drawable.in_favorites, background(detail.findViewById(R.id.image_favourite)));
        detail.findViewById(R.id.image_favourite).performClick();
        waitForToast(R.string.successfully_removed);
        assertEquals(R.drawable.add_to_favorites, background(detail.findViewById(R.id.image_favourite)));
        // Removing it leaves an empty list rather than a missing key.
        assertEquals(List.of(), stored("ALLFAV"));

        // opened again from the same home screen, the game can be added anew
        ShadowToast.reset();
        detail = openFromRow(home, R.id.grid_new, "303");
        assertEquals(R.drawable.add_to_favorites, background(detail.findViewById(R.id.image_favourite)));
        detail.findViewById(R.id.image_favourite).performClick();
        waitForToast(R.string.successfully_added);
        detail.findViewById(R.id.image_favourite).performClick();
        waitForToast(R.string.successfully_removed);
        launchToHome();
        // After one add and one remove, the server ends with "False".
        assertEquals("False", loaded("303").getIsFavorite());
    }

    @Test
    public void favouriteIsRefusedOfflineToNonPremiumExpiredAndSignedOutUsers() {
        signInPremium();
        MainActivityLatest home = launchToHome();
        DetailGameActivity detail = openFromRow(home, R.id.grid_new, "303");
        View favourite = detail.findViewById(R.id.image_favourite);

        // Favourite checks the network, so the offline step runs too.
        assertGated(detail, favourite::performClick, true, string(R.string.upgrade_message_favorite));

        // the upgrade dialog leads to the purchase screen
        BoxUtility.savePremiumSDK(context(), false);
        favourite.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on a condition that is already true, so it returns as soon as waitUntil first
        // checks.
        waitUntil(() -> true);
        // The positive button of the upgrade dialog starts DeluxeActivity.
        started(detail, DeluxeActivity.class);

        // a request sent would be answered before the next load, which runs after it
        assertEquals(R.drawable.add_to_favorites, background(favourite));
        launchToHome();
        // None of the refused taps reached the server.
        assertEquals("False", loaded("303").getIsFavorite());
    }

    // ---- 8 favourites screen ----

    @Test
    public void favouritesMenuListsTheUsersFavouritesAndDropsOneRemovedOnItsDetails() {
        signInPremium();
        MainActivityLatest home = launchToHome();
        // Adds 304 first and then 303, resetting toasts so each wait matches its own add.
        for (String id : List.of("304", "303")) {
            openFromRow(home, R.id.grid_new, id).findViewById(R.id.image_favourite).performClick();
            waitForToast(R.string.successfully_added);
            ShadowToast.reset();
        }
        // A fresh load, so both games come back marked as favourites.
        home = launchToHome();

        shadowOf(home).clickMenuItem(R.id.action_favorites);
        ActivityController<FavoritesGameActivity> controller = open(home, FavoritesGameActivity.class);
        FavoritesGameActivity favourites = controller.get();
        GridView grid = favourites.findViewById(R.id.grid);
        // Listed as 303 then 304, the reverse of the order they were added in.
        assertEquals(List.of("303", "304"), ids(grid));

        grid.getAdapter().getView(0, null, grid).performClick();
        DetailGameActivity detail = next(favourites, DetailGameActivity.class);
        assertEquals("Tennis Clash", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
        assertEquals(R.drawable.in_favorites, background(detail.findViewById(R.id.image_favourite)));

        // The favourites screen is paused while the details screen removes one favourite. Resuming
        // it must refresh its list.
        controller.pause();
        detail.findViewById(R.id.image_favourite).performClick();
        waitForToast(R.string.successfully_removed);
        detail.finish();
        controller.resume();
        // Only 304 is left after the resume.
        assertEquals(List.of("304"), ids(grid));

        // a row recycled for a game without a thumbnail drops the image it showed
        String image = new File("src/main/res/drawable/in_favorites.png").getAbsolutePath();
        // Inserted at the head of the static list, so position 0 of the adapter is game 902.
        FavoritesGameActivity.games.add(0, game("{\"ID\":\"902\",\"ThumbnailLarge\":\"" + image + "\"}"));
        View row = grid.getAdapter().getView(0, null, grid);
        ImageView logo = row.findViewById(R.id.image_logo);
        // The thumbnail loads asynchronously, so the test waits until a bitmap is shown.
        waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
        // Passes 902's row back as convertView for position 1, so the same ImageView is reused.
        grid.getAdapter().getView(1, row, grid);
        assertFalse(logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void favouritesMenuIsRefusedToNonPremiumExpiredAndSignedOutUsers() {
        signInPremium();
        MainActivityLatest home = launchToHome();
        // This menu item does not check the network, so the offline step is skipped.
        assertGated(home, () -> shadowOf(home).clickMenuItem(R.id.action_favorites), false,
                string(R.string.upgrade_message_view_favorite));
    }

    // ---- 9 play ----

    @Test
    public void playRecordsThePlayAndOpensTheGame() {
        signInPremium();
        MainActivityLatest home = launchToHome();
        // The play count from the load before playing, to compare with the next load.
        int plays = loaded("303").getPlayCount();
        DetailGameActivity detail = openFromRow(home, R.id.grid_new, "303");

        detail.findViewById(R.id.button_play).performClick();
        GamePlayActivity play = next(detail, GamePlayActivity.class);
        WebView web = play.findViewById(R.id.webview_game);
        // The WebView loads the game's content value as its URL.
        assertEquals(loaded("303").getContent(), shadowOf(web).getLastLoadedUrl());

        launchToHome();
        // The server counted exactly one play.
        assertEquals(plays + 1, loaded("303").getPlayCount());
    }

    @Test
    public void playIsFreeGamesOnlyForNonPremiumAndRefusedOfflineExpiredAndSignedOut() {
        // Not signed in as premium.
        MainActivityLatest home = launchToHome();
        // the premium game's details stay behind the free game's, opened later
        DetailGameActivity premium = openFromRow(home, R.id.grid_new, "303");
        DetailGameActivity free = openFromRow(home, R.id.grid_new, "304");
        free.findViewById(R.id.button_play).performClick();
        GamePlayActivity play = next(free, GamePlayActivity.class);
        // The free game plays for a non-premium user.
        assertEquals(loaded("304").getContent(), shadowOf((WebView) play.findViewById(R.id.webview_game)).getLastLoadedUrl());

        premium.findViewById(R.id.button_play).performClick();
        assertEquals(string(R.string.upgrade_message_play), latestDialogMessage());
        // The refused premium game started nothing.
        assertNull(shadowOf(premium).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // Signs in as premium so that assertGated can check each refusal from a state where play
        // would succeed.
        signInPremium();
        View button = premium.findViewById(R.id.button_play);
        assertGated(premium, button::performClick, true, string(R.string.upgrade_message_play));

        int plays = loaded("303").getPlayCount();
        launchToHome();
        // No refused tap counted a play, because both counts come from loads.
        assertEquals(plays, loaded("303").getPlayCount());
    }

    // ---- 10 rate ----

    @Test
    public void ratingIsSentChangesTheAverageAndIsPreselectedNextTime() {
        signInPremium();
        MainActivityLatest home = launchToHome();
        // No one has rated game 304 yet.
        assertEquals("0.0", loaded("304").getAvrate());
        DetailGameActivity detail = openFromRow(home, R.id.grid_new, "304");

        Dialog dialog = openRating(detail);
        RatingBar stars = dialog.findViewById(R.id.ratingBar1);
        // Nothing is preselected before the user has rated.
        assertEquals(0f, stars.getRating(), 0f);
        stars.setRating(3);
        dialog.findViewById(R.id.buttonOk).performClick();
        waitForToast(R.string.rating_submitted);
        // The rating is kept locally as "id:rating".
        assertEquals(List.of("304:3.0"), stored("ALLRAT"));

        // the next open of the details preselects the user's rating; sending it unchanged sends nothing
        detail = openFromRow(home, R.id.grid_new, "304");
        dialog = openRating(detail);
        // The stored 3 is preselected.
        assertEquals(3f, ((RatingBar) dialog.findViewById(R.id.ratingBar1)).getRating(), 0f);
        dialog.findViewById(R.id.buttonOk).performClick();
        // Sending the same rating closes the dialog.
        assertFalse(dialog.isShowing());
        // a request would have shown its progress dialog
        assertSame(dialog, ShadowDialog.getLatestDialog());

        launchToHome();
        // A single rating of 3 makes the average 3.0, and the server reports it back as the user's
        // own rating.
        assertEquals("3.0", loaded("304").getAvrate());
        assertEquals("3.0", loaded("304").getOwnrate());
    }

    @Test
    public void zeroStarsOrOfflineSendNoRatingAndRatingIsGated() {
        signInPremium();
        MainActivityLatest home = launchToHome();
        DetailGameActivity detail = openFromRow(home, R.id.grid_new, "304");

        Dialog dialog = openRating(detail);
        // OK with zero stars shows please_enter_rating and keeps the dialog open.
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(string(R.string.please_enter_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        NetworkInfo network = network();
        setOnline(false, network);
        ((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(2);
        dialog.findViewById(R.id.buttonOk).performClick();
        // With two stars but no network, OK shows the offline toast and the dialog stays open.
        assertEquals(string(R.string.no_internet_connexion), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // No progress dialog opened, so no request was sent.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        setOnline(true, network);
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());

        View bar = detail.findViewById(R.id.ratingBar1);
        // Touching the bar does not check the network, since offline is refused by OK inside the
        // dialog.
        assertGated(detail, () -> touch(bar), false, string(R.string.upgrade_message_rate));

        launchToHome();
        // None of these attempts changed the average.
        assertEquals("0.0", loaded("304").getAvrate());
    }
}
