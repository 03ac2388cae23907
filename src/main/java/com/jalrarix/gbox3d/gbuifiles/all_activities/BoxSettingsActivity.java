/*
 * Presents the settings screen: a language spinner, share, privacy policy, change password, sign
 * in or out, and two premium rows that fetch HTML from a server and show it in a dialog. onCreate
 * reads two intent flags, then initGlobal finds the views, fills and preselects the spinner, wires
 * the click handlers and calls updateUI. onResume calls updateUI again, so row visibility follows
 * the account state read through BoxUtility. Picking a new language saves its code under the
 * "language" preference and calls setLocale, which applies it, restarts the app at BeginActivity
 * and forwards the two flags. The account rows run CallShowDetails off the main thread and show
 * its result in a dialog.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.extrafiles.inapp_utility.HttpPostClient;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;

import java.util.Locale;

/**
 * Settings activity; the state it shows is read through BoxUtility and GBoxPreferences, so its own
 * fields hold view references and a few flags.
 */
public class BoxSettingsActivity extends AppCompatActivity{

    /**
     * Log tag, also used by CallShowDetails for its URL and result logs.
     */
    private static final String tag = "BoxSettingsActivity";

    private Spinner spinnerLanguage;
    /**
     * Language code that setLocale reads back from preferences before applying it.
     */
    private String mLanguage;

    private RelativeLayout relativeShare;
    private LinearLayout layoutChangeLangauge;
    private RelativeLayout mLayoutSignOut;
    private TextView mTextPhoneNumber;
    private LinearLayout mLayoutPrivacy;

    private ActionBar mActionBar;
    private View dividerChangePassword;
    private View mLayoutDividerUnSub;
    private View mLayoutDividerMyAccount;
    private LinearLayout mLayoutHowToUnSub;
    private LinearLayout mLayoutMyAccount;
    private LinearLayout layoutChangePassword;
    private LinearLayout dividerSignOut;
    private TextView txtSignout;
    private LinearLayout viewPrivacyPolicy;

    /**
     * Guards the spinner listener; its first onItemSelected call only clears this flag.
     */
    private boolean isFirstLoad=true;

    /**
     * Set from the launching intent; setLocale forwards it to BeginActivity as
     * isNeedToCloseSeeAll.
     */
    private boolean isRedirectFromSeeAll=false;
    /**
     * Set when launched with isComeFromMainActivity; setLocale forwards it as isNeedToCloseMain.
     */
    private boolean isNeedToCloseMain = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, so any locale it applies is in effect when the layout's
        // strings are resolved.
        BoxUtility.setLanguage(this);
        setContentView(R.layout.box_activity_settings);

        // A missing extra counts as false, so a plain launch leaves both flags false.
        if(getIntent().getBooleanExtra("isRedirectFromSeeAll", false))
            isRedirectFromSeeAll=true;
        else
            isRedirectFromSeeAll=false;

        if(getIntent().getBooleanExtra("isComeFromMainActivity", false)){
            isNeedToCloseMain = true;
        }
        else {
            isNeedToCloseMain = false;
        }

        initGlobal();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes row visibility after returning from another screen such as sign-in or password
        // change, since those can change the stored account state. On first start this runs after
        // the call made in initGlobal.
        updateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initGlobal, just closes this screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initGlobal() {

        // If the theme provides no action bar, getSupportActionBar returns null and the catch lets
        // setup continue without a title.
        try {
            mActionBar = getSupportActionBar();
            // The HTML font tag colors the title white.
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.action_settings) + "</font>"));
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_appbar_back);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        catch(Throwable t){

        }

        spinnerLanguage = findViewById(R.id.spinner_language);
        relativeShare = findViewById(R.id.relative_share);
        layoutChangePassword = findViewById(R.id.relative_change_password);
        dividerChangePassword = findViewById(R.id.divider_change_password);
        layoutChangeLangauge = findViewById(R.id.layout_language);
        mLayoutSignOut = findViewById(R.id.relative_sign_out);
        mTextPhoneNumber = findViewById(R.id.text_phone_number);
        mLayoutPrivacy = findViewById(R.id.relative_privacy_policy);
        dividerSignOut = findViewById(R.id.line_under_signout);
        mLayoutHowToUnSub = findViewById(R.id.layout_how_to_unSub);
        mLayoutDividerUnSub = findViewById(R.id.divider_how_to_unSub);
        mLayoutMyAccount = findViewById(R.id.layout_my_account_details);
        mLayoutDividerMyAccount = findViewById(R.id.divider_my_account_details);
        txtSignout = findViewById(R.id.txtSignout);
        viewPrivacyPolicy = findViewById(R.id.line_under_privacy_policy);

        // Order matters: the adapter must be set before loadLanguage selects a position, and every
        // view must be found before updateUI touches it.
        setupSpinner();
        loadLanguage();
        updateUI();


        mLayoutSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sign-in and sign-out start from this row, and alerForSignout picks which
                // one; a tap while offline only shows a toast.
                if(BoxUtility.isOnline(BoxSettingsActivity.this))
                    alerForSignout();
                else
                    Toast.makeText(BoxSettingsActivity.this, R.string.no_internet_cnx_found, Toast.LENGTH_SHORT).show();
            }
        });

        mLayoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the policy address to whichever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://privacy.example/policy"));
                startActivity(i);
            }
        });

        layoutChangePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BoxSettingsActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });

        // The language row has no click action; the choice is made through the spinner inside it.
        layoutChangeLangauge.setOnClickListener(null);

        relativeShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // The subject is the share title followed by the app name in double quotes.
                sharingIntent.putExtra(
                        Intent.EXTRA_SUBJECT,getString(R.string.share_title) +
                                "\"" + getString(R.string.app_name)+"\"");

                // The package name is appended directly after the share text.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_text)
                                + getPackageName());
                startActivity(sharingIntent);
            }
        });

        mLayoutMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BoxUtility.isOnline(BoxSettingsActivity.this)) {
                    // False selects the account details endpoint in CallShowDetails.
                    new CallShowDetails(false).execute();
                }
                else
                    Toast.makeText(BoxSettingsActivity.this, R.string.no_internet_cnx_found, Toast.LENGTH_SHORT).show();
            }
        });

        mLayoutHowToUnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BoxUtility.isOnline(BoxSettingsActivity.this)) {
                    // True selects the unsubscribe instructions endpoint.
                    new CallShowDetails(true).execute();
                }
                else
                    Toast.makeText(BoxSettingsActivity.this, R.string.no_internet_cnx_found, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Uses the same checks as updateUI's label for this row. A premium user who is already signed
     * out goes to BoxSignInUpActivity, and anyone else gets a yes/no confirmation.
     */
    public void alerForSignout(){

        if(BoxUtility.isUserPremium(this) && BoxUtility.isUserSignedOut(this)) {
            Intent intentLogin = new Intent(BoxSettingsActivity.this, BoxSignInUpActivity.class);
            // Opens the first tab with sign-up disabled and marks the user as an existing one.
            intentLogin.putExtra("tab_type", 0);
            intentLogin.putExtra("disableSignUp", true);
            intentLogin.putExtra("isAlreadyUser", true);
            startActivity(intentLogin);
        }
        else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BoxSettingsActivity.this);
            alertDialog.setMessage(getString(R.string.sign_out_confirmation));
            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Clears the saved phone number and password and marks the user signed
                        // out, then updateUI redraws. A premium user now sees this row labelled
                        // sign in, and the change-password row disappears.
                        BoxUtility.savePhoneNumber(BoxSettingsActivity.this, "");
                        BoxUtility.setUserSignedOur(BoxSettingsActivity.this, true);
                        BoxUtility.savePassword(BoxSettingsActivity.this, null);
                        updateUI();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }

            });
            alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            BoxLogs.d(tag, "Showing alert dialog for sign out");
            // Showing Alert Message
            alertDialog.create().show();
        }
    }

    /**
     * Sets the visibility of each optional row from stored state. It can run many times, so every
     * branch sets both the row and its divider.
     */
    public void updateUI(){

        // The unsubscribe and my-account rows each need their own flag plus getPremimSDK; if
        // either returns false, the row and its divider are hidden.
        if(BoxUtility.isShowUnsub(this) && BoxUtility.getPremimSDK(this)) {

            mLayoutHowToUnSub.setVisibility(View.VISIBLE);
            mLayoutDividerUnSub.setVisibility(View.VISIBLE);
        }
        else{
            mLayoutHowToUnSub.setVisibility(View.GONE);
            mLayoutDividerUnSub.setVisibility(View.GONE);
        }

        if(BoxUtility.isShowMyAccount(this) && BoxUtility.getPremimSDK(this)) {
            mLayoutMyAccount.setVisibility(View.VISIBLE);
            mLayoutDividerMyAccount.setVisibility(View.VISIBLE);
        }
        else{
            mLayoutMyAccount.setVisibility(View.GONE);
            mLayoutDividerMyAccount.setVisibility(View.GONE);
        }

        // Change password and sign-out share this condition: premium and not signed out.
        if(BoxUtility.isUserPremium(this) && !BoxUtility.isUserSignedOut(this)) {
            layoutChangePassword.setVisibility(View.VISIBLE);
            dividerChangePassword.setVisibility(View.VISIBLE);
        }
        else{
            layoutChangePassword.setVisibility(View.GONE);
            dividerChangePassword.setVisibility(View.GONE);
        }

        if(BoxUtility.isUserPremium(this) && !BoxUtility.isUserSignedOut(this)) {
            mLayoutSignOut.setVisibility(View.VISIBLE);
            dividerSignOut.setVisibility(View.VISIBLE);
            // When getPhoneNumber returns null, the number view keeps its old visibility, so if a
            // signed-out refresh hid it, it stays hidden.
            mTextPhoneNumber.setText(BoxUtility.getPhoneNumber(this));
            txtSignout.setText(getString(R.string.sign_out));
            if(BoxUtility.getPhoneNumber(this)!=null){
                mTextPhoneNumber.setVisibility(View.VISIBLE);
                mTextPhoneNumber.setText(BoxUtility.getPhoneNumber(this));
            }

        }
        else if(BoxUtility.isUserPremium(this) && BoxUtility.isUserSignedOut(this)){
            mLayoutSignOut.setVisibility(View.VISIBLE);
            dividerSignOut.setVisibility(View.VISIBLE);
            txtSignout.setText(getString(R.string.sign_in));
            mTextPhoneNumber.setVisibility(View.GONE);
        }
        else{
            // Non-premium users see neither sign-in nor sign-out.
            mLayoutSignOut.setVisibility(View.GONE);
            dividerSignOut.setVisibility(View.GONE);
        }

        // Deeplink users get no privacy policy row or its divider.
        if(BoxUtility.isDeeplinkUser(this)) {
            mLayoutPrivacy.setVisibility(View.GONE);
            viewPrivacyPolicy.setVisibility(View.GONE);
        }
        else{
            mLayoutPrivacy.setVisibility(View.VISIBLE);
            viewPrivacyPolicy.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Maps the stored language code to a spinner index in the order of setupSpinner's array; for
     * example, stored "sv" selects index 4, Swedish. Matching uses contains and runs top to
     * bottom, so the first listed code found in the value wins. Null, "en" or any unlisted value
     * selects English at 0.
     */
    private void loadLanguage()
    {
        try {
            String language = GBoxPreferences.getStringPref("language", BoxSettingsActivity.this);
            if (language != null) {
                if (language.contains("el")) {
                    spinnerLanguage.setSelection(1,true);
                } else if (language.contains("nl")) {
                    spinnerLanguage.setSelection(2,true);
                } else if (language.contains("it")) {
                    spinnerLanguage.setSelection(3,true);
                } else if(language.contains("sv")){
                    spinnerLanguage.setSelection(4,true);
                }
                else if(language.contains("ga")){
                    spinnerLanguage.setSelection(5,true);
                }
                else if(language.contains("no")){
                    spinnerLanguage.setSelection(6,true);
                }
                else if(language.contains("pl")){
                    spinnerLanguage.setSelection(7,true);
                }
                else if(language.contains("bg")){
                    spinnerLanguage.setSelection(8,true);
                }
                else if(language.contains("de")){
                    spinnerLanguage.setSelection(9,true);
                }
                else if(language.contains("da")){
                    spinnerLanguage.setSelection(10,true);
                }
                else {
                    spinnerLanguage.setSelection(0,true);
                }
            }
            else
            {
                spinnerLanguage.setSelection(0,true);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Fills the spinner with eleven language names. Positions 0 to 10 must stay in the same order
     * as the codes in loadLanguage and in the listener below, because the three are matched only
     * by index.
     */
    private void setupSpinner() {
        try {
            String[] language =
                    {
                            getString(R.string.English),
                            getString(R.string.Greek),
                            getString(R.string.Dutch),
                            getString(R.string.Italian),
                            getString(R.string.Swedish),
                            getString(R.string.Irish),
                            getString(R.string.Norwegian),
                            getString(R.string.Polish),
                            getString(R.string.Bulgarian),
                            getString(R.string.German),
                            getString(R.string.Danish)
                    };
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, language);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLanguage.setAdapter(adapter);
            spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // The first callback, when the spinner first reports its selection, only
                    // clears the flag, so opening the screen neither saves a language nor restarts
                    // the app.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                    } else {
                        // Maps position to code; for example, position 9 saves "de", and position
                        // 0 or any other value falls through to "en".
                        if (position == 1) {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "el");
                        } else if (position == 2) {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "nl");
                        } else if (position == 3) {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "it");
                        } else if (position == 4) {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "sv");
                        } else if (position == 5) {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "ga");
                        } else if (position == 6) {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "no");
                        } else if (position == 7) {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "pl");
                        }
                        else if(position == 8){
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "bg");
                        }
                        else if(position == 9){
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "de");
                        }
                        else if(position == 10){
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "da");
                        }
                        else {
                            GBoxPreferences.setStringPref("language", BoxSettingsActivity.this, "en");
                        }
                        // Applies the saved code at once, which restarts the app.
                        setLocale();

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Reads back the code just saved, for example "de", builds a Locale from it and writes it into
     * the resource configuration. It uses setLocale on API 17 and later and the older locale field
     * below that. It then restarts at BeginActivity in a new, cleared task and ends the process.
     */
    private void setLocale() {
        try {

            mLanguage = GBoxPreferences.getStringPref("language",
                    BoxSettingsActivity.this);
            Locale locale = new Locale(mLanguage);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            resources.updateConfiguration(configuration, displayMetrics);
            Intent refresh = new Intent(this, BeginActivity.class);
            refresh.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            refresh.putExtra("isNeedToCallLookup", false);
            // Each flag is written both as a preference and as an intent extra.
            GBoxPreferences.setBooleanPref("isNeedToCloseSeeAll",BoxSettingsActivity.this,isRedirectFromSeeAll);
            refresh.putExtra("isNeedToCloseSeeAll", isRedirectFromSeeAll);
            GBoxPreferences.setBooleanPref("isNeedToCloseMain",BoxSettingsActivity.this,isNeedToCloseMain);
            refresh.putExtra("isNeedToCloseMain", isNeedToCloseMain);

            startActivity(refresh);
            // Ends the whole process once the restart intent is sent, so BeginActivity comes up in
            // a new process.
            Runtime.getRuntime().exit(0);
            startActivity(refresh);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches HTML for either the unsubscribe help or the account details and shows it in a
     * dialog. Each tap creates a new instance, since an AsyncTask can run only once.
     */
    public class CallShowDetails extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        boolean isHowToUnSub;

        /**
         * The flag selects which endpoint doInBackground calls.
         */
        CallShowDetails(boolean isHowToUnSub){
            this.isHowToUnSub = isHowToUnSub;
        }

        @Override
        protected void onPreExecute()
        {
            // A wait dialog that can't be cancelled, shown on the UI thread until onPostExecute
            // closes it.
            pd = new ProgressDialog(BoxSettingsActivity.this);
            pd.setMessage(BoxSettingsActivity.this.getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            String url ="";
            try {
                if(isHowToUnSub)
                    url = "https://cdn.example/API/InAppWAP/Uns/?";
                else
                    url = "https://cdn.example/API/InAppWAP/MAD/?";
                // The query carries the billing channel id, MSISDN, saved language code, flow name
                // and package name, joined as they are.
                url = url+ "bcid=" + BoxUtility.getBillingChannelId(BoxSettingsActivity.this)
                        + "&MSISDN=" + BoxUtility.getSubscribePhoneNumber(BoxSettingsActivity.this)
                        + "&langCode=" + GBoxPreferences.getStringPref("language",BoxSettingsActivity.this)
                        + "&flowName=" + BoxUtility.getFlowName(BoxSettingsActivity.this)
                        + "&packageName=" + BoxUtility.getPackageName(BoxSettingsActivity.this);
            BoxLogs.e(BoxSettingsActivity.tag, "url: "+url);
            }
            catch (Exception ignored){

            }
            // Runs on a background thread. If building the query throws, url has not been
            // reassigned, so the bare endpoint is sent without parameters.
            return HttpPostClient.SendHTTPUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                BoxLogs.e(BoxSettingsActivity.tag, "show details result: "+result);

                // The wait dialog closes whatever the result; a null result closes it and shows
                // nothing else.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if(result!=null) {
                    openShowDetails(result);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(result);
        }

        /**
         * Shows the returned HTML in a WebView inside a dialog that can't be cancelled, so only
         * the OK button closes it.
         */
        public void openShowDetails(String strdetails) {

            try {
                final Dialog globalDialog = new Dialog(BoxSettingsActivity.this);
                globalDialog.setContentView(R.layout.layout_call_show_details);
                globalDialog.setCancelable(false);

                Button btnOk = globalDialog.findViewById(R.id.buttonOk);
                WebView web = globalDialog.findViewById(R.id.show_webview_details);
                web.getSettings().setJavaScriptEnabled(true);
                web.loadDataWithBaseURL("", strdetails, "text/html", "utf-8", "");
                globalDialog.show();

                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        globalDialog.dismiss();
                    }
                });

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
