/*
 * Builds a query URL from device, tracking and stored values, loads it in a WebView, and waits for
 * the page to navigate to the app's own URL scheme. When that happens, shouldOverrideUrlLoading
 * copies query parameters (result, lookupStatus, phone numbers, password, flags) into values
 * stored through BoxUtility and then calls callContentAPI. callContentAPI builds a content request
 * from those stored values and runs ContentApi, an AsyncTask that downloads categories and games
 * off the main thread and records favourites. On success the list is handed to MainActivityLatest
 * through a static field and this activity finishes; otherwise an error dialog closes it.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.extrafiles.all_objects.GamesCategoryNew;
import com.jalrarix.gbox3d.extrafiles.all_objects.TinyDB;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbmain.main_utility.JSONParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFLWActivity extends AppCompatActivity {

    /**
     * Log tag passed to every BoxLogs call in this activity.
     */
    public static final String tag = "SFLWActivity";
    private WebView webview;
    /**
     * gameBLink is built once in onCreate; phonenumber is filled lazily by callContentAPI from the
     * stored login number; get_content_url keeps the last content request URL.
     */
    private String gameBLink = "", phonenumber, get_content_url;
    /**
     * Progress dialog created in ContentApi.onPreExecute and removed in onPostExecute; it is kept
     * as a field so a repeated request can see whether one is already showing.
     */
    Dialog dialog;
    /**
     * Splash layout that takes the web view's place when the main page fails to load.
     */
    private RelativeLayout mLayoutSplash;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box_activity_sflw);

        webview = findViewById(R.id.webview_flow);
        mLayoutSplash = findViewById(R.id.relative_splash);
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The Adjust id is stored only when nothing is saved yet, so an existing value is never
        // overwritten; any exception is swallowed so the flow still starts without it.
        try {
            if (BoxUtility.getAdjustId(SFLWActivity.this).equals("")){
                BoxUtility.setAdjustId(SFLWActivity.this, Adjust.getAdid());
            }
        } catch (Exception e) {
        }
        try {
            // The Google advertising id arrives through a callback and is stored only if none is
            // saved; the URL built below reads whatever is stored at that moment.
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    if (BoxUtility.getAdvertisingID(SFLWActivity.this).equals("")){
                        BoxUtility.setAdvertisingID(SFLWActivity.this,googleAdId);
                    }
                }
            });
        } catch (Exception e) {}

        // Every value is appended as-is except the model, which is percent-encoded with
        // Uri.encode; platformId, isPremium and flowName are fixed for this flow.
        gameBLink = "https://flow.example/index.html?";
        gameBLink += "packageName=" + BoxUtility.getPackageName(this);
        gameBLink += "&osVersion=" + BoxUtility.getOsVersion();
        gameBLink += "&appVersionCode=" + BoxUtility.getAppVersionCode();
        gameBLink += "&typeOfBuild=" + BoxUtility.getTypeOfBuild();
        gameBLink += "&model=" + Uri.encode(BoxUtility.getModel());
        gameBLink += "&platformId=" + 1;
        gameBLink += "&lang=" + Locale.getDefault().getLanguage();
        gameBLink += "&deviceId=" + BoxUtility.getDeviceIdFromDevice(this);
        gameBLink += "&isPremium=" + false;
        gameBLink += "&gpsAdid=" + BoxUtility.getAdvertisingID(this);
        gameBLink += "&adjustId=" + BoxUtility.getAdjustId(this);
        gameBLink += "&flowName=" + "SchemeHTML";
        gameBLink += "&referringLink=" + BoxUtility.getReferringLink(this);

        webview.loadUrl(gameBLink);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            // Field of the client, reassigned from each scheme URL; getQueryParameter returns null
            // when "result" is absent, which sends that URL to the non-success branch.
            String result = "";

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // only the page itself failing hides it; a failed image or script leaves it shown
                if (request.isForMainFrame()) {
                    // Swapping the views hides a broken page behind the splash layout instead of
                    // showing the WebView error page.
                    mLayoutSplash.setVisibility(View.VISIBLE);
                    webview.setVisibility(View.GONE);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains(getResources().getString(R.string.app_scheme) + "://")) {
                    Uri uri = Uri.parse(url);

                    try {
                        // Each parameter is read in its own try block so that one failure does not
                        // stop the others from being stored.
                        result = uri.getQueryParameter("result");
                    } catch (Exception e) {
                    }
                    try {
                        String L_sIsShowUnsub = "";
                        // Only the exact value "true" sets the flag; "false" or a missing value
                        // never clears a flag stored earlier.
                        L_sIsShowUnsub = uri.getQueryParameter("showU");
                        if (L_sIsShowUnsub!= null && L_sIsShowUnsub.length() > 0) {
                            if (L_sIsShowUnsub.equals("true")) {
                                BoxUtility.setIsShowUnsub(SFLWActivity.this, true);
                            }
                        }

                    } catch (Exception e) {
                    }

                    try {
                        String L_sPass = "";
                        // A password from the URL is saved here only when no password is stored
                        // yet; the lookup branches below may still overwrite it.
                        if (BoxUtility.getPassword(SFLWActivity.this).equals("") || BoxUtility.getPassword(SFLWActivity.this) == null) {
                            L_sPass = uri.getQueryParameter("password");
                            if (L_sPass != null && L_sPass.length() > 0) {
                                BoxUtility.savePassword(SFLWActivity.this, L_sPass);
                            }
                        }
                    } catch (Exception e) {

                    }

                    try {
                        String L_sIsShowMyAccount = "";
                        // Like showU, this flag can only be switched on from the URL, never off.
                        L_sIsShowMyAccount = uri.getQueryParameter("showMyAccountDetails");
                        if (L_sIsShowMyAccount != null && L_sIsShowMyAccount.length() > 0) {
                            if (L_sIsShowMyAccount.equals("true")) {
                                BoxUtility.setIsShowMyAccount(SFLWActivity.this, true);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String L_sbChannelId = "";
                        // Any non-empty billing channel id replaces the stored one.
                        L_sbChannelId = uri.getQueryParameter("bChannelId");
                        if (L_sbChannelId != null && L_sbChannelId.length() > 0) {
                            BoxUtility.setBillingChannelId(SFLWActivity.this, L_sbChannelId);
                        }
                    } catch (Exception e) {
                    }

                    // lookupStatus=0 -> Active Subscriber
                    // lookupStatus=1 -> Expired Subscriber
                    // lookupStatus="" OR lookupStatus=null -> treated as an active user

                    if (result != null && result.equalsIgnoreCase("SUCCESS") && url.contains(getResources().getString(R.string.app_scheme) + "://")) {
                        try {
                            String MSISDN = "", msisdn = "";
                            String L_sLookupStatus = "";
                            L_sLookupStatus = uri.getQueryParameter("lookupStatus");
                            // A missing or empty lookupStatus, or the literal text "null", is
                            // handled like an active subscriber, but no phone number is taken from
                            // the URL.
                            if (L_sLookupStatus == null || L_sLookupStatus.equalsIgnoreCase("null") || L_sLookupStatus.length() <= 0) {
                                BoxUtility.savePremiumSDK(SFLWActivity.this, true);
                                BoxUtility.saveInAppPurchase(SFLWActivity.this, false);
                                BoxUtility.isActiveUser = true;
                                callContentAPI();
                            } else if (L_sLookupStatus.equals("0")) {// 0 -> Active User
                                BoxUtility.savePremiumSDK(SFLWActivity.this, true);
                                BoxUtility.saveInAppPurchase(SFLWActivity.this, false);
                                BoxUtility.isActiveUser = true;//Set as an active user
                                try {
                                    String L_sPass = "";
                                    // Numbers are compared ignoring case. If the number equals the
                                    // stored subscribe number, nothing changes. If it equals the
                                    // login number, only the subscribe number is set. Otherwise it
                                    // becomes both the login and the subscribe number,
                                    // setUserSignedOur is set, and a password present in the URL
                                    // is saved.
                                    MSISDN = uri.getQueryParameter("MSISDN");
                                    if (MSISDN != null && MSISDN.length() > 0 && !MSISDN.equalsIgnoreCase(BoxUtility.getSubscribePhoneNumber(SFLWActivity.this))) {
                                        if (MSISDN.equalsIgnoreCase(BoxUtility.getPhoneNumber(SFLWActivity.this))) {
                                            // Already with same phone number no need to login
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, MSISDN);
                                        } else {
                                            L_sPass = uri.getQueryParameter("password");
                                            if (L_sPass != null && L_sPass.length() > 0) {
                                                BoxUtility.savePassword(SFLWActivity.this, L_sPass);
                                                BoxUtility.setUserSignedOur(SFLWActivity.this, true);
                                            }

                                            BoxUtility.savePhoneNumber(SFLWActivity.this, MSISDN);
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, MSISDN);
                                            BoxUtility.setUserSignedOur(SFLWActivity.this, true);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // The lower-case "msisdn" parameter goes through the same steps
                                // after "MSISDN"; if both are present and differ, this one wins
                                // because it is compared against the subscribe number just stored.
                                try {
                                    String L_sPass = "";
                                    msisdn = uri.getQueryParameter("msisdn");
                                    if (msisdn != null && msisdn.length() > 0 && !msisdn.equalsIgnoreCase(BoxUtility.getSubscribePhoneNumber(SFLWActivity.this))) {
                                        if (msisdn.equalsIgnoreCase(BoxUtility.getPhoneNumber(SFLWActivity.this))) {
                                            // Already with same phone number no need to login
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, msisdn);
                                        } else {
                                            L_sPass = uri.getQueryParameter("password");
                                            if (L_sPass != null && L_sPass.length() > 0) {
                                                BoxUtility.savePassword(SFLWActivity.this, L_sPass);
                                                BoxUtility.setUserSignedOur(SFLWActivity.this, true);
                                            }

                                            BoxUtility.savePhoneNumber(SFLWActivity.this, msisdn);
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, msisdn);
                                            BoxUtility.setUserSignedOur(SFLWActivity.this, true);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Load content with subscribed phone number
                                callContentAPI();
                            } else if (L_sLookupStatus.equals("1")) {// 1 -> Expired User
                                // Expired subscriber: identical storage to the active branch
                                // except that isActiveUser is set to false.
                                BoxUtility.savePremiumSDK(SFLWActivity.this, true);
                                BoxUtility.saveInAppPurchase(SFLWActivity.this, false);
                                BoxUtility.isActiveUser = false;//Set as an expired user
                                try {
                                    String L_sPass = "";
                                    MSISDN = uri.getQueryParameter("MSISDN");
                                    if (MSISDN != null && MSISDN.length() > 0 && !MSISDN.equalsIgnoreCase(BoxUtility.getSubscribePhoneNumber(SFLWActivity.this))) {
                                        if (MSISDN.equalsIgnoreCase(BoxUtility.getPhoneNumber(SFLWActivity.this))) {
                                            // Already with same phone number no need to login
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, MSISDN);
                                        } else {
                                            L_sPass = uri.getQueryParameter("password");
                                            if (L_sPass != null && L_sPass.length() > 0) {
                                                BoxUtility.savePassword(SFLWActivity.this, L_sPass);
                                                BoxUtility.setUserSignedOur(SFLWActivity.this, true);
                                            }

                                            BoxUtility.savePhoneNumber(SFLWActivity.this, MSISDN);
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, MSISDN);
                                            BoxUtility.setUserSignedOur(SFLWActivity.this, true);

                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Same lower-case "msisdn" handling as in the active branch, run
                                // after "MSISDN" so that it takes precedence.
                                try {
                                    String L_sPass = "";
                                    msisdn = uri.getQueryParameter("msisdn");
                                    if (msisdn != null && msisdn.length() > 0 && !msisdn.equalsIgnoreCase(BoxUtility.getSubscribePhoneNumber(SFLWActivity.this))) {
                                        if (msisdn.equalsIgnoreCase(BoxUtility.getPhoneNumber(SFLWActivity.this))) {
                                            // Already with same phone number no need to login
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, msisdn);
                                        } else {
                                            L_sPass = uri.getQueryParameter("password");
                                            if (L_sPass != null && L_sPass.length() > 0) {
                                                BoxUtility.savePassword(SFLWActivity.this, L_sPass);
                                                BoxUtility.setUserSignedOur(SFLWActivity.this, true);
                                            }

                                            BoxUtility.savePhoneNumber(SFLWActivity.this, msisdn);
                                            BoxUtility.setSubscribePhoneNumber(SFLWActivity.this, msisdn);
                                            BoxUtility.setUserSignedOur(SFLWActivity.this, true);

                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Expired users still load content; the request carries the stored
                                // flags and numbers.
                                callContentAPI();
                            }
                        } catch (Exception exception) {
                        }
                    } else {
                        if (url.contains(getResources().getString(R.string.app_scheme) + "://")) {
                            // A scheme URL without a SUCCESS result clears the premium SDK flag
                            // but still loads content.
                            BoxUtility.savePremiumSDK(SFLWActivity.this, false);
                            callContentAPI();
                        }
                    }
                    // the app's own scheme is handled here, not loaded by the web view
                    return true;
                }
                // URLs outside the app scheme fall back to the default behaviour, so the WebView
                // loads them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and closes the activity only when there is no page to
        // return to; returning true consumes the key, while other keys go to the default handler.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Requires a connection. Offline, it shows a toast and closes the activity instead of
     * requesting. Any exception is only logged, which leaves the user on the current screen.
     */
    private void callContentAPI() {
        try {
            if (BoxUtility.isOnline(SFLWActivity.this)) {
                TinyDB tinyDB = new TinyDB(SFLWActivity.this);
                // Cached favourite and rating lists are cleared before each request; ALLFAV is
                // written again by ContentApi, while ALLRAT is not refilled here.
                tinyDB.remove("ALLFAV");
                tinyDB.remove("ALLRAT");

                // Filled only on the first call, or while still empty; later calls reuse the same
                // number.
                if (phonenumber == null || phonenumber.isEmpty()) {
                    phonenumber = BoxUtility.getPhoneNumber(SFLWActivity.this);
                }

                String L_sMobileCountryCode = BoxUtility.getCountry(SFLWActivity.this);

                // Falls back to the country of the device configuration locale when no country is
                // stored.
                if (L_sMobileCountryCode == null || L_sMobileCountryCode.isEmpty()) {

                    L_sMobileCountryCode = getResources().getConfiguration().locale.getCountry();
                }

                // The request combines stored premium and organic flags, the language preference,
                // the unlock flag and both subscribe and login numbers, concatenated without
                // encoding.
                get_content_url = "https://api.example/gamesbox/Apis/getContent?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1" + "&isPremium=" + BoxUtility.isUserPremium(SFLWActivity.this) + "&phonenumber=" + phonenumber + "&isOrganic=" + BoxUtility.isOrganic(SFLWActivity.this) + "&country=" + L_sMobileCountryCode + "&version=" + GBoxGlobal.version + "&language=" + GBoxPreferences.getStringPref("language", SFLWActivity.this)+"&isUnlocked="+BoxUtility.getPremimSDK(SFLWActivity.this)+"&subPhoneNumber="+BoxUtility.getSubscribePhoneNumber(SFLWActivity.this)+"&loginPhoneNumber="+BoxUtility.getPhoneNumber(SFLWActivity.this);

                BoxLogs.e(tag, "url: " + get_content_url);
                // Each call starts a new task; onPostExecute runs back on the main thread.
                new SFLWActivity.ContentApi().execute(get_content_url);

            } else {
                Toast.makeText(SFLWActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            BoxLogs.e(tag, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /*
    API call to get contents from server using given url
     */
    public class ContentApi extends AsyncTask<String, Void, ArrayList<GamesCategoryNew>> {


        /**
         * A new dialog is created when none exists or the existing one is not showing; if one is
         * already showing, it is left as it is.
         */
        protected void onPreExecute() {

            try {
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dialog = BoxUtility.createDialog(SFLWActivity.this);
                        dialog.show();
                    }
                } else {
                    dialog = BoxUtility.createDialog(SFLWActivity.this);
                    dialog.show();
                }
            } catch (Exception ex) {
            }

            super.onPreExecute();

        }


        /**
         * Returns null on any exception or when the response has no "Content" key. It returns an
         * empty list when "Content" exists but has no "HTML5" array.
         */
        protected ArrayList<GamesCategoryNew> doInBackground(String... params) {

            JSONParser jParser = new JSONParser();
            JSONObject json;
            ArrayList<String> favIds = new ArrayList<>();
            ArrayList<GamesCategoryNew> lc_AllGames = new ArrayList<>();
            ArrayList<Game> L_oFavGames = new ArrayList<>();

            try {
                TinyDB tinyDB = new TinyDB(SFLWActivity.this);

                // Getting JSON from URL
                json = jParser.getJSONFromUrl(params[0]);

                if (json.has("Content")) {

                    // Only the first element of the "Content" array is read.
                    JSONObject mainobj = json.getJSONArray("Content").getJSONObject(0);

                    if (mainobj.has("HTML5")) {

                        JSONArray html5_cat_array = mainobj.getJSONArray("HTML5");

                        for (int i = 0; i < html5_cat_array.length(); i++) {

                            // Storing each json item in variable
                            JSONObject categoryObject = html5_cat_array.getJSONObject(i);

                            // get all categories
                            GamesCategoryNew category = GamesCategoryNew.getCategory(categoryObject);

                            // The static list gets a fresh ArrayList for each category, so every
                            // GamesCategoryNew keeps its own games. After the loop it holds only
                            // the last category's games.
                            BeginActivity.gamesArray = new ArrayList<>();

                            if (categoryObject.has("Content") && !categoryObject.isNull("Content")) {

                                JSONArray content_array = categoryObject.getJSONArray("Content");

                                BeginActivity.gamesArray = Game.getGames(content_array, category.getName(), category.getId() + "");

                                for (int n = 0; n < BeginActivity.gamesArray.size(); n++) {
                                    final Game item = BeginActivity.gamesArray.get(n);

                                    // Only the exact string "True" counts as a favourite. favIds
                                    // removes duplicates by id, so a game listed in two categories
                                    // is added to the favourites once.
                                    if (item.getIsFavorite() != null && item.getIsFavorite().equals("True")) {
                                        if (!favIds.contains(item.getId())) {
                                            favIds.add(item.getId());
                                            L_oFavGames.add(item);
                                        }
                                    }
                                }

                            }

                            // Missing keys leave empty strings, so a category without ID, Name or
                            // Icon is still added.
                            String id = "", Name = "";
                            String Icon = "";

                            if (categoryObject.has("ID")) {
                                id = categoryObject.getString("ID");
                            }
                            if (categoryObject.has("Name")) {
                                Name = categoryObject.getString("Name");
                            }
                            if (categoryObject.has("Icon")) {
                                Icon = categoryObject.getString("Icon");
                            }

                            lc_AllGames.add(new GamesCategoryNew(id, Name, Icon, BeginActivity.gamesArray));

                        }

                        // Favourites are published through a static field and their ids are saved
                        // under ALLFAV, replacing the list cleared in callContentAPI.
                        FavoritesGameActivity.games = L_oFavGames;
                        tinyDB.putListString("ALLFAV", favIds);

                        BoxLogs.e(tag,"GamesArray loaded ");
                    }

                    // Reached only when "Content" exists; the list may be empty.
                    return lc_AllGames;
                }

            } catch (Exception e) {
                BoxLogs.e(tag, "ContentApi Error doInBackground: " + e.toString());
            }
            return null;
        }


        /**
         * A null and an empty list are both treated as failure and lead to the error dialog.
         */
        protected void onPostExecute(ArrayList<GamesCategoryNew> lc_AllGames) {
            try {
                if (lc_AllGames != null && lc_AllGames.size() > 0) {
                    // The list is passed to the next screen through a static field before that
                    // screen is started.
                    MainActivityLatest.lc_AllGames = lc_AllGames;
                    if (dialog != null) {

                        BoxUtility.removeDialog(dialog);

                    }
                    Intent intent = new Intent(SFLWActivity.this, MainActivityLatest.class);
                    startActivity(intent);
                   // Finishing removes this flow from the back stack, so Back from the main screen
                   // does not return here.
                   finish();
                } else {
                    BoxUtility.removeDialog(dialog);
                    showErrorMessageDialog(getResources().getString(R.string.api_not_responding));
                }
            } catch (Exception e) {
                BoxLogs.e(tag,"ContentApi Error : " + e.toString());
            }

            super.onPostExecute(lc_AllGames);
        }
    }


    /**
     * The dialog cannot be cancelled; its only button closes the activity, which ends the flow
     * after a failed content load.
     */
    private void showErrorMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SFLWActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(message);
        builder.setCancelable(false);


        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.create().show();

    }

}
