/*
 * Shows the home screen of game categories as action-bar tabs, where each tab fills four grid
 * sections: top rated, new, all and top played. Startup needs the static category list.
 * initGlobals merges every category's games into a home list with no repeated package ids, then
 * adds a home tab followed by one tab per category. Selecting a tab sorts that tab's list three
 * ways, stores each ordering in TinyDB, reads it back, caps it and hands it to the section
 * adapters. onResume may start a background Login with saved credentials, and the menu and upgrade
 * dialog route to favorites, sign-in, settings or premium screens by account state.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.extrafiles.all_objects.GamesCategoryNew;
import com.jalrarix.gbox3d.extrafiles.all_objects.TinyDB;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbmain.main_utility.JSONParser;
import com.jalrarix.gbox3d.gbuifiles.all_adapters.AdapterSeeAllGames;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Acts as the listener for every tab it creates, so onTabSelected and onTabReselected see each tab
 * change. Position 0 means the home tab and position p means category p - 1.
 */
public class MainActivityLatest extends AppCompatActivity implements
        ActionBar.TabListener, Serializable {

    private ActionBar mActionBar;

    /**
     * Categories shown as tabs, where category i backs tab i + 1. Being static, the field outlives
     * this instance, and onCreate treats null as the sign that the data has to be loaded again.
     */
    public static ArrayList<GamesCategoryNew> lc_AllGames;
    /**
     * Application context, assigned in onCreate and then used by Glide and by the see-all click
     * listeners to build their intents.
     */
    private static Context context;


    private Menu mMenu ;

    private TextView txtNew, txtAllGames, txtTP, txttr;

    private TextView txtSeeAllAll, txtSeeAllTR, txtSeeAllNew, txtSeeAllTP;


    private LinearLayout linearTR, linearNew, linearAll, linearTP;

    private static final String tag = "MainActivityLatest";
    private GridView gridTR, gridNew, gridAll, gridTP;
    private ScrollView mScrollView;

    /**
     * The four section lists. After each tab selection they hold the orderings read back from
     * TinyDB, cut to at most KEY_MAXITEMS games.
     */
    private ArrayList<Game> gamesTR = null;
    private ArrayList<Game> gamesNew = null;
    private ArrayList<Game> gamesAll = null;
    private ArrayList<Game> gamesTP = null;
    private AdapterSeeAllGames adapterTP;


    private AdapterSeeAllGames adapterTR, adapterNew, adapterAll;

    /**
     * Back presses since the last exit; a value of 1 means the next press leaves the app.
     */
    private int count = 0;

    /**
     * Union of all categories' games with no package id repeated, built by fill_homearray and
     * shown on the home tab.
     */
    private ArrayList<Game> lc_gameshome = null;
    /**
     * True except while the saved-credential Login task is running. The settings and favorites
     * menu items only act while it is true.
     */
    boolean isApiCall = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the categories live in memory only: without them (a restored process) the splash loads them again
        if (lc_AllGames == null) {
            startActivity(new Intent(this, BeginActivity.class));
            finish();
            return;
        }
        BoxUtility.setLanguage(MainActivityLatest.this);
        setContentView(R.layout.box_main_activity);
        // Assigned before initGlobals because the Glide calls made while building the tabs use it.
        context = getApplicationContext();
        initGlobals();
    }

    @Override
    public void onBackPressed() {
        BoxUtility.setLanguage(MainActivityLatest.this);
        if (count == 1) {
            count = 0;
            moveTaskToBack(true);
            this.finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.back_again_to_quite), Toast.LENGTH_SHORT).show();
            count++;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds the section views and labels, then builds the tabs and the see-all listeners.
     * fill_homearray must run before the home tab is added, because adding the first tab selects
     * it, and onTabSelected then reads lc_gameshome.
     */
    private void initGlobals() {
        linearTR = findViewById(R.id.linear_grid_tr);
        linearNew = findViewById(R.id.linear_grid_new);
        linearAll = findViewById(R.id.linear_grid_all);
        linearTP = findViewById(R.id.linear_grid_tp);


        txtSeeAllTR = findViewById(R.id.text_see_all_tr);
        txtSeeAllTR.setText(R.string.seeAllTxt);
        mScrollView = findViewById(R.id.scrollview);

        txtSeeAllAll = findViewById(R.id.text_see_all_all);
        txtSeeAllAll.setText(R.string.seeAllTxt);

        txtAllGames = findViewById(R.id.text_all);
        txtAllGames.setText(R.string.AllGames);

        txttr = findViewById(R.id.text_tr);
        txttr.setText(R.string.topRatedTitle);

        txtSeeAllNew = findViewById(R.id.text_see_all_new);
        txtSeeAllNew.setText(R.string.seeAllTxt);


        txtNew = findViewById(R.id.text_new);
        txtNew.setText(R.string.newTitle);

        txtSeeAllTP = findViewById(R.id.text_see_all_tp);
        txtSeeAllTP.setText(R.string.seeAllTxt);


        txtTP = findViewById(R.id.text_tp);
        txtTP.setText(R.string.topPlayedTitle);

        // Both values are only written to the log.
        final String check = String.valueOf(BoxUtility.getPremimSDK(MainActivityLatest.this));
        final String phone = BoxUtility.getPhoneNumber(MainActivityLatest.this);
        BoxLogs.e("Check", check);
        BoxLogs.e("Phone", phone);

        try {
            fill_homearray();


            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);

            // The title is wrapped in an HTML font tag and parsed by Html.fromHtml so the app name
            // is drawn in white.
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + "</font>"));

            // Tab navigation mode makes the action bar show the tabs added below and report
            // changes to this activity's TabListener methods.
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // The home tab is added first so that its position is 0; category tabs follow from
            // position 1.
            ActionBar.Tab home = mActionBar.newTab();

            home.setTabListener(this);

            LayoutInflater blayoutInflate = LayoutInflater.from(
                    MainActivityLatest.this);

            View bcustomView = blayoutInflate.inflate(
                    R.layout.app_tabs_layout, null);


            TextView txthome = bcustomView.findViewById(R.id.text_tab);
            txthome.setText(getString(R.string.textTabTitle1));

            ImageView image = bcustomView.findViewById(R.id.image_tab);
            image.setImageResource(R.drawable.ic_home_active);
            home.setCustomView(bcustomView);

            // As the first tab added, it becomes the selected one. That runs onTabSelected with
            // position 0, which assigns the grid fields the category branches later rely on.
            mActionBar.addTab(home);

            // One tab per category, in list order, which keeps tab position p matched to
            // lc_AllGames.get(p - 1).
            for (int i = 0; i < lc_AllGames.size(); i++) {
                ActionBar.Tab tab = mActionBar.newTab();

                tab.setTabListener(this);

                LayoutInflater blayoutInflate1 = LayoutInflater.from(
                        MainActivityLatest.this);
                // The label is the name up to its first space, then up to its first '&', in upper
                // case. For example "Puzzle&Logic Games" becomes "Puzzle&Logic", then "Puzzle",
                // shown as PUZZLE, while "Racing" stays "Racing" and shows as RACING.
                String categoryName = "";
                if (lc_AllGames.get(i).getName().contains(" ")) {
                    categoryName = lc_AllGames.get(i).getName().split(" ")[0];
                } else {
                    categoryName = lc_AllGames.get(i).getName();
                }

                if (categoryName.contains("&")) {
                    categoryName = categoryName.split("&")[0];
                }
                View bcustomView1 = blayoutInflate1.inflate(
                        R.layout.app_tabs_layout, null);

                TextView txthome1 = bcustomView1.findViewById(R.id.text_tab);
                txthome1.setText(categoryName.toUpperCase());

                ImageView image1 = bcustomView1.findViewById(R.id.image_tab);
                String thumbnail = lc_AllGames.get(i).getThumbnail();

                // An empty thumbnail leaves the layout's default icon. Otherwise Glide loads it
                // into the tab icon at a 20 by 20 target size.
                if (!thumbnail.isEmpty()) {
                    Glide.with(context).load(thumbnail).apply(new RequestOptions().override(20, 20)).into(image1);
                }
                tab.setCustomView(bcustomView1);

                mActionBar.addTab(tab);

            }


                // Each see-all link opens SeeAllGamesActivity with the section title and a page
                // number: 1 for top rated, 2 for new, 3 for top played and 4 for all games.
                txtSeeAllTR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getString(R.string.topRatedTitle);
                        Intent intent = new Intent(context, SeeAllGamesActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("page", 1);
                        startActivity(intent);
                    }
                });
                txtSeeAllNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getString(R.string.newTitle);
                        Intent intent = new Intent(context, SeeAllGamesActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("page", 2);
                        startActivity(intent);

                    }
                });
                txtSeeAllTP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getString(R.string.topPlayedTitle);
                        Intent intent = new Intent(context, SeeAllGamesActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("page", 3);
                        startActivity(intent);

                    }
                });
                txtSeeAllAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getString(R.string.AllGames);
                        Intent intent = new Intent(context, SeeAllGamesActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("page", 4);
                        startActivity(intent);

                    }
                });
        }catch (Throwable e){
        }


    }

    /**
     * Walks the categories in order and keeps the first game seen for each package id, so a game
     * listed in several categories appears once, at its first position. For example, categories
     * [g1(p1), g2(p2)] and [g3(p2), g4(p3)] give [g1, g2, g4]. Ids are looked up in a list, so
     * each check scans every id added so far.
     */
    public void fill_homearray() {
        ArrayList<String> homepackagearray = new ArrayList<>();
        lc_gameshome = new ArrayList<Game>();
        for (int i = 0; i < lc_AllGames.size(); i++) {
            ArrayList<Game> gameContent1 = lc_AllGames.get(i).getGames_content();
            for (int j = 0; j < gameContent1.size(); j++) {
                if (!homepackagearray.contains(gameContent1.get(j).getpackageid())) {
                    homepackagearray.add(gameContent1.get(j).getpackageid());
                    lc_gameshome.add(gameContent1.get(j));
                }
            }

        }
    }

    /**
     * Copies the first n games into a new list, or every game when the list is shorter; n of 0 or
     * less gives an empty list. For example, 25 games with n = 10 give items 0 to 9, and 4 games
     * give all 4.
     */
    public ArrayList<Game> getfirstTen(ArrayList<Game> huge, int n) {
        ArrayList<Game> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (i < huge.size()) {
                result.add(huge.get(i));
            } else {
                break; // the list has fewer than n elements
            }
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BoxLogs.e(tag, "onResume :" + BoxUtility.isUserPremium(MainActivityLatest.this));
        // Rebuilding the menu makes onCreateOptionsMenu check premium status again each time the
        // screen returns.
        MainActivityLatest.this.invalidateOptionsMenu();
        // A wallet subscriber who is not signed out but has no stored phone number is sent to the
        // sign-in/up screen, flagged as free and not an existing user.
        if (BoxUtility.isGoogleWalletSubscribed(MainActivityLatest.this) && !BoxUtility.isUserSignedOut(MainActivityLatest.this) && BoxUtility.getPhoneNumber(MainActivityLatest.this).isEmpty()) {
            Intent intnt = new Intent(MainActivityLatest.this, BoxSignInUpActivity.class);
            intnt.putExtra("isFree", true);
            intnt.putExtra("isAlreadyUser", false);
            intnt.putExtra("tab_type", "1");
            intnt.putExtra("disableSignUp", false);
            startActivity(intnt);
        } else {
            // Otherwise, an unlocked user who is signed out but still has a stored phone number
            // and password is logged back in in the background.
            if (BoxUtility.getPremimSDK(MainActivityLatest.this) && BoxUtility.getPhoneNumber(MainActivityLatest.this) != null && !BoxUtility.getPhoneNumber(MainActivityLatest.this).isEmpty() && BoxUtility.getPassword(MainActivityLatest.this) != null && !BoxUtility.getPassword(MainActivityLatest.this).isEmpty() && BoxUtility.isUserSignedOut(MainActivityLatest.this)) {
                // Cleared before the task starts so settings and favorites ignore taps until
                // onPostExecute sets it back.
                isApiCall = false;
                // doInBackground reads the arguments by position: phone number, password,
                // language, then a type string.
                new Login().execute(BoxUtility.getPhoneNumber(MainActivityLatest.this), BoxUtility.getPassword(MainActivityLatest.this), GBoxPreferences.getStringPref("language", MainActivityLatest.this), "signup");

            }
        }
    }

    /**
     * Signs in in the background. doInBackground builds the request URL and fetches JSON off the
     * main thread, and onPostExecute applies the reply on the main thread. The fields carry the
     * phone number and password from the first step to the second.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        String phoneNumb = "";
        String passcode = "";
        String lang = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BoxLogs.e(tag, "Login onPreExecute");

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            BoxLogs.e(tag, "Login doInBackground");
            passcode = args[1];
            lang = args[2];
            // A missing or empty language preference falls back to "en".
            if (lang == null || lang.equals("")) {
                lang = "en";
            }

            // The password is percent-encoded with Uri.encode. The rest of the query reports the
            // account and subscription state read through BoxUtility.
            String url = "https://games-api.example/gamesbox/Apis/Login?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&type=signup&phonenumber=" + args[0] + "&password=" + Uri.encode(args[1]) + "&language=" + lang + "&version=" + GBoxGlobal.version +
                    "&isOrganic=" + BoxUtility.isOrganic(MainActivityLatest.this)
                    + "&isPremium=" + BoxUtility.isUserPremium(MainActivityLatest.this)
                    + "&isUnlocked=" + BoxUtility.getPremimSDK(MainActivityLatest.this)
                    + "&subPhoneNumber=" + BoxUtility.getSubscribePhoneNumber(MainActivityLatest.this)
                    + "&loginPhoneNumber=" + BoxUtility.getPhoneNumber(MainActivityLatest.this);
            phoneNumb = args[0];
            // getting JSON string from URL
            JSONParser jParser = new JSONParser();
            // Whatever JSONParser returns is passed to onPostExecute, where null causes nothing
            // beyond resetting isApiCall.
            return jParser.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            BoxLogs.e(tag, "Login result: " + json);
            isApiCall = true;
            if (json == null) {

            } else {
                try {
                    if (json.has("error")) {
                        // An error value of 0 means success. The credentials used for the request
                        // become the stored ones, the user is marked as signed in, and a dialog
                        // shows the phone number and password.
                        if (json.getInt("error") == 0) {

                            BoxUtility.savePassword(MainActivityLatest.this, passcode);
                            BoxUtility.savePhoneNumber(MainActivityLatest.this, phoneNumb);
                            GBoxPreferences.setBooleanPref("isBack", MainActivityLatest.this, true);

                            BoxUtility.setUserSignedOur(MainActivityLatest.this, false);
                            if (json.has("userId")) {


                                BoxUtility.setUserSignedOur(MainActivityLatest.this, false);
                            }
                            alertForChangePassword();
                        } else {

                            // On any non-zero error, isBack is cleared when a phone number or
                            // password is still stored, and the server's result text is only
                            // logged.
                            if (BoxUtility.getPhoneNumber(MainActivityLatest.this) != null && !BoxUtility.getPhoneNumber(MainActivityLatest.this).equals("")) {
                                GBoxPreferences.setBooleanPref("isBack", MainActivityLatest.this, false);
                            }
                            if (BoxUtility.getPassword(MainActivityLatest.this) != null && !BoxUtility.getPassword(MainActivityLatest.this).equals("")) {
                                GBoxPreferences.setBooleanPref("isBack", MainActivityLatest.this, false);
                            }
                            BoxLogs.e(tag, "Login error message:  " + json.getString("result"));

                        }
                    }

                } catch (Exception e) {
                    //ignore
                }

            }
            super.onPostExecute(json);
        }
    }


    private void fillGamesList() {
        // Replaces the top-rated grid's adapter with one over gamesTR. Callers only reach this
        // when gamesTR holds at least one game.
        adapterTR = new AdapterSeeAllGames(gamesTR, MainActivityLatest.this,0);
        gridTR.setAdapter(adapterTR);
        if (gamesTR != null && gamesTP.size() > 3) {
            txtSeeAllTR.setVisibility(View.VISIBLE);


        } else {
            txtSeeAllTR.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the new-games adapter and shows the see-all link only when the section has more
     * than three games: 4 games show it and 3 hide it.
     */
    private void fillGamesListNew() {
        adapterNew = new AdapterSeeAllGames(gamesNew, MainActivityLatest.this,0);
        gridNew.setAdapter(adapterNew);
        if (gamesNew != null && gamesNew.size() > 3) {
            txtSeeAllNew.setVisibility(View.VISIBLE);
        } else {
            txtSeeAllNew.setVisibility(View.GONE);
        }
    }

    /**
     * Same as fillGamesListNew for the all-games section. The link shows once gamesAll has at
     * least four games.
     */
    private void fillGamesListAll() {
        adapterAll = new AdapterSeeAllGames(gamesAll, MainActivityLatest.this,0);
        gridAll.setAdapter(adapterAll);
        if (gamesAll != null && gamesAll.size() > 3) {
            txtSeeAllAll.setVisibility(View.VISIBLE);

        } else {
            txtSeeAllAll.setVisibility(View.GONE);
        }
    }


    /**
     * Same pattern for top played. With the list capped at KEY_MAXITEMS, the link appears when the
     * capped list still has more than three games.
     */
    private void fillGamesListTP() {
        adapterTP = new AdapterSeeAllGames(gamesTP, MainActivityLatest.this,0);
        gridTP.setAdapter(adapterTP);
        if (gamesTP != null && gamesTP.size() > 3) {
            txtSeeAllTP.setVisibility(View.VISIBLE);
        } else {
            txtSeeAllTP.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item 0 of the inflated menu is hidden for premium users and shown otherwise. Because
        // onResume invalidates the menu, this check repeats after every return to the screen.
        getMenuInflater().inflate(R.menu.main, menu);
        mMenu = menu;
        BoxLogs.e(tag, "onCreateOptionsMenu :" + BoxUtility.isUserPremium(MainActivityLatest.this));
        if (BoxUtility.isUserPremium(MainActivityLatest.this)) {
            mMenu.getItem(0).setVisible(false);
        } else {
            mMenu.getItem(0).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            if (isApiCall) {

                Intent i = new Intent(MainActivityLatest.this, BoxSettingsActivity.class);
                i.putExtra("isComeFromMainActivity", true);
                startActivity(i);

            }
        } else if (id == R.id.action_favorites) {
            if (isApiCall) {
                BoxUtility.setLanguage(this);
                if (BoxUtility.isUserPremium(MainActivityLatest.this)) {
                    if (BoxUtility.isActiveUser) {
                        if (!BoxUtility.isUserSignedOut(MainActivityLatest.this)) {

                            Intent intent = new Intent(MainActivityLatest.this, FavoritesGameActivity.class);
                            startActivity(intent);

                        } else {
                            if (BoxUtility.isUserSignedOut(MainActivityLatest.this)) {


                                Intent intnt = new Intent(MainActivityLatest.this, BoxSignInUpActivity.class);
                                intnt.putExtra("tab_type", "0");
                                intnt.putExtra("disableSignUp", true);
                                startActivity(intnt);

                            } else {

                                Intent intnt = new Intent(MainActivityLatest.this, BoxSignInUpActivity.class);
                                intnt.putExtra("tab_type", "1");
                                intnt.putExtra("disableSignUp", false);
                                intnt.putExtra("isAlreadyUser", true);
                                startActivity(intnt);


                            }
                        }
                    } else {
                        BoxUtility.alertRecharge(MainActivityLatest.this);
                    }
                } else {

                    openUpgradeDialog(getString(R.string.upgrade_message_view_favorite));

                }

            }
        } else if (id == R.id.action_premium) {
            if (BoxUtility.isDeeplinkUser(this)) {
                // If SFLWActivity cannot be started, the exception becomes a short error toast
                // instead.
                try {
                    Intent intentPremium = new Intent(MainActivityLatest.this, SFLWActivity.class);
                    startActivity(intentPremium);
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                }
            } else {
            Intent intentPremium = new Intent(MainActivityLatest.this, DeluxeActivity.class);
            startActivity(intentPremium);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //this dialog is just for navigation to the upgrade page
    private void openUpgradeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityLatest.this, R.style.MyAlertDialogStyle);
        builder.setMessage(message)
                .setTitle(R.string.upgrade_title);
        // The positive button repeats the premium menu routing: SFLWActivity for deeplink users,
        // DeluxeActivity for everyone else.
        builder.setPositiveButton(R.string.upgrade_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (BoxUtility.isDeeplinkUser(MainActivityLatest.this)) {
                    try {
                        Intent intentPremium = new Intent(MainActivityLatest.this, SFLWActivity.class);
                        startActivity(intentPremium);
                    } catch (Exception e) {
                        Toast.makeText(MainActivityLatest.this, getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                    }
                } else {
                Intent intentPremium = new Intent(MainActivityLatest.this, DeluxeActivity.class);
                startActivity(intentPremium);
                }
            }
        });
        // Cancel only closes the dialog, without opening any screen.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        mScrollView.scrollTo(0, 0);
        // Position 0 is the home tab and uses the merged lc_gameshome list.
        if (tab.getPosition() == 0) {
            BoxLogs.e("Main", "onTabSelected ==0");
            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            gridTP = findViewById(R.id.grid_tp);
            TinyDB tinydb = new TinyDB(MainActivityLatest.this);
            // The sort helpers reorder the list they are given and return that same object, so
            // gamesTR, gamesNew, gamesAll and gamesTP all refer to lc_gameshome until the
            // read-backs below. Each ordering is passed to TinyDB right after its own sort and
            // before the next sort reorders the list.
            gamesTR = sortbyTRdesc(lc_gameshome);
            tinydb.putListObject("toprate", gamesTR);
            gamesNew = sortbyNdesc(lc_gameshome);
            tinydb.putListObject("topnew", gamesNew);
            gamesAll = lc_gameshome;
            tinydb.putListObject("allgame", (lc_gameshome));
            gamesTP = sortbyTPdesc(lc_gameshome);
            tinydb.putListObject("topplayed", gamesTP);

            // Each ordering is read back from TinyDB and cut to KEY_MAXITEMS games when it is
            // longer. The read happens once for the size test and again for the result.
            if (tinydb.getListObject("toprate", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityLatest.class);
            }
            if (tinydb.getListObject("topnew", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityLatest.class);
            }


            if (tinydb.getListObject("allgame", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityLatest.class);
            }

            if (tinydb.getListObject("topplayed", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityLatest.class);
            }


            // Each grid is laid out as a single row, with one column per game.
            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            gridTP.setNumColumns(gamesTP.size());

            // A column is one third of the screen width, and each container is widened to hold
            // every column. For example, a 1080-pixel screen gives 360-pixel columns, and 10 games
            // make the container 3600 pixels wide.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int width = widthPixels / 3;

            linearTR.getLayoutParams().width = gamesTR.size() * width;
            linearNew.getLayoutParams().width = gamesNew.size() * width;
            linearAll.getLayoutParams().width = gamesAll.size() * width;
            linearTP.getLayoutParams().width = gamesTP.size() * width;

            gridTR.setColumnWidth(width);
            gridNew.setColumnWidth(width);
            gridAll.setColumnWidth(width);
            gridTP.setColumnWidth(width);

            // Only sections with at least one game get a new adapter and an updated see-all link.
            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }
            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }

        } else {

            BoxLogs.e("Main", "onTabSelected else");
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int width = widthPixels / 3;

            // These grid fields are used before they are looked up again below, so this branch
            // relies on their having been set when the home tab was first selected.
            gridTR.setColumnWidth(width);
            gridNew.setColumnWidth(width);
            gridAll.setColumnWidth(width);
            gridTP.setColumnWidth(width);
            // Category tabs start at position 1, so position p reads category p - 1.
            ArrayList<Game> lc_gamestabs = lc_AllGames.get(tab.getPosition() - 1).getGames_content();
            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            gridTP = findViewById(R.id.grid_tp);
            TinyDB tinydb = new TinyDB(MainActivityLatest.this);
            // The category's own game list is sorted in place, in the same order of sorts and
            // stores as on the home tab.
            gamesTR = sortbyTRdesc(lc_gamestabs);
            tinydb.putListObject("toprate", gamesTR);
            gamesNew = sortbyNdesc(lc_gamestabs);
            tinydb.putListObject("topnew", gamesNew);
            gamesAll = lc_gamestabs;
            tinydb.putListObject("allgame", lc_gamestabs);
            gamesTP = sortbyTPdesc(lc_gamestabs);
            tinydb.putListObject("topplayed", gamesTP);

            if (tinydb.getListObject("toprate", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityLatest.class);
            }

            if (tinydb.getListObject("topnew", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityLatest.class);
            }


            if (tinydb.getListObject("allgame", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityLatest.class);
            }

            if (tinydb.getListObject("topplayed", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityLatest.class);
            }

            // Sizing is the same as in the home branch: game count times one third of the screen
            // width.
            linearTR.getLayoutParams().width = gamesTR.size() * width;
            linearNew.getLayoutParams().width = gamesNew.size() * width;
            linearAll.getLayoutParams().width = gamesAll.size() * width;
            linearTP.getLayoutParams().width = gamesTP.size() * width;
            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            gridTP.setNumColumns(gamesTP.size());


            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }
            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (tab.getPosition() == 0) {
            // Only three grids are looked up here; gridTP keeps the view found during an earlier
            // selection.
            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int width = widthPixels / 3;

            gridTR.setColumnWidth(width);
            gridNew.setColumnWidth(width);
            gridAll.setColumnWidth(width);
            gridTP.setColumnWidth(width);
            TinyDB tinydb = new TinyDB(MainActivityLatest.this);
            gamesTR = sortbyTRdesc(lc_gameshome);
            tinydb.putListObject("toprate", gamesTR);
            gamesNew = sortbyNdesc(lc_gameshome);
            tinydb.putListObject("topnew", gamesNew);
            gamesAll = lc_gameshome;
            tinydb.putListObject("allgame", (lc_gameshome));
            gamesTP = sortbyTPdesc(lc_gameshome);
            tinydb.putListObject("topplayed", gamesTP);

            if (tinydb.getListObject("toprate", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityLatest.class);
            }
            if (tinydb.getListObject("topnew", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityLatest.class);
            }


            if (tinydb.getListObject("allgame", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityLatest.class);
            }

            if (tinydb.getListObject("topplayed", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityLatest.class);
            }

            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            linearTR.getLayoutParams().width = gamesTR.size() * width;
            linearNew.getLayoutParams().width = gamesNew.size() * width;
            linearAll.getLayoutParams().width = gamesAll.size() * width;
            linearTP.getLayoutParams().width = gamesTP.size() * width;

            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }
            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }

        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int width = widthPixels / 3;

            gridTR.setColumnWidth(width);
            gridNew.setColumnWidth(width);
            gridAll.setColumnWidth(width);
            gridTP.setColumnWidth(width);
            // The category list is read by position minus one, matching the order in which
            // initGlobals added the tabs.
            ArrayList<Game> lc_gamestabs = lc_AllGames.get(tab.getPosition() - 1).getGames_content();
            gridTR = findViewById(R.id.grid);
            gridNew = findViewById(R.id.grid_new);
            gridAll = findViewById(R.id.grid_all);
            gridTP = findViewById(R.id.grid_tp);
            TinyDB tinydb = new TinyDB(MainActivityLatest.this);
            // Sorting again reorders the category's list in place before each ordering is stored.
            gamesTR = sortbyTRdesc(lc_gamestabs);
            tinydb.putListObject("toprate", gamesTR);
            gamesNew = sortbyNdesc(lc_gamestabs);
            tinydb.putListObject("topnew", gamesNew);
            gamesAll = lc_gamestabs;
            tinydb.putListObject("allgame", lc_gamestabs);
            gamesTP = sortbyTPdesc(lc_gamestabs);
            tinydb.putListObject("topplayed", gamesTP);


            if (tinydb.getListObject("toprate", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTR = getfirstTen(tinydb.getListObject("toprate", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTR = tinydb.getListObject("toprate", MainActivityLatest.class);
            }

            if (tinydb.getListObject("topnew", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesNew = getfirstTen(tinydb.getListObject("topnew", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesNew = tinydb.getListObject("topnew", MainActivityLatest.class);
            }


            if (tinydb.getListObject("allgame", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesAll = getfirstTen(tinydb.getListObject("allgame", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesAll = tinydb.getListObject("allgame", MainActivityLatest.class);
            }

            if (tinydb.getListObject("topplayed", MainActivityLatest.class).size() > GBoxGlobal.KEY_MAXITEMS) {
                gamesTP = getfirstTen(tinydb.getListObject("topplayed", MainActivityLatest.class), GBoxGlobal.KEY_MAXITEMS);
            } else {
                gamesTP = tinydb.getListObject("topplayed", MainActivityLatest.class);
            }

            linearTR.getLayoutParams().width = gamesTR.size() * width;
            linearNew.getLayoutParams().width = gamesNew.size() * width;
            linearAll.getLayoutParams().width = gamesAll.size() * width;
            linearTP.getLayoutParams().width = gamesTP.size() * width;
            gridTR.setNumColumns(gamesTR.size());
            gridNew.setNumColumns(gamesNew.size());
            gridAll.setNumColumns(gamesAll.size());
            gridTP.setNumColumns(gamesTP.size());
            if (gamesTR != null && gamesTR.size() > 0) {
                fillGamesList();
            }
            if (gamesNew != null && gamesNew.size() > 0) {
                fillGamesListNew();
            }
            if (gamesAll != null && gamesAll.size() > 0) {
                fillGamesListAll();
            }
            if (gamesTP != null && gamesTP.size() > 0) {
                fillGamesListTP();
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }


    /**
     * Sorts the given list in place by rating text, highest first, and returns that same list. A
     * null or empty input gives a new empty list instead.
     */
    public ArrayList<Game> sortbyTRdesc(ArrayList<Game> Rsortlist) {
        ArrayList<Game> Rlist = new ArrayList<Game>();

        if (Rsortlist != null && Rsortlist.size() > 0) {
            Collections.sort(Rsortlist, new sortbyTRdescclass());
            Rlist = Rsortlist;
        }
        BoxLogs.e(tag, String.valueOf(Rlist));
        return Rlist;
    }

    /**
     * Sorts the given list in place by play count, highest first, and returns that same list; a
     * null or empty input gives a new empty list.
     */
    public ArrayList<Game> sortbyTPdesc(ArrayList<Game> RsortTPlist) {
        ArrayList<Game> TPlist = new ArrayList<Game>();

        if (RsortTPlist != null && RsortTPlist.size() > 0) {
            BoxLogs.e("before sorting by Top played", String.valueOf(RsortTPlist));
            Collections.sort(RsortTPlist, new sortbyTPdescclass());
            TPlist = RsortTPlist;
        }
        BoxLogs.e("after sorting by Top played", String.valueOf(TPlist));
        return TPlist;
    }

    /**
     * Orders the given list in place by numeric id, largest first, and returns it; null or empty
     * input gives a new empty list. A non-numeric id makes the comparator throw
     * NumberFormatException, which is caught and logged here.
     */
    public ArrayList<Game> sortbyNdesc(ArrayList<Game> RsortNlist) {
        ArrayList<Game> Nlist = new ArrayList<Game>();

        try {
            if (RsortNlist != null && RsortNlist.size() > 0) {
                BoxLogs.e("before sorting by New", String.valueOf(RsortNlist));
                // a failed sort still returns the given list
                Nlist = RsortNlist;
                Collections.sort(RsortNlist, new SortByNCaseclass());
            }
            BoxLogs.e("after sorting by New", String.valueOf(Nlist));
        } catch (Exception e) {
            BoxLogs.e(tag, String.valueOf(e));
        }
        return Nlist;
    }


    /**
     * Compares rating strings without regard to case, with the arguments reversed so that higher
     * text sorts first. With "3.8" as o1 and "4.5" as o2 the result is positive, so "4.5" goes
     * ahead.
     */
    public class sortbyTRdescclass implements Comparator<Game> {

        @Override
        public int compare(Game o1, Game o2) {
            String c1 = o1.getAvrate();
            String c2 = o2.getAvrate();
            return c2.compareToIgnoreCase(c1);
        }
    }

    /**
     * Subtracts the play counts in reverse. Counts of 45 for o1 and 120 for o2 give 120 - 45 = 75,
     * which is positive, so the game with 120 plays comes first.
     */
    public class sortbyTPdescclass implements Comparator<Game> {

        @Override
        public int compare(Game o1, Game o2) {
            Integer c1 = o1.getPlayCount();
            Integer c2 = o2.getPlayCount();
            return c2 - c1;
        }
    }

    /**
     * Parses each id as an int and puts larger ids first. Ids "57" and "102" give 102 - 57 = 45,
     * so the game with id 102 leads.
     */
    public class SortByNCaseclass implements Comparator<Game> {
        @Override
        public int compare(Game o1, Game o2) {
            Integer c1 = Integer.parseInt(o1.getId());
            Integer c2 = Integer.parseInt(o2.getId());
            return c2 - c1;
        }
    }

    /**
     * Builds an HTML message, with <br> line breaks, that holds the stored phone number and
     * password, then shows it in a platform AlertDialog. Change password opens
     * UpdatePasswordActivity, and done only closes the dialog.
     */
    private void alertForChangePassword() {
        String message = getString(R.string.account_created_successfuly) + "<br>"
                + getString(R.string.username) + BoxUtility.getPhoneNumber(MainActivityLatest.this)
                + "<br>" + getString(R.string.u_password) + BoxUtility.getPassword(MainActivityLatest.this)
                + "<br>" + getString(R.string.reset_password_from_setting);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivityLatest.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(Html.fromHtml(message));

        // Not cancelable, so the dialog stays until the user picks one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                Intent intent = new Intent(MainActivityLatest.this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        android.app.AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }



    public static void updateUi() {
        
        
    }
}
