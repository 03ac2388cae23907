/*
 * Shows one game handed over by the launching Intent and lets the user mark it as a favorite, play
 * it or rate it. initGlobals, called once from onCreate, copies the Game into String fields and
 * checks the favorite flag and the user's own rating against lists stored in TinyDB under "ALLFAV"
 * and "ALLRAT". It then fills the views and attaches the listeners. Each action first checks, in
 * order, that the user is online, premium, active and signed in, then starts one of three
 * AsyncTasks. Each task builds a query URL and fetches it on a background thread. For favorites
 * and ratings, the task then updates the String fields, the shared FavoritesGameActivity.games
 * list and the TinyDB lists on the main thread.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.extrafiles.all_objects.GamesCategoryNew;
import com.jalrarix.gbox3d.extrafiles.all_objects.TinyDB;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbmain.main_utility.JSONParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DetailGameActivity extends AppCompatActivity implements Serializable {
    public static final String tag = "DetailGameActivity";

    private Game object_game;
    private ImageView imageFavorites, imageBack, imageThmbnail, imageCategoryLogo;
    private TextView textDescription, textTitle, textCategory, textRate;
    private Button buttonPlay;
    /**
     * Every field starts non-null, so the later equals and isEmpty checks are safe to call when
     * the Game leaves a getter null. content_rating starts at "0" so that Float.parseFloat in
     * openRateDialog gets a number when neither the Game nor "ALLRAT" supplies one.
     */
    private String id = "", url = "", thumbnail = "", description = "", title = "", category = "", categoryId = "", avrate = "", content_rating = "0", rating = "", thumbnailLarge = "", phoneNumber = "", categoryLogo = "", isfavorite = "", packageid = "";
    /** The premium flag of the game on this screen. */
    private String isPremium = "";
    public RatingBar ratingBar;
    private ActionBar mActionBar;
    public Button buttonCancel, buttonOk;
    private Dialog ratingDialog;
    public RatingBar ratingBarDialog;
    /**
     * Progress dialog shared by AddUserActivityAPI and ExecuteRating: each of their constructors
     * replaces it, and each onPostExecute removes whichever dialog the field holds at that moment.
     */
    private Dialog dialog;
    private String input, md5Hash, transactionId;
    /**
     * Ids of favorite games, read from TinyDB key "ALLFAV". AddUserActivityAPI adds or removes ids
     * here and writes the list back under the same key.
     */
    private ArrayList<String> gamesFavarray;
    /**
     * Entries of the form "id:rating" read from TinyDB key "ALLRAT". ExecuteRating appends to it
     * after the server accepts a rating.
     */
    private ArrayList<String> gamesratarray;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        BoxUtility.setLanguage(DetailGameActivity.this);
        setContentView(R.layout.box_activity_gamedetails);
        initGlobals();
    }

    /**
     * The whole setup runs inside one try with an empty catch. Any exception, such as a missing
     * CONTENT_OBJ extra, stops setup at that step, and every view and listener after it stays
     * unset.
     */
    private void initGlobals() {

        try {
            imageBack = findViewById(R.id.image_back);
            imageFavorites = findViewById(R.id.image_favourite);
            imageThmbnail = findViewById(R.id.image_game_logo);
            textDescription = findViewById(R.id.text_description);
            textTitle = findViewById(R.id.text_title);
            textCategory = findViewById(R.id.text_category);
            imageCategoryLogo = findViewById(R.id.image_category);
            buttonPlay = findViewById(R.id.button_play);
            ratingBar = findViewById(R.id.ratingBar1);
            textRate = findViewById(R.id.text_rate);

            // set up the action bar
            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);
            mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + "</font>"));

            // phoneNumber starts as "" and this method runs once, so the number is fetched here.
            // It is passed on to openRateDialog from the rating bar listener.
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                phoneNumber = BoxUtility.getPhoneNumber(DetailGameActivity.this);
            }

            imageBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailGameActivity.this.finish();
                }
            });

            // object_game is only assigned when the extra is present. Otherwise it stays null, the
            // first getter call below throws, and the outer catch ends setup.
            if (getIntent() != null) {
                if (getIntent().getSerializableExtra("CONTENT_OBJ") != null) {
                    object_game = (Game) getIntent().getSerializableExtra("CONTENT_OBJ");
                }
            }

            // Each value is copied only when the getter returns non-null, so a missing value keeps
            // the field's default of "" (or "0" for content_rating).
            if (object_game.getId() != null) {
                id = object_game.getId();
            }
            if (object_game.getContent() != null) {
                url = object_game.getContent();
            }
            if (object_game.getThumbnailLarge() != null) {
                thumbnail = object_game.getThumbnailLarge();
            }
            if (object_game.getTitle() != null) {
                title = object_game.getTitle();
            }
            if (object_game.getDescription() != null) {
                description = object_game.getDescription();
            }
            if (object_game.getAvrate() != null) {
                avrate = object_game.getAvrate();
            }
            if (object_game.getCategory() != null) {
                category = object_game.getCategory();
            }
            if (object_game.getCategoryId() != null) {
                categoryId = object_game.getCategoryId();
            }
            // The category logo is the icon of the game's category among the categories in memory.
            if (MainActivityLatest.lc_AllGames != null) {
                for (GamesCategoryNew gamesCategory : MainActivityLatest.lc_AllGames) {
                    // The loop does not break, so if several categories share the id, the last
                    // one's thumbnail wins. getThumbnail may give null, which is why categoryLogo
                    // is null-checked before loading.
                    if (categoryId.equals(gamesCategory.getId())) {
                        categoryLogo = gamesCategory.getThumbnail();
                    }
                }
            }
            // thumbnail and thumbnailLarge both come from getThumbnailLarge; only thumbnailLarge
            // is used to load the image.
            if (object_game.getThumbnailLarge() != null) {
                thumbnailLarge = object_game.getThumbnailLarge();
            }
            if (object_game.getIsPremium() != null) {
                isPremium = object_game.getIsPremium();
            }
            if (object_game.getIsFavorite() != null) {
                isfavorite = object_game.getIsFavorite();
            }
            // The Game's own rating is the starting value. A matching "ALLRAT" entry read below
            // replaces it.
            if (object_game.getOwnrate() != null) {
                content_rating = object_game.getOwnrate();
            }
            if (object_game.getpackageid() != null) {
                packageid = object_game.getpackageid();
            }

            TinyDB tinydb = new TinyDB(DetailGameActivity.this);

            // Starts with the "add" icon; the branches below switch it to the "in favorites" icon
            // when the game is found.
            imageFavorites.setBackgroundResource(R.drawable.add_to_favorites);

            gamesFavarray = tinydb.getListString("ALLFAV");

            // When the Game itself says "True", the flag is checked against the shared
            // FavoritesGameActivity list: "false" unless a match sets "True" and ends the loop,
            // so a match anywhere wins, and an empty list leaves it "false".
            if (!isfavorite.equals("") && isfavorite.equals("True")) {
                // Setting i to games.size() ends the loop on the first id match.
                ArrayList<Game> games = FavoritesGameActivity.games;
                isfavorite = "false";
                for (int i = 0; i < games.size(); i++) {
                    if (games.get(i).getId().equals(id)) {
                        isfavorite = "True";
                        imageFavorites.setBackgroundResource(R.drawable.in_favorites);
                        i = games.size();
                    } else {
                        isfavorite = "false";
                    }
                }
            } else {
                // Reached when the Game did not report "True". Membership of the id in the stored
                // "ALLFAV" list then decides the flag and icon.
                if (gamesFavarray.contains(id)) {
                    isfavorite = "True";
                    imageFavorites.setBackgroundResource(R.drawable.in_favorites);
                } else {
                    imageFavorites.setBackgroundResource(R.drawable.add_to_favorites);
                }
            }

            gamesratarray = tinydb.getListString("ALLRAT");
            // Each entry is split on a colon with any surrounding whitespace: "42 : 3.5" gives
            // ["42", "3.5"]. There is no break, so the last matching entry wins, which is the one
            // ExecuteRating appended most recently. An entry with no colon whose text equals the
            // id makes get(1) throw, and the outer catch ends setup.
            for (int k = 0; k < gamesratarray.size(); k++) {
                String idAndRatings = gamesratarray.get(k);
                List<String> idAndRatingsList = new ArrayList<String>(Arrays.asList(idAndRatings.split("\\s*:\\s*")));
                if (idAndRatingsList.get(0).equals(id)) {
                    content_rating = idAndRatingsList.get(1);
                }
            }

            textTitle.setText(title);
            textCategory.setText(category);
            textDescription.setText(description);
            // A game without an average rating shows an empty bar. A non-numeric avrate throws
            // here, and the image loading and listeners below are then never set up.
            if (!avrate.isEmpty()) {
                ratingBar.setRating(Float.parseFloat(avrate));
            }
            // With avrate "3.5" this shows "Rate: 3.5/5"; with an empty avrate it shows "Rate:
            // /5".
            textRate.setText("Rate: " + avrate + "/5");

            if (!thumbnailLarge.isEmpty()) {
                // The large thumbnail is center-cropped and resized to 230 by 150. Transparent is
                // shown while it loads and if it fails.
                Glide.with(DetailGameActivity.this).load(thumbnailLarge).apply(new RequestOptions().centerCrop().placeholder(R.color.transparent).error(R.color.transparent).override(230, 150)).into(imageThmbnail);
            }
            if (categoryLogo != null) {
                if (!categoryLogo.isEmpty()) {
                    Glide.with(DetailGameActivity.this).load(categoryLogo).apply(new RequestOptions().error(R.color.white).override(60, 60)).into(imageCategoryLogo);
                }
            }

            // A game that is currently a favorite sends UNV_TYPE and any other game sends
            // FAV_TYPE. isfavorite and the icon change only in AddUserActivityAPI.onPostExecute,
            // after the server reports success.
            imageFavorites.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (BoxUtility.isOnline(DetailGameActivity.this)) {
                        if (BoxUtility.isUserPremium(DetailGameActivity.this)) {
                            if (BoxUtility.isActiveUser) {
                                if (!BoxUtility.isUserSignedOut(DetailGameActivity.this)) {
                                    if (!isfavorite.equals("") && isfavorite.equals("True")) {
                                        new AddUserActivityAPI().execute(id, String.valueOf(GBoxGlobal.UNV_TYPE), packageid);
                                    } else {
                                        new AddUserActivityAPI().execute(id, String.valueOf(GBoxGlobal.FAV_TYPE), packageid);
                                    }
                                } else {

                                    // Reached when the user is signed out. BoxSignInUpActivity
                                    // opens on tab "0" with sign-up disabled, while the other
                                    // branch opens tab "1" with sign-up enabled and marks the user
                                    // as existing.
                                    if (BoxUtility.isUserSignedOut(DetailGameActivity.this)) {
                                        Intent signinup = new Intent(DetailGameActivity.this, BoxSignInUpActivity.class);
                                        signinup.putExtra("tab_type", "0");
                                        signinup.putExtra("disableSignUp", true);
                                        startActivity(signinup);
                                    } else {
                                        Intent signinup = new Intent(DetailGameActivity.this, BoxSignInUpActivity.class);
                                        signinup.putExtra("tab_type", "1");
                                        signinup.putExtra("disableSignUp", false);
                                        signinup.putExtra("isAlreadyUser", true);
                                        startActivity(signinup);
                                    }
                                }
                            } else {
                                // Premium users who are not active get the recharge alert instead
                                // of the request.
                                BoxUtility.alertRecharge(DetailGameActivity.this);
                            }
                        } else {
                            openUpgradeDialog(getString(R.string.upgrade_message_favorite));
                        }
                    } else {
                        Toast.makeText(DetailGameActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Premium users must be active and signed in to play. Non-premium users skip those
            // checks and can play any game whose isPremium is not "True", ignoring case; premium
            // games show the upgrade dialog instead. Playing records PLAYED_TYPE in the background
            // and opens GamePlayActivity with the content URL at once, without waiting for the
            // reply.
            buttonPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (BoxUtility.isOnline(DetailGameActivity.this)) {
                        if (BoxUtility.isUserPremium(DetailGameActivity.this)) {
                            if (BoxUtility.isActiveUser) {
                                if (!BoxUtility.isUserSignedOut(DetailGameActivity.this)) {
                                    new PlayUserActivityAPI().execute(id, String.valueOf(GBoxGlobal.PLAYED_TYPE), packageid);
                                    Intent intentPlay = new Intent(DetailGameActivity.this, GamePlayActivity.class);
                                    intentPlay.putExtra("CONTENT_URL", url);
                                    startActivity(intentPlay);
                                } else {

                                    if (BoxUtility.isUserSignedOut(DetailGameActivity.this)) {
                                        Intent signinup = new Intent(DetailGameActivity.this, BoxSignInUpActivity.class);
                                        signinup.putExtra("tab_type", "0");
                                        signinup.putExtra("disableSignUp", true);
                                        startActivity(signinup);
                                    } else {
                                        Intent signinup = new Intent(DetailGameActivity.this, BoxSignInUpActivity.class);
                                        signinup.putExtra("tab_type", "1");
                                        signinup.putExtra("disableSignUp", false);
                                        signinup.putExtra("isAlreadyUser", true);
                                        startActivity(signinup);
                                    }
                                }
                            } else {
                                BoxUtility.alertRecharge(DetailGameActivity.this);
                            }
                        } else {
                            if (isPremium.equalsIgnoreCase("True")) {
                                openUpgradeDialog(getString(R.string.upgrade_message_play));
                            } else {
                                new PlayUserActivityAPI().execute(id, String.valueOf(GBoxGlobal.PLAYED_TYPE), packageid);
                                Intent intentPlay = new Intent(DetailGameActivity.this, GamePlayActivity.class);
                                intentPlay.putExtra("CONTENT_URL", url);
                                startActivity(intentPlay);
                            }
                        }
                    } else {
                        Toast.makeText(DetailGameActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Acts only on ACTION_UP, so one tap opens at most one dialog. Returning true for
            // every event consumes the touch, so the bar keeps showing the average rating and
            // never takes the user's value. Unlike the other two listeners, this one does not
            // check that the user is online; the dialog's OK button does.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (BoxUtility.isUserPremium(DetailGameActivity.this)) {
                            if (BoxUtility.isActiveUser) {
                                if (!BoxUtility.isUserSignedOut(DetailGameActivity.this)) {

                                    openRateDialog(avrate, phoneNumber);
                                } else {

                                    if (BoxUtility.isUserSignedOut(DetailGameActivity.this)) {
                                        Intent signinup = new Intent(DetailGameActivity.this, BoxSignInUpActivity.class);
                                        signinup.putExtra("tab_type", "0");
                                        signinup.putExtra("disableSignUp", true);
                                        startActivity(signinup);
                                    } else {
                                        Intent signinup = new Intent(DetailGameActivity.this, BoxSignInUpActivity.class);
                                        signinup.putExtra("tab_type", "1");
                                        signinup.putExtra("disableSignUp", false);
                                        signinup.putExtra("isAlreadyUser", true);
                                        startActivity(signinup);
                                    }
                                }
                            } else {
                                BoxUtility.alertRecharge(DetailGameActivity.this);
                            }
                        } else {
                            openUpgradeDialog(getString(R.string.upgrade_message_rate));
                        }
                    }

                    return true;
                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * rate only appears in the dialog title. The dialog's bar is preset to content_rating, and
     * Float.parseFloat throws if that value is not numeric. The OK button rejects zero stars and
     * stays open when offline. It skips the request when the chosen value equals the stored one as
     * strings: a stored "3.0" with three stars chosen gives "3.0" and no request, but a stored "3"
     * gives "3" versus "3.0" and the rating is sent again.
     */
    private void openRateDialog(String rate, String phonenumber) {
        ratingDialog = new Dialog(DetailGameActivity.this);
        ratingDialog.setContentView(R.layout.dialog_fav_rating);
        ratingDialog.setTitle("Current rating: " + rate + "/5");

        buttonCancel = ratingDialog.findViewById(R.id.buttonCancel);
        buttonOk = ratingDialog.findViewById(R.id.buttonOk);
        ratingBarDialog = ratingDialog.findViewById(R.id.ratingBar1);
        ratingBarDialog.setRating(Float.parseFloat(content_rating));

        ratingDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field before validation, so it holds the last value the user
                // confirmed even when that value was rejected.
                rating = String.valueOf(ratingBarDialog.getRating());
                if (ratingBarDialog.getRating() == 0) {
                    Toast.makeText(DetailGameActivity.this, R.string.please_enter_rating, Toast.LENGTH_LONG).show();
                } else {
                    if (BoxUtility.isOnline(DetailGameActivity.this)) {

                        BoxLogs.e(tag, "myrating :" + content_rating);
                        BoxLogs.e(tag, "rating :" + rating);

                        if (!content_rating.equals(rating)) {
                            // The number is fetched again here rather than taken from the
                            // phonenumber argument.
                            String phoneNumber = BoxUtility.getPhoneNumber(DetailGameActivity.this);
                            new ExecuteRating().execute(id, packageid, rating, phoneNumber);
                            ratingDialog.dismiss();
                        } else {
                            ratingDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(DetailGameActivity.this, getString(R.string.no_internet_connexion), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Takes params (item id, activity type, package id); only the first two go into the URL. The
     * constructor creates the progress dialog in the shared field, and onPreExecute shows it on
     * the main thread before the request starts.
     */
    class AddUserActivityAPI extends AsyncTask<String, Void, String> {
        public AddUserActivityAPI() {
            dialog = BoxUtility.createDialog(DetailGameActivity.this);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser();

            try {

                String phonenumber = BoxUtility.getPhoneNumber(DetailGameActivity.this);

                // The request carries the item id and type from params, the app version, the
                // user's phone numbers, the premium, organic and unlock flags, and the language
                // saved in preferences.
                String addUserActivityUrl = "https://api.example/games/Apis/"
                        + "AddUserActivity?apisource=0&packageid=com.jalrarix.gbox3d"
                        + "&platformId=1&itemid=" + params[0] + "&type="
                        + params[1] + "&ContentType=HTML5&version=" + GBoxGlobal.version
                        + "&phonenumber=" + phonenumber + "&isPremium=" + BoxUtility.isUserPremium(DetailGameActivity.this)
                        + "&language=" + GBoxPreferences.getStringPref("language", DetailGameActivity.this)
                        + "&isOrganic=" + BoxUtility.isOrganic(DetailGameActivity.this)
                        + "&isUnlocked=" + BoxUtility.getPremimSDK(DetailGameActivity.this)
                        + "&subPhoneNumber=" + BoxUtility.getSubscribePhoneNumber(DetailGameActivity.this)
                        + "&loginPhoneNumber=" + BoxUtility.getPhoneNumber(DetailGameActivity.this);
                BoxLogs.e(tag, "addUserActivityUrl: " + addUserActivityUrl);

                // Getting JSON from URL
                return jParser.getStringFromUrl(addUserActivityUrl);

            } catch (Exception e) {
            }
            // Any exception while building or fetching gives null, which onPostExecute reports
            // with the generic error toast.
            return null;
        }

        @Override
        protected void onPostExecute(String addUserActivityResult) {
            try {
                // The dialog is removed before the response is examined, so each path through the
                // try closes it.
                BoxUtility.removeDialog(dialog);
                if (addUserActivityResult != null) {
                    // Success requires a JSON object whose "Error" key equals 0. A missing key,
                    // another value or a null result shows the generic error toast; text that is
                    // not JSON throws and is only logged.
                    JSONObject addUserActivityJsonRoot = new JSONObject(addUserActivityResult);
                    BoxLogs.e(tag, String.valueOf(addUserActivityJsonRoot));
                    if (addUserActivityJsonRoot.has("Error")) {
                        int error = addUserActivityJsonRoot.getInt("Error");
                        if (error == 0) {
                            BoxLogs.e(tag, "addUserActivityUrl result : " + addUserActivityResult);
                            // The shared list is taken, the static is pointed at a fresh empty
                            // list, and the modified list is assigned back in either branch. If
                            // the code between throws, the static is left empty.
                            ArrayList<Game> games = FavoritesGameActivity.games;
                            FavoritesGameActivity.games = new ArrayList<>();
                            // The branch follows the flag as it was when the request was sent, so
                            // a success toggles it: True becomes false and the game is removed,
                            // anything else becomes True and the game is added.
                            if (!isfavorite.equals("") && isfavorite.equals("True")) {
                                isfavorite = "false";

                                // Only the first entry with this id is removed; setting i to
                                // games.size() ends the loop.
                                for (int i = 0; i < games.size(); i++) {
                                    if (games.get(i).getId().equals(id)) {
                                        games.remove(i);
                                        i = games.size();
                                    }
                                }
                                FavoritesGameActivity.games = games;
                                imageFavorites.setBackgroundResource(R.drawable.add_to_favorites);
                                TinyDB tinydb = new TinyDB(DetailGameActivity.this);
                                // On removal "ALLFAV" is rewritten even when the id was absent; on
                                // adding it is rewritten only when the id is new, so ids stay
                                // unique.
                                if (gamesFavarray.size() > 0) {
                                    if (gamesFavarray.contains(id)) {
                                        gamesFavarray.remove(id);
                                    }
                                }
                                tinydb.putListString("ALLFAV", gamesFavarray);
                                // Toasts are skipped once the activity is finishing, since the
                                // reply can arrive after the user has left.
                                if (!isFinishing()) {
                                    Toast.makeText(DetailGameActivity.this, R.string.successfully_removed, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                isfavorite = "True";
                                imageFavorites.setBackgroundResource(R.drawable.in_favorites);
                                games.add(object_game);
                                FavoritesGameActivity.games = games;
                                TinyDB tinydb = new TinyDB(DetailGameActivity.this);
                                if (!gamesFavarray.contains(id)) {
                                    gamesFavarray.add(id);
                                    tinydb.putListString("ALLFAV", gamesFavarray);
                                }
                                if (!isFinishing()) {
                                    Toast.makeText(DetailGameActivity.this, R.string.successfully_added, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (!isFinishing()) {
                                Toast.makeText(DetailGameActivity.this, R.string.something_went_wrong_please_try_later, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (!isFinishing()) {
                            Toast.makeText(DetailGameActivity.this, R.string.something_went_wrong_please_try_later, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (!isFinishing()) {
                        Toast.makeText(DetailGameActivity.this, R.string.something_went_wrong_please_try_later, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                BoxLogs.e(tag, "addUserActivity Error : " + e.toString());
            }

            super.onPostExecute(addUserActivityResult);
        }
    }

    /**
     * Sends the same request as AddUserActivityAPI, called with PLAYED_TYPE. It shows no dialog
     * and ignores the reply, so the game opens whether or not the server records the play.
     */
    class PlayUserActivityAPI extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser();

            try {

                String phonenumber = BoxUtility.getPhoneNumber(DetailGameActivity.this);

                String addUserActivityUrl = "https://api.example/games/Apis/"
                        + "AddUserActivity?apisource=0&packageid=com.jalrarix.gbox3d"
                        + "&platformId=1&itemid=" + params[0] + "&type="
                        + params[1] + "&ContentType=HTML5&version=" + GBoxGlobal.version
                        + "&phonenumber=" + phonenumber + "&isPremium=" + BoxUtility.isUserPremium(DetailGameActivity.this)
                        + "&language=" + GBoxPreferences.getStringPref("language", DetailGameActivity.this)
                        + "&isOrganic=" + BoxUtility.isOrganic(DetailGameActivity.this)
                        + "&isUnlocked=" + BoxUtility.getPremimSDK(DetailGameActivity.this)
                        + "&subPhoneNumber=" + BoxUtility.getSubscribePhoneNumber(DetailGameActivity.this)
                        + "&loginPhoneNumber=" + BoxUtility.getPhoneNumber(DetailGameActivity.this);
                BoxLogs.e(tag, "addUserActivityUrl: " + addUserActivityUrl);

                // Getting JSON from URL
                return jParser.getStringFromUrl(addUserActivityUrl);

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String addUserActivityResult) {

            super.onPostExecute(addUserActivityResult);
        }
    }

    /**
     * Takes params in a different order from the other tasks: item id, package id, rating, phone
     * number. The rating is kept in rate so that onPostExecute can store the value that was
     * actually sent.
     */
    class ExecuteRating extends AsyncTask<String, Void, String> {
        String rate = "";

        public ExecuteRating() {
            dialog = BoxUtility.createDialog(DetailGameActivity.this);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONParser jParser = new JSONParser();
            try {
                rate = params[2];
                String rateContentURL = "https://api.example/games/Apis/"
                        + "RateContent?apisource=0&packageid=com.jalrarix.gbox3d&platformId="
                        + "1&itemid=" + params[0] + "&phonenumber=" + params[3] + "&rate=" + params[2]
                        + "&isPremium=" + BoxUtility.isUserPremium(DetailGameActivity.this)
                        + "&language=" + GBoxPreferences.getStringPref("language", DetailGameActivity.this)
                        + "&isOrganic=" + BoxUtility.isOrganic(DetailGameActivity.this) + "&version=" + GBoxGlobal.version
                        + "&isUnlocked=" + BoxUtility.getPremimSDK(DetailGameActivity.this)
                        + "&subPhoneNumber=" + BoxUtility.getSubscribePhoneNumber(DetailGameActivity.this)
                        + "&loginPhoneNumber=" + BoxUtility.getPhoneNumber(DetailGameActivity.this);
                BoxLogs.e(tag, "Rating Url : " + rateContentURL);
                return jParser.getStringFromUrl(rateContentURL);
            } catch (Exception e) {
                // On a failure the dialog is removed here as well. onPostExecute then gets null,
                // removes the dialog again and shows the connection error toast.
                BoxUtility.removeDialog(dialog);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String ratingresult) {
            try {
                BoxUtility.removeDialog(dialog);
                if (ratingresult != null) {
                    // Any reply containing "ok" in any letter case counts as success. A non-null
                    // reply without it shows no toast and stores nothing.
                    if (ratingresult.toLowerCase().contains("ok")) {
                        BoxLogs.e(tag, "result : " + ratingresult);
                        // Updating content_rating means that submitting the same value again is
                        // skipped by the check in openRateDialog.
                        content_rating = rate;
                        TinyDB tinydb = new TinyDB(DetailGameActivity.this);
                        // With id "42" and rate "4.0" this appends "42:4.0". Older entries for the
                        // same id stay in the list; loading takes the last match.
                        String idAndRate = id + ":" + content_rating;
                        gamesratarray.add(idAndRate);
                        tinydb.putListString("ALLRAT", gamesratarray);
                        Toast.makeText(DetailGameActivity.this, R.string.rating_submitted, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DetailGameActivity.this, R.string.error_in_connect_with_server, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                BoxUtility.removeDialog(dialog);
                BoxLogs.e(tag, "Rating Error : " + e.toString());
            }

            super.onPostExecute(ratingresult);
        }
    }

    /**
     * Shared by the favorite, play and rate paths, each passing its own message. The positive
     * button opens SFLWActivity for deep-link users, and a failure to start it is shown as a
     * toast. Other users go to DeluxeActivity. The negative button only dismisses the dialog.
     */
    private void openUpgradeDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(DetailGameActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(message).setTitle(R.string.upgrade_title);
        builder.setPositiveButton(R.string.upgrade_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(BoxUtility.isDeeplinkUser(DetailGameActivity.this)) {
                    try {
                        Intent intent = new Intent(DetailGameActivity.this, SFLWActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(DetailGameActivity.this, getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Intent intent = new Intent(DetailGameActivity.this, DeluxeActivity.class);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
