package com.jalrarix.gbox3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BeginActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;

import gamesapi.GamesApiServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Helpers the tests share: waiting for AsyncTask results on the main looper, reading dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (AsyncTask work runs on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the latest dialog shown, or null. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    /** Starts the games API stand-in on a free loopback port and points the app at it. */
    public static GamesApiServer startServer() {
        GamesApiServer server = new GamesApiServer("stubs/gamesapi/games.json");
        System.setProperty("gbox.server", "http://127.0.0.1:" + server.start(0));
        return server;
    }

    public static void stopServer(GamesApiServer server) {
        System.clearProperty("gbox.server");
        server.stop();
    }

    /** Waits for the activity that from starts next, checks its class and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Launches BeginActivity from its launcher intent as a returning user, on to the home screen. */
    public static MainActivityLatest launchToHome() {
        BoxUtility.setSecondTime(context(), true);
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class, launcher).setup().get();
        return next(begin, MainActivityLatest.class);
    }

    public static String string(int id) {
        return context().getString(id);
    }
}
