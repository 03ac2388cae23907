/*
 * Robolectric tests of the settings screen cover the language spinner and its relaunch, the share
 * and privacy intents, sign-out and sign-in, which rows show by account state, and the account and
 * unsubscribe pages fetched from the server and shown in a dialog WebView. setUp starts a
 * GamesApiServer before each test and tearDown stops it; one test stops it early to simulate no
 * answer. State is seeded through BoxUtility and GBoxPreferences before openSettings builds the
 * activity, because the assertions expect the rows to match what was stored when the screen was
 * created. NoExit is installed around the language test so the process exit that follows a
 * relaunch does not end the JVM.
 */
package com.jalrarix.gbox3d;

import static com.jalrarix.gbox3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BeginActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxSettingsActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxSignInUpActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;
import com.jalrarix.gbox3d.gbuifiles.all_activities.UpdatePasswordActivity;

import gamesapi.GamesApiServer;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private GamesApiServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    private static BoxSettingsActivity openSettings() {
        return Robolectric.buildActivity(BoxSettingsActivity.class).setup().get();
    }

    /**
     * Saved as the signed-in phone number and expected back as the displayed number.
     */
    private static final String NUMBER = "0501234567";

    private static void signedInPremium() {
        BoxUtility.savePremiumSDK(context(), true);
        BoxUtility.savePhoneNumber(context(), NUMBER);
        BoxUtility.savePassword(context(), "secret1");
        // Saving the signed-out flag as false makes the seeded user count as signed in.
        BoxUtility.setUserSignedOur(context(), false);
    }

    private static int visibility(BoxSettingsActivity settings, int id) {
        return settings.findViewById(id).getVisibility();
    }

    private static String text(BoxSettingsActivity settings, int id) {
        return String.valueOf(((TextView) settings.findViewById(id)).getText());
    }

    @Test
    public void languageOpensOnTheStoredOneAndAnotherIsStoredAndRelaunches() {
        // Stored before launch, so the spinner is expected to open on this language's entry.
        GBoxPreferences.setStringPref("language", context(), "de");
        // setLocale ends the process after relaunching: keep it from ending the test JVM
        SecurityManager old = System.getSecurityManager();
        // Installed before any relaunch can be triggered and restored in finally, so later tests
        // run with the previous manager.
        System.setSecurityManager(new NoExit());
        try {
            MainActivityLatest home = launchToHome();
            shadowOf(home).clickMenuItem(R.id.action_settings);
            BoxSettingsActivity settings = next(home, BoxSettingsActivity.class);
            Spinner spinner = settings.findViewById(R.id.spinner_language);
            // The assertions place "de" at spinner position 9 and "it" at position 3.
            assertEquals(9, spinner.getSelectedItemPosition());
            // opening the screen neither rewrites the language nor relaunches
            assertEquals("de", GBoxPreferences.getStringPref("language", context()));
            // Building the screen sets the spinner's selection; no relaunch here shows that this
            // initial selection is not treated as a user choice.
            assertNull(shadowOf(settings).peekNextStartedActivity());

            spinner.setSelection(3);
            // The relaunch follows the selection asynchronously, so this polls for the started
            // intent.
            waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
            assertEquals("it", GBoxPreferences.getStringPref("language", context()));
            assertEquals("it", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
            Intent relaunch = shadowOf(settings).getNextStartedActivity();
            assertEquals(BeginActivity.class.getName(), relaunch.getComponent().getClassName());
            // The flags must match exactly: these four combined and no others.
            assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
            assertFalse(relaunch.getBooleanExtra("isNeedToCallLookup", true));
            assertFalse(relaunch.getBooleanExtra("isNeedToCloseSeeAll", true));
            // opened from the home screen's menu
            assertTrue(relaunch.getBooleanExtra("isNeedToCloseMain", false));
            // The close-main flag is also stored as a preference, apart from the intent extra.
            assertTrue(GBoxPreferences.getBooleanPref("isNeedToCloseMain", context()));
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** Turns the exit setLocale asks for into a SecurityException, which setLocale catches. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // Throwing here stops System.exit from ending the JVM; the message carries the exit
            // status.
            throw new SecurityException("exit " + status);
        }

        /**
         * Both permission checks are no-ops, so this manager denies nothing but exit, including
         * the setSecurityManager call that restores the previous one.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    @Test
    public void shareAndPrivacyPolicyStartTheirIntents() {
        BoxSettingsActivity settings = openSettings();
        settings.findViewById(R.id.relative_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Check out \"GBox 3D\"",
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the share_text string with the package name appended.
        assertEquals(string(R.string.share_text) + context().getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.relative_privacy_policy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/policy", privacy.getDataString());

        // For a deep-link user, a new settings screen hides the privacy row and its divider.
        BoxUtility.setDeeplinkUser(context(), true);
        BoxSettingsActivity deepLink = openSettings();
        assertEquals(View.GONE, visibility(deepLink, R.id.relative_privacy_policy));
        assertEquals(View.GONE, visibility(deepLink, R.id.line_under_privacy_policy));
    }

    @Test
    public void signOutClearsTheAccountAndTheRowTurnsToSignIn() {
        signedInPremium();
        BoxSettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, visibility(settings, R.id.relative_sign_out));
        assertEquals(string(R.string.sign_out), text(settings, R.id.txtSignout));
        assertEquals(NUMBER, text(settings, R.id.text_phone_number));
        assertEquals(View.VISIBLE, visibility(settings, R.id.text_phone_number));

        settings.findViewById(R.id.relative_sign_out).performClick();
        // The confirmation dialog appears after a wait; its positive button confirms the sign-out.
        waitUntil(() -> string(R.string.sign_out_confirmation).equals(latestDialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the sign-out so the stored values and the row text are
        // updated before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", BoxUtility.getPhoneNumber(context()));
        assertEquals("", BoxUtility.getPassword(context()));
        assertTrue(BoxUtility.isUserSignedOut(context()));
        assertEquals(string(R.string.sign_in), text(settings, R.id.txtSignout));
        assertEquals(View.GONE, visibility(settings, R.id.text_phone_number));
        assertEquals(View.GONE, visibility(settings, R.id.relative_change_password));

        // The same row now opens sign-in with sign-up disabled.
        settings.findViewById(R.id.relative_sign_out).performClick();
        BoxSignInUpActivity signIn = next(settings, BoxSignInUpActivity.class);
        assertTrue(signIn.getIntent().getBooleanExtra("disableSignUp", false));
    }

    @Test
    public void changePasswordAndSignOutRowsShowForAPremiumSignedInUserOnly() {
        // Nothing is seeded here, so this is a free, signed-out user and all three rows are
        // hidden.
        BoxSettingsActivity free = openSettings();
        assertEquals(View.GONE, visibility(free, R.id.relative_sign_out));
        assertEquals(View.GONE, visibility(free, R.id.line_under_signout));
        assertEquals(View.GONE, visibility(free, R.id.relative_change_password));

        signedInPremium();
        BoxSettingsActivity premium = openSettings();
        assertEquals(View.VISIBLE, visibility(premium, R.id.relative_change_password));
        assertEquals(View.VISIBLE, visibility(premium, R.id.divider_change_password));
        premium.findViewById(R.id.relative_change_password).performClick();
        next(premium, UpdatePasswordActivity.class);
    }

    @Test
    public void accountAndUnsubscribeRowsShowTheirPagesFromTheServer() {
        signedInPremium();
        BoxUtility.setIsShowMyAccount(context(), true);
        BoxUtility.setIsShowUnsub(context(), true);
        // The billing channel, subscription number and flow name seeded here are expected to
        // appear in the account page's table.
        BoxUtility.setBillingChannelId(context(), "77");
        BoxUtility.setSubscribePhoneNumber(context(), "0509876543");
        BoxUtility.setFlowName(context(), "promoFlow");
        BoxSettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, visibility(settings, R.id.layout_my_account_details));
        assertEquals(View.VISIBLE, visibility(settings, R.id.layout_how_to_unSub));

        String account = page(settings, R.id.layout_my_account_details);
        assertTrue(account, account.contains("<h1>My account details</h1>"));
        assertTrue(account, account.contains("<th>Number</th><td>0509876543</td>"));
        assertTrue(account, account.contains("<th>Billing channel</th><td>77</td>"));
        // No language was stored, so the page is expected to show "en".
        assertTrue(account, account.contains("<th>Language</th><td>en</td>"));
        assertTrue(account, account.contains("<th>Flow</th><td>promoFlow</td>"));

        String unsubscribe = page(settings, R.id.layout_how_to_unSub);
        assertTrue(unsubscribe, unsubscribe.contains("<h1>How to unsubscribe</h1>"));
        assertTrue(unsubscribe, unsubscribe.contains("Package: <b>" + context().getPackageName() + "</b>"));
        assertTrue(unsubscribe, unsubscribe.contains("Number: <b>0509876543</b>"));
    }

    /** Clicks a row, waits for the page dialog and returns the HTML its WebView loaded, closing it with OK. */
    private static String page(BoxSettingsActivity settings, int rowId) {
        // The earlier dialog is remembered so the wait ignores it and accepts only a new, showing
        // dialog that has the details WebView.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(rowId).performClick();
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != null && d.isShowing() && d.findViewById(R.id.show_webview_details) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.show_webview_details);
        // The page arrives through loadDataWithBaseURL, so its HTML and MIME type come from the
        // shadow's last recorded call.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("text/html", loaded.mimeType);
        dialog.findViewById(R.id.buttonOk).performClick();
        // The OK button is expected to close the dialog.
        assertFalse(dialog.isShowing());
        return loaded.data;
    }

    @Test
    public void accountRowsNeedTheFlowsFlagsTheNetworkAndAnAnswer() {
        BoxUtility.savePremiumSDK(context(), true);
        BoxSettingsActivity noFlags = openSettings();
        assertEquals(View.GONE, visibility(noFlags, R.id.layout_my_account_details));
        assertEquals(View.GONE, visibility(noFlags, R.id.divider_my_account_details));
        assertEquals(View.GONE, visibility(noFlags, R.id.layout_how_to_unSub));
        assertEquals(View.GONE, visibility(noFlags, R.id.divider_how_to_unSub));

        BoxUtility.setIsShowMyAccount(context(), true);
        BoxUtility.setIsShowUnsub(context(), true);
        BoxSettingsActivity settings = openSettings();
        // no answer from the server: the wait ends and no page shows
        server.stop();
        settings.findViewById(R.id.layout_how_to_unSub).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> !progress.isShowing());
        // No page dialog followed the progress dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, each of the three rows is expected to toast no_internet_cnx_found; the reset
        // makes each assertion see only its own click's toast.
        for (int row : new int[] {R.id.layout_my_account_details, R.id.layout_how_to_unSub, R.id.relative_sign_out}) {
            ShadowToast.reset();
            settings.findViewById(row).performClick();
            assertEquals(string(R.string.no_internet_cnx_found), ShadowToast.getTextOfLatestToast());
        }
        // Offline clicks opened no new dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
