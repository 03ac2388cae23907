/*
 * Robolectric tests cover the premium paths: deep links into the splash screen, the result URLs of
 * the subscription WebView flow, billing purchases against a fake IInAppBillingService, sign-up
 * with an SMS code, and the upgrade prompts that lead to DeluxeActivity or SFLWActivity. Before
 * each test, setUp starts the games API server and sets the static BoxUtility.isActiveUser to
 * true; tearDown stops the server. registerStore binds PaidBillingService in place of the store,
 * so DeluxeActivity's buy request and the launch's purchases check reach it. Its owned list
 * decides which subscriptions the store reports. Most assertions read state back through
 * BoxUtility's stored preferences or its static flag.
 */
package com.jalrarix.gbox3d;

import static com.jalrarix.gbox3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BeginActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxOTPActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.BoxSignInUpActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.DetailGameActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.SeeAllGamesActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.DeluxeActivity;
import com.jalrarix.gbox3d.gbuifiles.all_activities.MainActivityLatest;
import com.jalrarix.gbox3d.gbuifiles.all_activities.SFLWActivity;

import gamesapi.GamesApiServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private GamesApiServer server;

    @Before
    public void setUp() {
        server = startServer();
        // isActiveUser is static and survives between tests in the same JVM, so each test starts
        // from true; the purchase test clears it on purpose before buying.
        BoxUtility.isActiveUser = true;
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /** A store that sells the subscription, registered among the tests alone. */
    static class PaidBillingService extends IInAppBillingService.Stub {
        /**
         * Product IDs the fake reports as owned for "subs" queries; tests add to it or clear it to
         * change what the launch check sees.
         */
        final ArrayList<String> owned = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            // 0 is the billing API's OK response code, so the caller goes on to launch BUY_INTENT.
            bundle.putInt("RESPONSE_CODE", 0);
            // The PendingIntent targets the action "store.BUY" with the sku and type as extras, so
            // the test can read them back from the started intent.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context(), 0,
                    new Intent("store.BUY").putExtra("sku", sku).putExtra("type", type), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            // Only subscription queries get the owned list; any other type gets an empty list.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", "subs".equals(type) ? owned : new ArrayList<>());
            return bundle;
        }
    }

    private static PaidBillingService registerStore() {
        PaidBillingService store = new PaidBillingService();
        // The store's bind action, restricted to the store's package; the shadow maps it to this
        // binder, so a bindService with this intent connects to the fake.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    private static BeginActivity open(String uri) {
        // Launches the splash screen as a VIEW intent carrying the deep-link URI as its data.
        return Robolectric.buildActivity(BeginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    @Test
    public void deepLinkStoresTheFlowAndOpensTheSubscriptionFlow() {
        BeginActivity begin = open("gbox3d://open?flowName=SchemeHTML");
        SFLWActivity flow = next(begin, SFLWActivity.class);
        String page = shadowOf((WebView) flow.findViewById(R.id.webview_flow)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("&referringLink=gbox3d%3A%2F%2Fopen%3FflowName%3DSchemeHTML"));
        assertEquals("SchemeHTML", BoxUtility.getFlowName(context()));
        assertTrue(BoxUtility.isDeeplinkUser(context()));
        assertEquals("gbox3d%3A%2F%2Fopen%3FflowName%3DSchemeHTML", BoxUtility.getReferringLink(context()));
        assertTrue(begin.isFinishing());
    }

    @Test
    public void deepLinkBranches() {
        // in-app purchase flow for a non-premium user: the premium screen, from the splash
        BeginActivity begin = open("gbox3d://open?flowName=inAppPurchases");
        // For an inAppPurchases flow, the splash screen is expected to open the premium screen
        // rather than the subscription flow.
        DeluxeActivity deluxe = next(begin, DeluxeActivity.class);
        // FROM_SPLASH marks where the premium screen was opened from; 0 is the fallback if the
        // extra is missing.
        assertEquals(GBoxGlobal.FROM_SPLASH, deluxe.getIntent().getIntExtra("from", 0));
        assertTrue(BoxUtility.getInAppPurchase(context()));
        // closed, it goes on along the deep-link path
        deluxe.finish();
        // Once the premium screen is finished, SFLWActivity is expected to be the next screen
        // started.
        next(deluxe, SFLWActivity.class);

        // a link without flowName changes nothing and the launch goes on
        clearPrefs();
        // Clearing the preferences drops the first link's flow name and deep-link flag; the
        // second-time flag then sends this launch straight to home.
        BoxUtility.setSecondTime(context(), true);
        next(open("gbox3d://open?x=1"), MainActivityLatest.class);
        assertFalse(BoxUtility.isDeeplinkUser(context()));
        assertEquals("", BoxUtility.getFlowName(context()));
    }

    private static void clearPrefs() {
        // Mode 0 is MODE_PRIVATE; commit() writes synchronously, so the next activity reads
        // cleared preferences.
        context().getSharedPreferences("GamesBoxPref", 0).edit().clear().commit();
    }

    private static WebViewClient flowClient(SFLWActivity flow) {
        // The client the activity installed on its WebView, so tests can call its callbacks
        // directly instead of loading real pages.
        return shadowOf((WebView) flow.findViewById(R.id.webview_flow)).getWebViewClient();
    }

    @Test
    public void subscriptionFlowStoresTheSubscriberAndLoadsHome() {
        // The stored referring link is expected to be appended to the flow page's URL as
        // referringLink=ref.
        BoxUtility.setReferringLink(context(), "ref");
        SFLWActivity flow = Robolectric.buildActivity(SFLWActivity.class).setup().get();
        String page = shadowOf((WebView) flow.findViewById(R.id.webview_flow)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://flow.example/index.html?packageName=com.jalrarix.gbox3d&"));
        // This test stores no flow name, yet the URL is expected to carry flowName=SchemeHTML.
        assertTrue(page, page.contains("&flowName=SchemeHTML&referringLink=ref"));

        WebView web = flow.findViewById(R.id.webview_flow);
        // Feeds the callback URL the flow page would navigate to. Its parameters map onto the
        // assertions below: MSISDN to both phone numbers, password, showU to the unsubscribe flag,
        // showMyAccountDetails to the account flag and bChannelId to the billing channel "77".
        flowClient(flow).shouldOverrideUrlLoading(web, "gbox3d://?result=SUCCESS&lookupStatus=0&MSISDN=447700900001"
                + "&password=pw1&showU=true&showMyAccountDetails=true&bChannelId=77");
        assertTrue(BoxUtility.getPremimSDK(context()));
        assertTrue(BoxUtility.isActiveUser);
        assertEquals("447700900001", BoxUtility.getPhoneNumber(context()));
        assertEquals("447700900001", BoxUtility.getSubscribePhoneNumber(context()));
        assertEquals("pw1", BoxUtility.getPassword(context()));
        // A successful subscription still leaves the user marked as signed out.
        assertTrue(BoxUtility.isUserSignedOut(context()));
        assertTrue(BoxUtility.isShowUnsub(context()));
        assertTrue(BoxUtility.isShowMyAccount(context()));
        assertEquals("77", BoxUtility.getBillingChannelId(context()));
        next(flow, MainActivityLatest.class);
    }

    @Test
    public void subscriptionFlowLookupStatusesAndFailure() {
        SFLWActivity flow = Robolectric.buildActivity(SFLWActivity.class).setup().get();
        WebView web = flow.findViewById(R.id.webview_flow);
        // expired subscriber
        flowClient(flow).shouldOverrideUrlLoading(web, "gbox3d://?result=SUCCESS&lookupStatus=1&MSISDN=447700900002&password=pw2");
        next(flow, MainActivityLatest.class);
        assertTrue(BoxUtility.getPremimSDK(context()));
        assertFalse(BoxUtility.isActiveUser);
        assertEquals("447700900002", BoxUtility.getSubscribePhoneNumber(context()));

        // no lookup status: an active subscriber
        flowClient(flow).shouldOverrideUrlLoading(web, "gbox3d://?result=SUCCESS");
        next(flow, MainActivityLatest.class);
        assertTrue(BoxUtility.isActiveUser);
        assertTrue(BoxUtility.getPremimSDK(context()));

        // any other result clears premium, and home still loads
        flowClient(flow).shouldOverrideUrlLoading(web, "gbox3d://?result=FAILED");
        next(flow, MainActivityLatest.class);
        // Any result other than SUCCESS clears the premium flag.
        assertFalse(BoxUtility.getPremimSDK(context()));

        // a failed image leaves the page shown; a page error shows the splash
        pageError(flow, web, false);
        assertEquals(View.GONE, flow.findViewById(R.id.relative_splash).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        pageError(flow, web, true);
        assertEquals(View.VISIBLE, flow.findViewById(R.id.relative_splash).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    private static void pageError(SFLWActivity flow, WebView web, boolean mainFrame) {
        // A fixed request for the flow page; only isForMainFrame varies between calls.
        flowClient(flow).onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://flow.example/index.html"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            // A host-lookup failure stands for the network error the page would report.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void withoutAStoreNothingIsBought() {
        // No store is registered in this test, so the subscribe click cannot reach a billing
        // service.
        DeluxeActivity deluxe = Robolectric.buildActivity(DeluxeActivity.class).setup().get();
        deluxe.findViewById(R.id.button_subscribe).performClick();
        assertEquals(string(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(BoxUtility.isGoogleWalletSubscribed(context()));
        assertFalse(deluxe.isFinishing());
    }

    private static Intent purchase(String sku) {
        // A result intent with response code 0 and purchase JSON whose productId is the given sku,
        // so the test can vary which product was bought.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}");
    }

    @Test
    public void purchaseMakesAWalletSubscriberThatTheLaunchCheckKeepsOrClears() {
        PaidBillingService store = registerStore();
        DeluxeActivity deluxe = Robolectric.buildActivity(DeluxeActivity.class).setup().get();
        deluxe.findViewById(R.id.button_subscribe).performClick();
        // The store.BUY intent started from the fake's PendingIntent; its extras show which sku
        // and type were requested.
        Intent buy = shadowOf(deluxe).getNextStartedActivityForResult().intent;
        assertEquals(GBoxGlobal.GOOGLE_WALLET_SUBSCIPTION_ID, buy.getStringExtra("sku"));
        assertEquals("subs", buy.getStringExtra("type"));

        // a purchase of another product grants nothing
        shadowOf(deluxe).receiveResult(buy, Activity.RESULT_OK, purchase("other"));
        assertFalse(BoxUtility.isGoogleWalletSubscribed(context()));

        // Cleared first, so isActiveUser being true at 386 comes from the purchase and not from
        // setUp.
        BoxUtility.isActiveUser = false;
        shadowOf(deluxe).receiveResult(buy, Activity.RESULT_OK, purchase(GBoxGlobal.GOOGLE_WALLET_SUBSCIPTION_ID));
        assertTrue(BoxUtility.isGoogleWalletSubscribed(context()));
        assertTrue(BoxUtility.isActiveUser);
        assertTrue(deluxe.isFinishing());

        // the launch check keeps the subscription the store owns ...
        store.owned.add(GBoxGlobal.GOOGLE_WALLET_SUBSCIPTION_ID);
        Robolectric.buildActivity(BeginActivity.class).setup();
        // Idling the main looper lets the service connection and the purchases query run before
        // the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(BoxUtility.isGoogleWalletSubscribed(context()));
        // ... and clears it once the store owns none
        store.owned.clear();
        Robolectric.buildActivity(BeginActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(BoxUtility.isGoogleWalletSubscribed(context()));
    }

    @Test
    public void paidUserSignsUpWithTheSmsCodeAndThenUsesHome() {
        // With the store owning the subscription, the launch check keeps the wallet flag set
        // during sign-up.
        registerStore().owned.add(GBoxGlobal.GOOGLE_WALLET_SUBSCIPTION_ID);
        BoxUtility.setGoogleWalletSubscibe(context(), true);

        // the home screen sends a wallet subscriber without an account to sign up
        MainActivityLatest home = launchToHome();
        BoxSignInUpActivity signUp = next(home, BoxSignInUpActivity.class);
        ((EditText) signUp.findViewById(R.id.edittext_phonenumber)).setText("447700900321");
        ((EditText) signUp.findViewById(R.id.edittext_password_signup)).setText("secret");
        ((EditText) signUp.findViewById(R.id.edittext_confirm_password_signup)).setText("secret");
        signUp.findViewById(R.id.button_signup).performClick();
        BoxOTPActivity otp = next(signUp, BoxOTPActivity.class);
        // Polls until the server has recorded an SMS code for this number, then types that code
        // in.
        waitUntil(() -> server.lastCode("447700900321") != null);
        ((EditText) otp.findViewById(R.id.edittext_code)).setText(server.lastCode("447700900321"));
        otp.findViewById(R.id.button_verify).performClick();

        // Verification is expected to go through the splash screen and then to home.
        MainActivityLatest again = next(next(otp, BeginActivity.class), MainActivityLatest.class);
        assertTrue(BoxUtility.isGoogleWalletSubscribed(context()));
        assertEquals("447700900321", BoxUtility.getPhoneNumber(context()));
        // signed up, the user stays on the home screen
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void upgradeMenuItemShowsForNonPremiumUsersOnly() {
        MainActivityLatest home = launchToHome();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_premium).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_premium);
        next(home, DeluxeActivity.class);

        // With the premium flag saved, a new home screen is expected to hide the upgrade item.
        BoxUtility.savePremiumSDK(context(), true);
        MainActivityLatest premium = launchToHome();
        assertFalse(shadowOf(premium).getOptionsMenu().findItem(R.id.action_premium).isVisible());
    }

    /**
     * Clicks the positive button of the latest dialog, the upgrade prompt's confirm.
     */
    private static void upgrade(Activity from) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void upgradeDialogsAndBannerLeadToThePremiumScreenOrTheFlow() {
        MainActivityLatest home = launchToHome();
        shadowOf(home).clickMenuItem(R.id.action_favorites);
        // For a non-premium user, favourites shows an upgrade prompt instead of the list.
        assertEquals(string(R.string.upgrade_message_view_favorite), latestDialogMessage());
        upgrade(home);
        next(home, DeluxeActivity.class);

        GridView row = home.findViewById(R.id.grid);
        // getView(0) builds the first grid cell, and clicking it opens that game's details.
        row.getAdapter().getView(0, null, row).performClick();
        DetailGameActivity details = next(home, DetailGameActivity.class);
        details.findViewById(R.id.image_favourite).performClick();
        assertEquals(string(R.string.upgrade_message_favorite), latestDialogMessage());
        upgrade(details);
        next(details, DeluxeActivity.class);

        home.findViewById(R.id.text_see_all_tr).performClick();
        SeeAllGamesActivity seeAll = next(home, SeeAllGamesActivity.class);
        seeAll.findViewById(R.id.button_upgrade).performClick();
        next(seeAll, DeluxeActivity.class);

        // a deep-link user upgrades through the subscription flow
        BoxUtility.setDeeplinkUser(context(), true);
        seeAll.findViewById(R.id.button_upgrade).performClick();
        next(seeAll, SFLWActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_favorites);
        upgrade(home);
        next(home, SFLWActivity.class);
    }
}
