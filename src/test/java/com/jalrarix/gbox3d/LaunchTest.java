/*
 * Robolectric tests drive the splash screen, the home screen and the content loaders against a
 * loopback HTTP server, checking the category lists, tab labels, offline toasts and the
 * unreachable-server dialog. The "gbox.server" system property is how a test points the app at a
 * server, and tearDown clears it after each test. The tests share the static
 * MainActivityLatest.lc_AllGames list: one test nulls it before each load and polls until a new
 * list appears. Each test that starts a server stops it in a finally block, so a failed assertion
 * does not leave it running.
 */
package com.jalrarix.gbox3d;

import static com.jalrarix.gbox3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.ActionBar;

import com.jalrarix.gbox3d.extrafiles.all_objects.GamesCategoryNew;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BeginActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxSignInUpActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;
import com.jalrarix.gbox3d.gbuifiles.all_activities.SFLWActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // serve() and the unreachable-port test set this property for the whole JVM; clearing it
        // keeps a later test in the same JVM from seeing the old address.
        System.clearProperty("gbox.server");
    }

    @Test
    public void returningUserReachesHomeWithTheServersCategories() {
        gamesapi.GamesApiServer server = startServer();
        try {
            MainActivityLatest home = launchToHome();
            ActionBar bar = home.getSupportActionBar();
            // The label assertions below expect "PUZZLE" on tab 2 and "SPORTS" on tab 3, while
            // those categories sit at list indexes 1 and 2, one position earlier than their tabs.
            assertEquals(4, bar.getTabCount());
            assertEquals("Action", MainActivityLatest.lc_AllGames.get(0).getName());
            assertEquals("Puzzle & Logic", MainActivityLatest.lc_AllGames.get(1).getName());
            GamesCategoryNew sports = MainActivityLatest.lc_AllGames.get(2);
            assertEquals("Sports Games", sports.getName());
            // The sports category is expected to carry exactly 5 games from the server's content.
            assertEquals(5, sports.getGames_content().size());
            assertEquals("SPORTS", tabText(bar, 3));
            assertEquals("PUZZLE", tabText(bar, 2));
        } finally {
            stopServer(server);
        }
    }

    @Test
    public void aCategoryWithoutGamesGetsNoneOfThePreviousCategorysGames() throws Exception {
        // the second category comes without its Content
        HttpServer server = serve("{\"Content\":[{\"HTML5\":[{\"ID\":\"1\",\"Name\":\"Action\","
                + "\"Content\":[{\"ID\":\"101\",\"Title\":\"Racer\"}]},{\"ID\":\"2\",\"Name\":\"Puzzle\"}]}]}");
        // Passed as the request URL to each ContentApi task below.
        String url = "https://api.example/gamesbox/Apis/getContent";
        try {
            launchToHome();
            // Category 1 ("Puzzle") has no Content key, so a size of 0 shows it got an empty list
            // and not Racer from category 0.
            assertEquals(0, MainActivityLatest.lc_AllGames.get(1).getGames_content().size());
            // the subscription flow's and the sign-in screen's loads read it alike
            MainActivityLatest.lc_AllGames = null;
            // ContentApi is an inner class, so an SFLWActivity instance must be built and set up
            // before the task can be created.
            Robolectric.buildActivity(SFLWActivity.class).setup().get().new ContentApi().execute(url);
            waitUntil(() -> MainActivityLatest.lc_AllGames != null);
            assertEquals(0, MainActivityLatest.lc_AllGames.get(1).getGames_content().size());
            MainActivityLatest.lc_AllGames = null;
            Robolectric.buildActivity(BoxSignInUpActivity.class).setup().get().new ContentApi().execute(url);
            waitUntil(() -> MainActivityLatest.lc_AllGames != null);
            assertEquals(0, MainActivityLatest.lc_AllGames.get(1).getGames_content().size());
        } finally {
            server.stop(0);
        }
    }

    /** Points the app at a loopback server that answers every request with this JSON. */
    private static HttpServer serve(String json) throws Exception {
        // Port 0 binds a free ephemeral port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so any request the app makes gets this same body.
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // Sending the exact body length gives a fixed-length response; close() ends the
            // exchange so the client sees the full body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("gbox.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void firstLaunchWithoutDeepLinkReachesHomeAfterItsWait() {
        gamesapi.GamesApiServer server = startServer();
        try {
            // A plain launch with no deep-link data and no second-time flag set takes the
            // first-launch path.
            BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
            // the content load's spinner shows
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            next(begin, MainActivityLatest.class);
            // After reaching home, the second-time flag is expected to be set, so the next launch
            // takes the returning-user path.
            assertTrue(BoxUtility.isSecondTime(context()));
        } finally {
            stopServer(server);
        }
    }

    @Test
    public void firstLaunchOfflineIsToldAfterItsWaitAndTheSplashCloses() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);

        BeginActivity activity = Robolectric.buildActivity(BeginActivity.class).setup().get();

        // The first-launch path finishes the activity only after its wait, so this polls; the
        // returning-user test below checks isFinishing right after setup.
        waitUntil(activity::isFinishing);
        assertEquals(string(R.string.no_internet_connexion), ShadowToast.getTextOfLatestToast());
    }

    private static String tabText(ActionBar bar, int i) {
        // Reads the label from the tab's custom view; String.valueOf turns the CharSequence into a
        // String for comparison.
        return String.valueOf(((android.widget.TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.text_tab)).getText());
    }

    @Test
    public void returningUserOfflineIsToldAndTheSplashCloses() {
        // Marks this launch as a returning user's.
        BoxUtility.setSecondTime(context(), true);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        BeginActivity activity = Robolectric.buildActivity(BeginActivity.class).setup().get();

        assertEquals(string(R.string.no_internet_connexion), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserWithNoServerAnsweringSeesApiNotResponding() throws Exception {
        int port;
        // ServerSocket(0) picks a free port, and try-with-resources closes it, leaving a port with
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("gbox.server", "http://127.0.0.1:" + port);
        BoxUtility.setSecondTime(context(), true);

        Robolectric.buildActivity(BeginActivity.class).setup();

        // Polls until the latest dialog's message equals the api_not_responding text.
        waitUntil(() -> string(R.string.api_not_responding).equals(latestDialogMessage()));
    }
}
