/*
 * Robolectric tests that drive the account screens end to end against a GamesApiServer started
 * before each test. They cover sign-in, sign-up with a texted code, forgot password, change
 * password, the account made for a signed-out subscriber, and the phone-number hint picker.
 * Screens answer asynchronously, so the tests wait on dialogs, toasts or preferences with
 * waitUntil instead of asserting at once. Helpers call the server's Apis directly at the
 * gbox.server address to create accounts and to check which password signs in, so server state is
 * checked apart from the screens. The tests also fix which validation message each bad field shows
 * first.
 */
package com.jalrarix.gbox3d;

import static com.jalrarix.gbox3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BeginActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxOTPActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxSignInUpActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;
import com.jalrarix.gbox3d.gbuifiles.all_activities.UpdatePasswordActivity;

import gamesapi.GamesApiServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-17: sign in, sign up, forgot password, change password, subscriber account, phone hint. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Digits only: the tests type +44 7700-900 001 and expect the screens to keep and send exactly
     * this number.
     */
    private static final String NUMBER = "447700900001";
    // characters that a URL's query reserves
    private static final String PASSWORD = "se&c+r#t";
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server instance.
     */
    private GamesApiServer server;

    @Before
    public void setUp() {
        server = startServer();
        BoxUtility.setSecondTime(context(), true);
        BoxUtility.isActiveUser = true;
        // Cleared so that the non-null check in clearsTopToHome proves home loaded the games
        // during this test.
        MainActivityLatest.lc_AllGames = null;
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    // ---- helpers ----

    /** Calls the stand-in directly: Apis/NAME?query. */
    private static JSONObject api(String query) throws Exception {
        // Builds <gbox.server>/gamesbox/Apis/<query>, the same path the app's requests keep, and
        // parses the whole body as JSON.
        try (InputStream in = new URL(System.getProperty("gbox.server") + "/gamesbox/Apis/" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void account(String number, String password) throws Exception {
        // URLEncoder keeps the password whole in the query, so se&c+r#t goes out as
        // se%26c%2Br%23t. Setup fails at once unless the answer's error is 0.
        assertEquals(0, api("Login?type=signup&phonenumber=" + number + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)).getInt("error"));
    }

    private static boolean signsIn(String number, String password) throws Exception {
        // Returns true only when the server answers with error 0, so tests can prove which
        // password an account holds.
        return api("Login?type=signin&phonenumber=" + number + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8)).getInt("error") == 0;
    }

    private static BoxSignInUpActivity signInUp(String tabType) {
        Intent intent = new Intent(context(), BoxSignInUpActivity.class).putExtra("tab_type", tabType);
        // As the tests use it, tab_type 0 opens the sign-in tab and 1 opens the sign-up tab; setup
        // runs the activity through create, start and resume.
        return Robolectric.buildActivity(BoxSignInUpActivity.class, intent).setup().get();
    }

    /**
     * Returns the field so a caller can keep using it, as pickOnSignInTab does.
     */
    private static EditText type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Null when the field shows no error, otherwise the error's text, so assertEquals can
        // compare it against string resources.
        return error == null ? null : error.toString();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screens refuse to send and show a no-network toast, as the
        // tests assert.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void awaitDialog(String message) {
        // Answers arrive from background tasks, so this waits until the latest dialog's message
        // equals the expected text.
        waitUntil(() -> message.equals(latestDialogMessage()));
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs what the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next start from activity, checks it clears the top and opens BeginActivity on to home. */
    private static void clearsTopToHome(Activity activity) {
        // The start follows an asynchronous answer, so the test waits for it before peeking.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        // A bit test: the flag must be among the intent's flags, whatever other flags are set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        BeginActivity begin = next(activity, BeginActivity.class);
        next(begin, MainActivityLatest.class);
        // Non-null only if home reloaded the games after setUp cleared them.
        assertNotNull(MainActivityLatest.lc_AllGames);
        // The screen that led home must have called finish.
        assertTrue(activity.isFinishing());
    }

    // ---- 12 sign in ----

    @Test
    public void signInStoresTheAccountAndReloadsHome() throws Exception {
        // The account is made directly on the server, and the user is marked signed out so the
        // test can see sign-in clear that flag.
        account(NUMBER, PASSWORD);
        BoxUtility.setUserSignedOur(context(), true);
        BoxSignInUpActivity signIn = signInUp("0");
        // Spaces, dashes and the plus sign are stripped, and the stored number must equal NUMBER.
        type(signIn, R.id.edittext_phonenumber_signin, "+44 7700-900 001");
        type(signIn, R.id.edittext_password, PASSWORD);
        signIn.findViewById(R.id.button_signin).performClick();

        awaitDialog(string(R.string.successfull_login));
        // The move home is checked only after the success alert's neutral button is clicked.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(NUMBER, BoxUtility.getPhoneNumber(context()));
        // The password is stored exactly as typed, reserved characters included.
        assertEquals(PASSWORD, BoxUtility.getPassword(context()));
        assertFalse(BoxUtility.isUserSignedOut(context()));
        clearsTopToHome(signIn);
    }

    @Test
    public void signInChecksItsFieldsAndTheNetworkBeforeAsking() {
        // Each click stops at the first failing check, in this order: empty number, short number,
        // empty password, short password, no network.
        BoxSignInUpActivity signIn = signInUp("0");
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(string(R.string.phone_number), error(signIn, R.id.edittext_phonenumber_signin));
        type(signIn, R.id.edittext_phonenumber_signin, "12345");
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(string(R.string.phone_number_invalid), error(signIn, R.id.edittext_phonenumber_signin));
        type(signIn, R.id.edittext_phonenumber_signin, NUMBER);
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(string(R.string.password), error(signIn, R.id.edittext_password));
        type(signIn, R.id.edittext_password, "ab");
        signIn.findViewById(R.id.button_signin).performClick();
        // A short password gives a toast, not a field error.
        assertEquals(string(R.string.password_character_length), ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.edittext_password, PASSWORD);
        offline();
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(string(R.string.no_network_connection_detected), ShadowToast.getTextOfLatestToast());
        // nothing was sent: no progress dialog ever showed
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServersMessage() throws Exception {
        // The server holds this account, so only the password is wrong.
        account(NUMBER, PASSWORD);
        BoxSignInUpActivity signIn = signInUp("0");
        type(signIn, R.id.edittext_phonenumber_signin, NUMBER);
        type(signIn, R.id.edittext_password, "wrong");
        signIn.findViewById(R.id.button_signin).performClick();

        // The server's message is shown exactly as it was sent.
        awaitDialog("Wrong phone number or password");
        // An empty string means no number was stored, and no next screen was started.
        assertEquals("", BoxUtility.getPhoneNumber(context()));
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    // ---- 13 sign up ----

    @Test
    public void signUpVerifiesTheNumberByCodeThenMakesTheAccount() throws Exception {
        // The user is signed out first, so the test can see the finished sign-up clear the flag.
        BoxUtility.setUserSignedOur(context(), true);
        BoxSignInUpActivity signUp = signInUp("1");
        type(signUp, R.id.edittext_phonenumber, "+44 7700-900 001");
        type(signUp, R.id.edittext_password_signup, PASSWORD);
        type(signUp, R.id.edittext_confirm_password_signup, PASSWORD);
        signUp.findViewById(R.id.button_signup).performClick();

        // The sign-up button opens the code screen with viewType "1", an int tab_type of 0 and the
        // cleaned number.
        BoxOTPActivity otp = next(signUp, BoxOTPActivity.class);
        assertEquals("1", otp.getIntent().getStringExtra("viewType"));
        assertEquals(0, otp.getIntent().getIntExtra("tab_type", -1));
        assertEquals(NUMBER, otp.getIntent().getStringExtra("phonenumber"));
        // opening the screen asks the server to text a code
        waitUntil(() -> string(R.string.code_sent).equals(ShadowToast.getTextOfLatestToast()));
        // lastCode reads the code the server generated for this number, as the user would read it
        // from the text message.
        type(otp, R.id.edittext_code, server.lastCode(NUMBER));
        otp.findViewById(R.id.button_verify).performClick();

        // The chain of a VCODE request followed by a sign-up request ends in the move home.
        clearsTopToHome(otp);
        assertEquals(NUMBER, BoxUtility.getPhoneNumber(context()));
        assertFalse(BoxUtility.isUserSignedOut(context()));
        // The password typed on the sign-up screen reached the server intact through the code
        // screen's request.
        assertTrue(signsIn(NUMBER, PASSWORD));
    }

    @Test
    public void signUpRefusesBadFieldsNoNetworkAndANumberWithAnAccount() throws Exception {
        // The check order is: empty number, short number, empty password, empty confirmation, then
        // the short-password toast, then the mismatch toast, and none of these sends a request.
        BoxSignInUpActivity signUp = signInUp("1");
        signUp.findViewById(R.id.button_signup).performClick();
        assertEquals(string(R.string.phone_number), error(signUp, R.id.edittext_phonenumber));
        type(signUp, R.id.edittext_phonenumber, "12345");
        signUp.findViewById(R.id.button_signup).performClick();
        assertEquals(string(R.string.phone_number_invalid), error(signUp, R.id.edittext_phonenumber));
        type(signUp, R.id.edittext_phonenumber, NUMBER);
        signUp.findViewById(R.id.button_signup).performClick();
        assertEquals(string(R.string.password), error(signUp, R.id.edittext_password_signup));
        type(signUp, R.id.edittext_password_signup, "ab");
        signUp.findViewById(R.id.button_signup).performClick();
        // With "ab" typed as the password but no confirmation, the missing confirmation is
        // reported before the length.
        assertEquals(string(R.string.confirm_password), error(signUp, R.id.edittext_confirm_password_signup));
        type(signUp, R.id.edittext_confirm_password_signup, "ab");
        signUp.findViewById(R.id.button_signup).performClick();
        assertEquals(string(R.string.password_character_length), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.edittext_password_signup, PASSWORD);
        signUp.findViewById(R.id.button_signup).performClick();
        assertEquals(string(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        // No progress dialog appeared, so none of these clicks reached the server.
        assertNull(ShadowDialog.getLatestDialog());

        type(signUp, R.id.edittext_confirm_password_signup, PASSWORD);
        // The number gets an account with another password, so the server refuses a second sign-up
        // for it.
        account(NUMBER, "other");
        signUp.findViewById(R.id.button_signup).performClick();
        awaitDialog("This number already has an account");
        assertNull(shadowOf(signUp).peekNextStartedActivity());

        offline();
        // Clears earlier dialogs so the null check below sees only what the offline click shows.
        ShadowDialog.reset();
        signUp.findViewById(R.id.button_signup).performClick();
        assertEquals(string(R.string.no_network_connection_detected), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void codeScreenRefusesAWrongOrEmptyCodeAndNoNetwork() throws Exception {
        // The code screen reads the password saved on the sign-up screen, so it is saved here
        // before the screen is built directly.
        BoxUtility.savePassword(context(), PASSWORD);
        Intent intent = new Intent(context(), BoxOTPActivity.class)
                .putExtra("viewType", "1").putExtra("tab_type", 0).putExtra("phonenumber", NUMBER);
        BoxOTPActivity otp = Robolectric.buildActivity(BoxOTPActivity.class, intent).setup().get();
        // Opening the screen requests a code, so the test waits until the server has made one.
        waitUntil(() -> server.lastCode(NUMBER) != null);

        otp.findViewById(R.id.button_verify).performClick();
        // An empty code shows the verification_code text as the field's error.
        assertEquals(string(R.string.verification_code), error(otp, R.id.edittext_code));
        // 0000 is not the code the server made, so the server refuses it.
        type(otp, R.id.edittext_code, "0000");
        otp.findViewById(R.id.button_verify).performClick();
        awaitDialog("Wrong verification code");
        assertNull(shadowOf(otp).peekNextStartedActivity());
        // A refused code stores nothing and creates no account.
        assertEquals("", BoxUtility.getPhoneNumber(context()));
        assertFalse(signsIn(NUMBER, PASSWORD));

        offline();
        otp.findViewById(R.id.button_verify).performClick();
        assertEquals(string(R.string.no_network_connection_detected), ShadowToast.getTextOfLatestToast());
    }

    // ---- 14 forgot password ----

    @Test
    public void forgotPasswordFromTheSignInScreenShowsTheServersAnswer() throws Exception {
        account(NUMBER, PASSWORD);
        BoxSignInUpActivity signIn = signInUp("0");
        // Forgot password uses the typed number, cleaned to NUMBER, as the server's message shows.
        type(signIn, R.id.edittext_phonenumber_signin, "+44 7700-900 001");
        signIn.findViewById(R.id.textview_forgot_password).performClick();
        awaitDialog("Your password has been sent to " + NUMBER + " by SMS");
    }

    @Test
    public void forgotPasswordFromTheChangePasswordDialogShowsTheServersAnswer() throws Exception {
        account(NUMBER, PASSWORD);
        // Built without extras; here forgot password opens a dialog with its own number field.
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        update.findViewById(R.id.textview_forgot_password).performClick();
        Dialog recover = ShadowDialog.getLatestDialog();
        EditText phone = recover.findViewById(R.id.edittext_phonenumber);
        phone.setText("1234");
        recover.findViewById(R.id.button_ok).performClick();
        // The dialog refuses a four-digit number without sending a request.
        assertEquals(string(R.string.phone_number_invalid), String.valueOf(phone.getError()));
        phone.setText("+44 7700-900 001");
        recover.findViewById(R.id.button_ok).performClick();
        awaitDialog("Your password has been sent to " + NUMBER + " by SMS");
        // The dialog closes once the server's answer arrives.
        assertFalse(recover.isShowing());
    }

    @Test
    public void forgotPasswordWantsANumberAndPrefersTheStoredOne() throws Exception {
        BoxSignInUpActivity signIn = signInUp("0");
        signIn.findViewById(R.id.textview_forgot_password).performClick();
        // With no typed or stored number, the message appears at once, with no request and no
        // wait.
        assertEquals(string(R.string.no_phonenumber), latestDialogMessage());
        type(signIn, R.id.edittext_phonenumber_signin, "447700900999");
        signIn.findViewById(R.id.textview_forgot_password).performClick();
        // An unknown number gets the server's refusal.
        awaitDialog("No account for this number");

        account(NUMBER, PASSWORD);
        // The stored number now differs from the typed 447700900999, and the answer names NUMBER,
        // so the stored number wins.
        BoxUtility.savePhoneNumber(context(), NUMBER);
        signIn.findViewById(R.id.textview_forgot_password).performClick();
        awaitDialog("Your password has been sent to " + NUMBER + " by SMS");
    }

    // ---- 15 change password ----

    private UpdatePasswordActivity signedInChangePassword() throws Exception {
        // Sets up a user signed in as NUMBER with PASSWORD, both on the server and in preferences.
        account(NUMBER, PASSWORD);
        BoxUtility.savePhoneNumber(context(), NUMBER);
        BoxUtility.savePassword(context(), PASSWORD);
        return Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
    }

    /**
     * Fills the old, new and confirmation fields, then taps update.
     */
    private static void change(UpdatePasswordActivity update, String old, String fresh, String confirm) {
        type(update, R.id.edittext_old_password, old);
        type(update, R.id.edittext_new_password, fresh);
        type(update, R.id.edittext_confirm_password_signup, confirm);
        update.findViewById(R.id.button_update_password).performClick();
    }

    @Test
    public void changePasswordMakesOnlyTheNewPasswordWork() throws Exception {
        UpdatePasswordActivity update = signedInChangePassword();
        change(update, PASSWORD, "n&w+p#ss", "n&w+p#ss");
        // The screen finishes itself once the change succeeds.
        waitUntil(update::isFinishing);
        assertEquals(string(R.string.password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(signsIn(NUMBER, "n&w+p#ss"));
        // The old password stops working.
        assertFalse(signsIn(NUMBER, PASSWORD));
    }

    @Test
    public void changePasswordRefusesBadFieldsNoNetworkAndAWrongOldPassword() throws Exception {
        // The check order is: empty old, empty new, short new (toast), empty confirmation, new
        // equal to old (toast), mismatch (toast), and none of these sends a request.
        UpdatePasswordActivity update = signedInChangePassword();
        change(update, "", "", "");
        assertEquals(string(R.string.old_password), error(update, R.id.edittext_old_password));
        change(update, PASSWORD, "", "");
        assertEquals(string(R.string.new_password), error(update, R.id.edittext_new_password));
        change(update, PASSWORD, "ab", "");
        assertEquals(string(R.string.password_character_length), ShadowToast.getTextOfLatestToast());
        change(update, PASSWORD, "n&w+p#ss", "");
        assertEquals(string(R.string.confirm_password), error(update, R.id.edittext_confirm_password_signup));
        change(update, PASSWORD, PASSWORD, PASSWORD);
        assertEquals(string(R.string.old_password_different), ShadowToast.getTextOfLatestToast());
        change(update, PASSWORD, "n&w+p#ss", "newpas");
        assertEquals(string(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong old password reaches the server, which refuses it; the screen stays open and the
        // old password still signs in.
        change(update, "wrong", "n&w+p#ss", "n&w+p#ss");
        awaitDialog("Wrong phone number or password");
        assertFalse(update.isFinishing());
        assertTrue(signsIn(NUMBER, PASSWORD));

        offline();
        change(update, PASSWORD, "n&w+p#ss", "n&w+p#ss");
        // Offline, this screen shows its own no-internet text, unlike the other screens.
        assertEquals(string(R.string.api_didnot_respond_due_to_nointernet), ShadowToast.getTextOfLatestToast());
    }

    // ---- 16 subscriber account ----

    private static void signedOutSubscriber(String password) {
        // A premium user who is signed out, with a number and a password stored.
        BoxUtility.savePremiumSDK(context(), true);
        BoxUtility.savePhoneNumber(context(), NUMBER);
        BoxUtility.savePassword(context(), password);
        BoxUtility.setUserSignedOur(context(), true);
    }

    @Test
    public void newSubscriberGetsAnAccountAndItsCredentialsWithAChangePasswordButton() throws Exception {
        signedOutSubscriber("s&b+p#ss");
        // Reaching home is what leads to the account request for the subscriber.
        MainActivityLatest home = launchToHome();
        // Waits for an alert whose message names the number.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && latestDialogMessage() != null && latestDialogMessage().contains(NUMBER));
        assertTrue(latestDialogMessage().contains("Username: " + NUMBER));
        assertTrue(latestDialogMessage().contains("Password: s&b+p#ss"));
        // The server account uses the stored password.
        assertTrue(signsIn(NUMBER, "s&b+p#ss"));
        assertFalse(BoxUtility.isUserSignedOut(context()));

        // The positive button leads to the change-password screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        next(home, UpdatePasswordActivity.class);
    }

    @Test
    public void subscriberAccountRefusedByTheServerLeavesTheUserSignedOutSilently() throws Exception {
        // The number already has an account with another password, so the subscriber's sign-up is
        // refused.
        account(NUMBER, "other");
        signedOutSubscriber("s&b+p#ss");
        // isBack starts true, so its clearing shows that the answer was handled.
        GBoxPreferences.setBooleanPref("isBack", context(), true);
        launchToHome();
        // the refused sign-up only clears isBack: no alert, still signed out
        waitUntil(() -> !GBoxPreferences.getBooleanPref("isBack", context()));
        // The refusal shows no alert.
        assertNull(latestDialogMessage());
        assertTrue(BoxUtility.isUserSignedOut(context()));
        assertFalse(signsIn(NUMBER, "s&b+p#ss"));
    }

    // ---- 17 phone hint ----

    @Test
    public void tappingTheEmptyPhoneFieldAsksTheHintPickerAndFillsTheCleanedNumber() {
        BoxSignInUpActivity signUp = signInUp("1");
        EditText phone = signUp.findViewById(R.id.edittext_phonenumber);
        // a tap focuses the field on a device; Robolectric's getCurrentFocus only knows what the test sets
        shadowOf(signUp).setCurrentFocus(phone);
        // Tapping an empty, focused field asks for the hint picker.
        phone.performClick();

        // The picker intent uses the credentials PICKER action in the com.google.android.gms
        // package, carries a HintRequest extra and uses request code 11.
        ShadowActivity.IntentForResult picker = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", picker.intent.getAction());
        assertEquals("com.google.android.gms", picker.intent.getPackage());
        assertTrue(picker.intent.hasExtra("com.google.android.gms.credentials.HintRequest"));
        assertEquals(11, picker.requestCode);

        Intent data = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+44 7700-900 123").build());
        shadowOf(signUp).receiveResult(picker.intent, Activity.RESULT_OK, data);
        // The picked +44 7700-900 123 is filled in as digits only: 447700900123.
        assertEquals("447700900123", phone.getText().toString());

        // a filled field asks nothing
        phone.performClick();
        // A field that already has text asks for no second picker.
        assertNull(shadowOf(signUp).getNextStartedActivityForResult());

        // the favourite gate's sign-in tab fills its own field, with or without a stored number
        assertEquals("15550109999", pickOnSignInTab("+1 555-010-9999"));
        // A stored number does not stop the sign-in tab from asking the picker.
        BoxUtility.savePhoneNumber(context(), NUMBER);
        assertEquals("15550109998", pickOnSignInTab("+1 555-010-9998"));
    }

    private static String pickOnSignInTab(String picked) {
        // Opens the sign-in tab with disableSignUp set.
        Intent intent = new Intent(context(), BoxSignInUpActivity.class)
                .putExtra("tab_type", "0").putExtra("disableSignUp", true);
        BoxSignInUpActivity signIn = Robolectric.buildActivity(BoxSignInUpActivity.class, intent).setup().get();
        // The field is emptied first, since only an empty field asks the picker.
        EditText phone = type(signIn, R.id.edittext_phonenumber_signin, "");
        shadowOf(signIn).setCurrentFocus(phone);
        phone.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(signIn).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder(picked).build());
        // Hands the picker's answer back to the screen, as the picker activity would.
        shadowOf(signIn).receiveResult(picker.intent, Activity.RESULT_OK, data);
        return phone.getText().toString();
    }
}
