/*
 * Shows a grid of up to 50 games, picked by the "page" intent extra and read from a TinyDB list,
 * under an action bar titled from the "Title" extra. onCreate checks a shared preference close
 * flag, sets the language and layout, then calls initGlobals. initGlobals builds the action bar,
 * loads the list, wires the upgrade button and attaches AdapterSeeAllGames when the list is
 * non-empty. onResume and onCreateOptionsMenu both use BoxUtility.isUserPremium to hide the
 * upgrade banner and the first menu item. The upgrade button, the upgrade dialog and the premium
 * menu item send deeplink users to SFLWActivity and everyone else to DeluxeActivity.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.extrafiles.all_objects.TinyDB;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbuifiles.all_adapters.AdapterSeeAllGames;

import java.util.ArrayList;

public class SeeAllGamesActivity extends AppCompatActivity {

    private ActionBar mActionBar;
    private Menu mMenu;
    private GridView grid;

    /**
     * Set only when the intent carries "Title"; if it doesn't, the field is still null when
     * initGlobals builds the action bar title from it.
     */
    private String title;
    private AdapterSeeAllGames adapter;

    /**
     * Stays null until initGlobals fills it. While it is null or empty, no adapter is attached to
     * the grid.
     */
    private ArrayList<Game> games = null;

    private Button mButtonUpgrade;
    /**
     * Banner that holds the upgrade button. onResume sets its visibility on every resume.
     */
    private RelativeLayout relativePremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close this screen if the close flag was set, and reset the flag either way
        if (GBoxPreferences.getBooleanPref("isNeedToCloseSeeAll", this)) {
            GBoxPreferences.setBooleanPref("isNeedToCloseSeeAll", this, false);
            // finish() does not return from onCreate, so the language, the layout and initGlobals
            // below still run before the activity closes.
            finish();
        } else {
            GBoxPreferences.setBooleanPref("isNeedToCloseSeeAll", this, false);
        }
        BoxUtility.setLanguage(this);
        setContentView(R.layout.box_activity_see_all);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("Title")) {
            title = intent.getStringExtra("Title");
        }
        // Must come after setContentView and after title is read, because initGlobals looks up
        // views in the layout and puts title into the action bar.
        initGlobals();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Show the upgrade banner only to non-premium users
     */
    @Override
    protected void onResume() {
        // Checked on each resume, so the banner reflects a premium status that changed on an
        // upgrade screen opened from here.
        if (BoxUtility.isUserPremium(this)) {
            relativePremium.setVisibility(View.GONE);
        } else {
            relativePremium.setVisibility(View.VISIBLE);
        }

        // Clear any existing Menu (this will call onPrepareOptionsMenu())
        invalidateOptionsMenu();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initGlobals() {
        // Any Throwable from here on is caught and dropped, which ends setup at the failing step.
        // For example, a null action bar stops the code before the button listener is set and
        // before the adapter is attached.
        try {
            // Set action bar
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_appbar_back);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);

            // Buttons
            mButtonUpgrade = findViewById(R.id.button_upgrade);

            // Views
            relativePremium = findViewById(R.id.relative_premium);

            grid = findViewById(R.id.grid);
            // Page 1 reads the "toprate" list, 2 reads "topnew" and 3 reads "topplayed". Any other
            // value, or a missing extra (read as 0), reads "allgame". Each list is cut to its
            // first 50 entries.
            TinyDB tinyDB = new TinyDB(this);
            if (getIntent() != null) {
                if (getIntent().getIntExtra("page", 0) == 1) {

                    games = getfirstFifty(tinyDB.getListObject("toprate", MainActivityLatest.class), 50);

                } else if (getIntent().getIntExtra("page", 0) == 2) {
                    games = getfirstFifty(tinyDB.getListObject("topnew", MainActivityLatest.class), 50);
                } else if (getIntent().getIntExtra("page", 0) == 3) {
                    games = getfirstFifty(tinyDB.getListObject("topplayed", MainActivityLatest.class), 50);
                } else {
                    games = getfirstFifty(tinyDB.getListObject("allgame", MainActivityLatest.class), 50);
                }
            }

            // Open the upgrade screen
            mButtonUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BoxUtility.isDeeplinkUser(SeeAllGamesActivity.this)) {
                        try {
                            Intent deluxe = new Intent(SeeAllGamesActivity.this, SFLWActivity.class);
                            SeeAllGamesActivity.this.startActivity(deluxe);
                        } catch (Exception e) {
                            Toast.makeText(SeeAllGamesActivity.this, getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent deluxe = new Intent(SeeAllGamesActivity.this, DeluxeActivity.class);
                        SeeAllGamesActivity.this.startActivity(deluxe);
                    }
                }
            });

            // An empty list is treated like a null one: the grid is left without an adapter.
            if (games != null && games.size() > 0) {
                fillGamesList();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns at most the first n entries of all, in order. With n 50, a list of 120 gives
     * 50 items, a list of 30 gives all 30, and n 0 or below gives an empty list. A null all
     * throws, which initGlobals catches, leaving games null.
     */
    public ArrayList<Game> getfirstFifty(ArrayList<Game> all, int n) {
        ArrayList<Game> gamelist = new ArrayList<>();
        // The loop always runs n times, even when the list is shorter. Indices at or past
        // all.size() are skipped rather than read.
        for (int i = 0; i < n; i++) {
            if (i < all.size()) {
                gamelist.add(all.get(i));
            }
        }
        return gamelist;
    }

    /**
     * Initialize adapter
     */
    private void fillGamesList() {
        adapter = new AdapterSeeAllGames(games, this, 1);
        grid.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        mMenu = menu;

        // Hides item 0 of the inflated main menu for premium users. Because onResume calls
        // invalidateOptionsMenu, this runs again and follows status changes.
        if (BoxUtility.isUserPremium(this)) {
            mMenu.getItem(0).setVisible(false);
        } else {
            mMenu.getItem(0).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Click listener on the Menu Items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, the same as pressing back.
        if (item.getItemId() == android.R.id.home)
            finish();
        else if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, BoxSettingsActivity.class);
            // Passes isRedirectFromSeeAll set to true, so the settings screen can tell it was
            // opened from this one.
            intent.putExtra("isRedirectFromSeeAll", true);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_favorites) {
            // Favorites need three checks in turn: premium, then BoxUtility.isActiveUser, then a
            // signed-in user. A premium user who is not active gets BoxUtility.alertRecharge. A
            // non-premium user gets the upgrade dialog with the favorites message.
            if (BoxUtility.isUserPremium(this)) {
                if (BoxUtility.isActiveUser) {
                    // A signed-in user goes straight to FavoritesGameActivity. A signed-out user
                    // gets the sign-in tab with sign-up turned off.
                    if (!BoxUtility.isUserSignedOut(this)) {
                        startActivity(new Intent(this, FavoritesGameActivity.class));
                    } else if (BoxUtility.isUserSignedOut(this)) {
                        // Signed out: open the sign in screen
                        Intent intent = new Intent(this, BoxSignInUpActivity.class);
                        intent.putExtra("tab_type", "0");
                        intent.putExtra("disableSignUp", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, BoxSignInUpActivity.class);
                        intent.putExtra("tab_type", "1");
                        intent.putExtra("disableSignUp", false);
                        intent.putExtra("isAlreadyUser", true);
                        startActivity(intent);
                    }
                } else {
                    BoxUtility.alertRecharge(this);
                }
            } else {
                openUpgradeDialog(getString(R.string.upgrade_message_view_favorite));
            }
        } else if (item.getItemId() == R.id.action_premium) {
            // Same routing as the upgrade button: deeplink users go to SFLWActivity and all others
            // to DeluxeActivity.
            if (BoxUtility.isDeeplinkUser(this)) {
                // Only the SFLWActivity start is wrapped in a try block. If it fails, the user
                // sees a short toast instead of an exception.
                try {
                    Intent deluxe = new Intent(this, SFLWActivity.class);
                    startActivity(deluxe);
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                }
            } else {
                startActivity(new Intent(this, DeluxeActivity.class));
            }
        }

        // Handled items also reach the superclass call, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog with the given message and two buttons, styled with MyAlertDialogStyle. OK
     * sends the user on the same route as the upgrade button, and Cancel only dismisses the
     * dialog.
     */
    private void openUpgradeDialog(String message) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(message)
                .setTitle(R.string.upgrade_title)
                .setPositiveButton(R.string.upgrade_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button

                        if (BoxUtility.isDeeplinkUser(SeeAllGamesActivity.this)) {
                            // As in the button handler, a failure to start SFLWActivity is caught
                            // and shown as a short toast.
                            try {
                                Intent deluxe = new Intent(SeeAllGamesActivity.this, SFLWActivity.class);
                                SeeAllGamesActivity.this.startActivity(deluxe);
                            } catch (Exception e) {
                                Toast.makeText(SeeAllGamesActivity.this, getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Intent deluxe = new Intent(SeeAllGamesActivity.this, DeluxeActivity.class);
                            SeeAllGamesActivity.this.startActivity(deluxe);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
