/*
 * Acts as the launch screen and decides where the user goes next. onCreate applies the saved
 * language and starts an advertising-id lookup, the session parameter and a bind to the in-app
 * billing service, then routes on the intent. With link data it goes home at once; otherwise
 * performApp either polls the deeplink flag for up to 12 seconds on the first run or continues
 * straight away. startHomeActivity and navigateToHome then open DeluxeActivity or SFLWActivity, or
 * run ContentApi. ContentApi parses categories and favorites into static fields that
 * MainActivityLatest and FavoritesGameActivity read.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.vending.billing.IInAppBillingService;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeginActivity extends AppCompatActivity {

    private TextView mTextViewVersion;
    private String phonenumber;
    public static final String tag="BeginActivity";
    private String get_content_url;
    /**
     * Reassigned for every parsed category, so after ContentApi finishes it holds the last
     * category's game list, or an empty list if that category had no content; that same list
     * object is also stored in the last GamesCategoryNew.
     */
    public static ArrayList<Game> gamesArray;
    /**
     * Set to false whenever a deeplink is detected, either from intent data or by the poll in
     * performApp.
     */
    public boolean showNative=true;
    /**
     * Progress dialog shared by ContentApi: created in onPreExecute and removed in onPostExecute.
     */
    Dialog dialog;
    /**
     * Tick counter for the polling task; 24 ticks at 500 ms each caps the wait at about 12
     * seconds.
     */
    int second=0;
    /**
     * Created only on the first-run path of performApp, so it stays null on other paths; every
     * shutdown call is wrapped in a try for that reason.
     */
    ScheduledExecutorService scheduleTaskExecutor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setting local to application, we need it to translate UI strings with callBack language:
        setLocale();
        setContentView(R.layout.box_activity_begin);
        mTextViewVersion = findViewById(R.id.text_version);

        //store the Google advertising id if none is saved yet.
        Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if(BoxUtility.getAdvertisingID(BeginActivity.this).equals("")) {
                    BoxUtility.setAdvertisingID(BeginActivity.this, googleAdId);
                }
            }
        });

        //send the device id of the user with the Adjust session callbacks.
        try{
            // The empty-string concatenation turns a null device id into the text "null" rather
            // than passing null.
            Adjust.addSessionCallbackParameter("App_To_Adjust_DeviceId", "" + BoxUtility.getDeviceIdFromDevice(this));
        }catch (Exception e){
            BoxLogs.e("Application","exception device :"+e.toString());
        }

        // The bind result arrives later on mServiceConn and only updates subscription flags;
        // routing below does not wait for it.
        callServiceGoogle();

        //check whether get the deferred link or not.
        try {
            Uri data = getIntent().getData();
            if (data != null) {
                try {
                    // The link parameters are processed before the brought-to-front check, so they
                    // are stored even when the activity then closes.
                    BoxUtility.processAdjustParams(this, data);
                    //it is a flag to showNative is true, if He already has deeplink, then dont show native advertisement.
                    showNative=false;
                    //here we come from kill state to foreground, because we already has deeplink, then close the Act.
                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                        finish();
                        return;
                    }
                    startHomeActivity();
                } catch (Exception e) {
                    //here we come from kill state to foreground, because we already has deeplink, then close the Act.
                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                        finish();
                        return;
                    }
                    // If processing the link throws, the flow falls back to the same polling path
                    // used when there is no link data.
                    performApp();
                }
            }else{
                //here we come from kill state to foreground, close the Act.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    finish();
                    return;
                }
                performApp();
            }
        }catch (Exception e){
            //here we come from kill state to foreground, close the Act.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
            performApp();
        }
        try{
            // The version label is a fixed string, not read from the package.
            mTextViewVersion.setText("V 1.1");
        }catch (Exception e){

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    IInAppBillingService mService;
    boolean mServiceBound;
    /**
     * Queries owned subscriptions ("subs", API version 3, null continuation token) once connected.
     * A non-empty item list marks the user subscribed, and isActiveUser is set only when the
     * stored flag was previously false. A null or empty list clears the flag. Any exception is
     * only logged and leaves the stored flag as it was.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,  IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            try {
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                ArrayList<String>  mSkuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (mSkuList != null && mSkuList.size() > 0) {
                    if(!BoxUtility.isGoogleWalletSubscribed(BeginActivity.this)) {
                        BoxUtility.setGoogleWalletSubscibe(BeginActivity.this, true);
                        BoxUtility.isActiveUser = true;
                    }
                } else {
                    BoxLogs.e(tag, "not premium");
                    BoxUtility.setGoogleWalletSubscibe(BeginActivity.this,false);
                }
            } catch (Exception e) {
                BoxLogs.e(tag, "onServiceConnected error while query subscription");
            }
        }
    };
    private void callServiceGoogle() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires for service
        // intents.
        serviceIntent.setPackage("com.android.vending");
        // The bind result is kept so onDestroy only unbinds a connection that was actually bound.
        mServiceBound = bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

    }

    /**
     * Chooses between waiting for a deeplink and continuing at once, based on the second-time
     * flag. Only the timeout branch of the poll sets that flag, so a launch that finds a deeplink
     * during the poll still polls on the next launch.
     */
    public void performApp(){
        //check timer here for 12 sec, every half second it is checking for deeplink:
        if(!BoxUtility.isSecondTime(BeginActivity.this)) {
            //we was created ScheduledExecutorService for non-deeplinks.
            scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
            // This schedule a task to run every 0.5 seconds:
            scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    second++;
                    //check for deeplink here:
                    if (BoxUtility.isDeeplinkUser(BeginActivity.this)) {
                        try {
                            scheduleTaskExecutor.shutdown();
                        }catch (Exception e){

                        }
                        showNative=false;
                        runOnUiThread(startHome);
                    }else {
                        //here we will call api content if not deep link, after 24 ticks of 0.5 sec = 12 sec:
                        if (second >= 24) {
                            try {
                                scheduleTaskExecutor.shutdown();
                            }catch (Exception e){

                            }
                            if (!BoxUtility.isSecondTime(BeginActivity.this))
                                BoxUtility.setSecondTime(BeginActivity.this, true);
                            runOnUiThread(startHome);
                        }
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }else{
            //here we will call api content if not deep link,directly:
            if (BoxUtility.isDeeplinkUser(BeginActivity.this)) {
                showNative=false;
            }
            startHomeActivity();
        }
    }

    private void showErrorMessageDialog(String erroMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BeginActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(erroMsg);
        // The dialog cannot be cancelled, and its only button finishes the activity, so the user
        // leaves the screen after any content failure.
        builder.setCancelable(false);
        builder.setNeutralButton(getString(R.string.ok), new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog mAlert = builder.create();
        mAlert.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // this happens when we open app from background.
        setIntent(intent);
    }

    //the poll runs on its own thread; the home start shows dialogs and toasts, so it runs on the main thread.
    private final Runnable startHome = new Runnable() {
        public void run() {
            startHomeActivity();
        }
    };

    private void startHomeActivity() {
        // Any exception here, for example from a null stored id, skips saving the Adjust id and
        // lets navigation continue.
        try {
            if(BoxUtility.getAdjustId(this).equals("")) {
                BoxUtility.setAdjustId(this, Adjust.getAdid());
            }
        }catch (Exception e){

        }

        //second time you will have the GAID, because of setAdvertisingID(this, googleAdId) at the beginnning of the BeginActivity.
        if(BoxUtility.getAdvertisingID(this)!=null && !BoxUtility.getAdvertisingID(this).equals("")){
            navigateToHome();
        }else{
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    if(BoxUtility.getAdvertisingID(BeginActivity.this).equals("")) {
                        BoxUtility.setAdvertisingID(BeginActivity.this, googleAdId);
                    }
                }
            });
            navigateToHome();
        }
    }

    public void navigateToHome(){
        // The order of checks matters: the premium upsell needs the deeplink flag, in-app purchase
        // enabled and a non-premium user. This branch does not finish, so the launch screen stays
        // below DeluxeActivity, unlike the SFLWActivity branch.
        if (BoxUtility.isDeeplinkUser(this) && BoxUtility.getInAppPurchase(this) && !BoxUtility.isUserPremium(this)) {
            Intent intent=new Intent(this ,DeluxeActivity.class);
            intent.putExtra("from", GBoxGlobal.FROM_SPLASH);
            startActivity(intent);
        }else if(BoxUtility.isDeeplinkUser(this)){
            startActivity(new Intent(this, SFLWActivity.class));
            finish();
        } else {
            // Users without a deeplink get the content feed loaded before the main screen opens.
            callContentAPI();
        }
    }

    private void callContentAPI() {
        try {
            if (BoxUtility.isOnline(BeginActivity.this)) {
                TinyDB db=new TinyDB(this);
                // Stored favorites and ratings are cleared before the fetch; doInBackground writes
                // ALLFAV again from the fresh response.
                db.remove("ALLFAV");
                db.remove("ALLRAT");
                // The phone number is cached in the field and read from storage only while it is
                // still empty.
                if (phonenumber == null || phonenumber.isEmpty()) {
                    phonenumber = BoxUtility.getPhoneNumber(BeginActivity.this);
                }
                String country = BoxUtility.getCountry(BeginActivity.this);
                if (country == null || country.isEmpty()) {
                    // Falls back to the country of the current configuration locale when none is
                    // stored.
                    country = getResources().getConfiguration().locale.getCountry();
                }
                BoxLogs.e(tag,"Country :"+country);
                // Values are joined as plain text, so booleans appear as, for example,
                // "isPremium=false" and a null value appears as "null".
                get_content_url = "https://content.gamesbox.example/gamesbox/Apis/getContent?"+ "apisource=" + 0+
                        "&packageid=" + "com.jalrarix.gbox3d"+"&platformId=1"+"&isPremium=" + BoxUtility.isUserPremium(this) +
                        "&phonenumber=" + phonenumber + "&isOrganic=" + BoxUtility.isOrganic(BeginActivity.this)
                        + "&country=" + country + "&version=" + GBoxGlobal.version + "&language=" + GBoxPreferences.getStringPref("language", this)
                        + "&isUnlocked=" + BoxUtility.getPremimSDK(this)
                        + "&subPhoneNumber=" + BoxUtility.getSubscribePhoneNumber(this)+ "&loginPhoneNumber"
                        + "=" + BoxUtility.getPhoneNumber(this);
                new ContentApi().execute(get_content_url);
            } else {
                // Offline users see a toast and the activity closes without retrying.
                Toast.makeText(BeginActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
                finish();
            }

        } catch (Exception es) {
            // Any exception while building the request is only printed, and no navigation follows.
            es.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        if (mServiceBound) {
            unbindService(mServiceConn);
        }
        try {
            // The executor is null when the poll never started; the resulting exception is caught
            // and ignored.
            scheduleTaskExecutor.shutdown();
        }catch (Exception e){

        }
        super.onDestroy();
    }

    /**
     * Runs before setContentView so the layout's strings resolve in the saved language. With
     * nothing saved, it stores the first two characters of the default locale, e.g. "en_US"
     * becomes "en". If anything throws, it stores the full default locale string instead.
     */
    private void setLocale() {
        try {
            String lang=GBoxPreferences.getStringPref("language",BeginActivity.this);
            if (lang != null && lang.length() > 0) {
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                GBoxPreferences.setStringPref("language", this, Locale.getDefault().toString().substring(0, 2));
            }
        } catch (Exception e) {
            GBoxPreferences.setStringPref("language", this, Locale.getDefault().toString());
        }
    }
    /**
     * Expects a response shaped like {"Content":[{"HTML5":[{ID, Name, Icon, Content:[games]}]}]},
     * and reads only the first element of the outer Content array.
     */
    public class ContentApi extends AsyncTask<String, Void, ArrayList<GamesCategoryNew>> {

        @Override
        protected void onPreExecute() {
            try {
                // A new dialog is created only when none exists or the existing one is no longer
                // showing, so repeated runs do not stack visible dialogs.
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dialog = BoxUtility.createDialog(BeginActivity.this);
                        dialog.show();
                    }
                } else {
                    dialog = BoxUtility.createDialog(BeginActivity.this);
                    dialog.show();
                }
            }catch (Exception e){

            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<GamesCategoryNew> doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser();
            try {
                TinyDB db=new TinyDB(BeginActivity.this);
                ArrayList<String>favIds=new ArrayList<>();
                ArrayList<GamesCategoryNew>allCategoryItems=new ArrayList<>();
                ArrayList<Game>favGames=new ArrayList<>();
                JSONObject contentJson = jsonParser.getJSONFromUrl(params[0]);
                // A missing "Content" key returns null, and an entry without "HTML5" returns an
                // empty list; onPostExecute treats both as a failed load.
                if (contentJson.has("Content")) {
                    JSONArray contentArray = contentJson.getJSONArray("Content");
                    //then first index is always 0, whose details are below:
                    JSONObject contentObject = contentArray.getJSONObject(0);
                    if (contentObject.has("HTML5")){
                        JSONArray categoryArray=contentObject.getJSONArray("HTML5");
                        for(int i=0;i<categoryArray.length();i++){
                            JSONObject categoryObject = categoryArray.getJSONObject(i);
                            GamesCategoryNew category= GamesCategoryNew.getCategory(categoryObject);
                            String id = "";
                            if (categoryObject.has("ID")) {
                                id = categoryObject.getString("ID");
                            }
                            String categoryName = "";
                            if (categoryObject.has("Name")) {
                                categoryName = categoryObject.getString("Name");
                            }
                            String icon = "";
                            if (categoryObject.has("Icon")) {
                                icon = categoryObject.getString("Icon");
                            }
                            gamesArray = new ArrayList<>();
                            if (categoryObject.has("Content") && !categoryObject.isNull("Content")) {
                                JSONArray contentArr = categoryObject.getJSONArray("Content");
                                //here we will copy games into array:
                                gamesArray = Game.getGames(contentArr, category.getName(), "" + category.getId());
                                for (int j = 0; j < gamesArray.size(); j++) {
                                    Game game = gamesArray.get(j);
                                    // The match is case-sensitive on "True". A game favorited in
                                    // several categories is kept once, taken from the first
                                    // category where it appears.
                                    if (game.getIsFavorite() != null && game.getIsFavorite().equals("True")) {
                                        if(!favIds.contains(game.getId())){
                                            favIds.add(game.getId());
                                            favGames.add(game);
                                        }
                                    }
                                }
                            }
                            allCategoryItems.add(new GamesCategoryNew(id,categoryName, icon, gamesArray));
                        }
                        // Favorites are handed over through a static field, and their ids are
                        // persisted under ALLFAV for later reads.
                        FavoritesGameActivity.games=favGames;
                        db.putListString("ALLFAV",favIds);
                    }
                    return allCategoryItems;
                }
                return null;
            }catch (Exception e) {
                BoxLogs.e(tag,"ContentApi Error doInBackground: " + e.toString());
                return null;
            }
        }
        @Override
        protected void onPostExecute(ArrayList<GamesCategoryNew> lc_AllGames) {
            try {
                // Only a non-empty list counts as success; the categories are passed to
                // MainActivityLatest through its static field before it starts.
                if (lc_AllGames != null && lc_AllGames.size() > 0) {
                    MainActivityLatest.lc_AllGames=lc_AllGames;
                    if (dialog != null) {
                        BoxUtility.removeDialog(dialog);
                    }
                    Intent intent = new Intent(BeginActivity.this, MainActivityLatest.class);
                    startActivity(intent);
                    finish();
                } else {
                    BoxUtility.removeDialog(dialog);
                    // On failure the progress dialog is removed and the error dialog shown, whose
                    // button closes the activity.
                    showErrorMessageDialog(getResources().getString(R.string.api_not_responding));
                }
            } catch (Exception e) {
                BoxLogs.e(tag,"ContentApi Error : " + e.toString());
            }
            super.onPostExecute(lc_AllGames);
        }
    }
}
