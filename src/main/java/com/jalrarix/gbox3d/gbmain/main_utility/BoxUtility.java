/*
 * Static helpers that keep app state in GBoxPreferences, derive a few answers from it, and show
 * simple dialogs. Most methods come in get/set pairs on one preference key, so a setter's value is
 * what the matching getter later returns. getPackageName and getDeviceIdFromDevice read the stored
 * value first and only query the system when it is empty, then cache the result. isUserPremium
 * combines two stored flags, and isOrganic inverts the deeplink flag. processAdjustParams writes
 * several of these keys at once from a link's query parameters. setLanguage applies a stored or
 * device-derived language to a Context's resources and saves the choice.
 */
package com.jalrarix.gbox3d.gbmain.main_utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;

import java.net.URLEncoder;
import java.util.Locale;

public class BoxUtility {
    /**
     * Public mutable flag that starts as true when the class loads; no method in this class reads
     * or changes it.
     */
    public static boolean isActiveUser = true;

    /**
     * Copied once when the class initialises, so a later reassignment of the GBoxGlobal field is
     * not reflected here.
     */
    public static String GOOGLE_WALLET_SUBSCIPTION_ID = GBoxGlobal.GOOGLE_WALLET_SUBSCIPTION_ID ;

    /**
     * Returns false if the connectivity service is missing or there is no active network. It
     * returns true while a connection is still being set up, not only once it is fully connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns the boxed Boolean stored under "isPremiumSDK". savePremiumSDK writes it, and
     * isUserPremium reads it.
     */
    public static Boolean getPremimSDK(Context context){
      return  GBoxPreferences.getBooleanPref("isPremiumSDK",context);
    }
     public static void savePremiumSDK(Context context,boolean isPremimSDK){
         GBoxPreferences.setBooleanPref("isPremiumSDK",context,isPremimSDK);

     }

    /**
     * Reads the "showUnsub" flag, which setIsShowUnsub writes.
     */
    public static Boolean isShowUnsub(Context context){
        return GBoxPreferences.getBooleanPref("showUnsub",context);

    }

    public static void setIsShowUnsub(Context context,boolean isShowUnsub){
        GBoxPreferences.setBooleanPref("showUnsub",context,isShowUnsub);

    }

    /**
     * Reads the "ShowMyAccount" flag, which setIsShowMyAccount writes. The key is case-sensitive,
     * so it must match the setter exactly.
     */
    public static Boolean isShowMyAccount(Context context){
        return GBoxPreferences.getBooleanPref("ShowMyAccount",context);

    }

    public static void setIsShowMyAccount(Context context,boolean isShowMyAccount){
        GBoxPreferences.setBooleanPref("ShowMyAccount",context,isShowMyAccount);

    }



    /**
     * No method in this class writes the "country" key. This only reads whatever value is already
     * stored.
     */
    public  static String getCountry(Context context){
        return GBoxPreferences.getStringPref("country",context);
    }
    /**
     * Second input to isUserPremium, written by setGoogleWalletSubscibe under the same key.
     */
    public  static boolean isGoogleWalletSubscribed(Context context){
        return GBoxPreferences.getBooleanPref("isGoogleWalletSubscribed", context);


    }

    public  static void setGoogleWalletSubscibe(Context context, boolean value){
        GBoxPreferences.setBooleanPref("isGoogleWalletSubscribed", context,value);

    }

    /**
     * Stores the billing channel ID under "IDBillingChannel", which getBillingChannelId reads
     * back.
     */
    public static void setBillingChannelId(Context context, String IDBillingChannel){
        GBoxPreferences.setStringPref("IDBillingChannel", context,IDBillingChannel);
    }

    public static String getBillingChannelId(Context context){
        return GBoxPreferences.getStringPref("IDBillingChannel", context);
    }
    /**
     * True exactly when the "isDeeplinkUser" flag is false. processAdjustParams is the one method
     * here that sets that flag to true.
     */
    public static boolean isOrganic(Context context){
      return  !isDeeplinkUser(context);
    }
      /**
       * Premium if either the SDK flag or the wallet subscription flag is true. Any exception
       * during the reads yields false; for example, unboxing a null Boolean from getPremimSDK
       * would throw and land in the catch.
       */
      public static boolean isUserPremium(Context context){
         try {
          return (getPremimSDK(context)||isGoogleWalletSubscribed(context));
         }catch (Exception ex){return false;}

      }

    /**
     * Builds a progress dialog but does not show it. Pair it with removeDialog to take it down.
     */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the shape of the view_progress_new layout show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.view_progress_new);
        // Back presses and outside touches cannot close it, so it stays up until it is dismissed
        // in code.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Accepts null and dismisses only a dialog that is showing, so repeated calls do nothing after
     * the first.
     */
    public static void removeDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static String getPassword(Context context) {
        return GBoxPreferences.getStringPref("password",context);
    }
    /**
     * Writes the "password" key that getPassword reads. The value is stored exactly as passed.
     */
    public static void savePassword(Context context,String password) {

        GBoxPreferences.setStringPref("password",context,password);
    }

    public static String getPhoneNumber(Context context){
        return GBoxPreferences.getStringPref("phonenumber",context);
    }

    public static void savePhoneNumber(Context context, String phoneNumber){
        GBoxPreferences.setStringPref("phonenumber",context,phoneNumber);

    }

    /**
     * Returns the flow name that processAdjustParams or setFlowName last stored.
     */
    public static String getFlowName(Context context){
        return GBoxPreferences.getStringPref("flowName", context);
    }

    public static void setFlowName(Context context,String fName){
        GBoxPreferences.setStringPref("flowName",context,fName);
    }
    /**
     * Device model with every space removed; for example, "Model X 2" becomes "ModelX2".
     */
    public static String getModel(){
        return Build.MODEL.replace(" ", "");
    }

    /**
     * Cache used by getDeviceIdFromDevice. Storing a non-empty value here makes that method return
     * it without querying the system.
     */
    public static void setDeviceID(Context context, String deviceID){
        GBoxPreferences.setStringPref("deviceId",context,deviceID);
    }
    public static String getDeviceID(Context context){
        return GBoxPreferences.getStringPref("deviceId",context);
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }
   /**
    * Cache used by getPackageName. A non-empty value stored here is returned in place of the
    * Context's real package name.
    */
   public static void setPackageID(Context context, String pID){
        GBoxPreferences.setStringPref("packageId",context,pID);
   }
    public static String getPackageID(Context context){
       return GBoxPreferences.getStringPref("packageId",context);
   }
    /**
     * Returns the stored package ID if it is non-empty. Otherwise it asks the Context, caches the
     * answer through setPackageID so later calls skip the lookup, and returns it. Returns an empty
     * string if the Context is null at that point or the lookup throws; a thrown error is logged.
     */
    public static String getPackageName(Context context) {
        String packageName = getPackageID(context);
        if (packageName != null && !packageName.isEmpty()) {
            return packageName;
        }
        if (context != null) {
            try {
                packageName = context.getPackageName();
                setPackageID(context, packageName);
                return packageName;
            } catch (Exception e) {
                BoxLogs.e("getPackageName error","" + e.toString());
            }
        }
        return "";
    }

    /**
     * Same cache-first pattern as getPackageName, but the source is ANDROID_ID from the secure
     * system settings. A non-empty ID is stored and returned.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIdFromDevice(Context context) {
        String deviceId = getDeviceID(context);
        if (deviceId != null && !deviceId.isEmpty() ) {
            return deviceId;
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (deviceId != null && !deviceId.isEmpty()) {
            setDeviceID(context, deviceId);
            return deviceId;
        }

        // A null ID is stored as an empty string. The next call then reads "", skips the early
        // return and queries the settings again. An empty non-null ID skips this branch and is
        // returned without being stored.
        if(deviceId == null){
            deviceId = "";
            setDeviceID(context, deviceId);
        }
        return deviceId;
    }

    /**
     * title must be non-null, because length() is called on it. An empty title leaves the dialog
     * without one. The neutral OK button has no listener, so tapping it just closes the dialog.
     */
    public static void alert(Context context,  String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title.length() != 0) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        builder.setNeutralButton(context.getString(R.string.ok), null);
        builder.create().show();
    }


    /**
     * Returns a fixed 2 and does not read the installed package's version.
     */
    public static int getAppVersionCode() {
        return 2;
    }

    /**
     * Returns a fixed 1; no branch chooses another value.
     */
    public static int getTypeOfBuild() {
        return 1;
    }

    /**
     * A non-empty "language" preference is applied as it is. Otherwise the default locale is
     * matched against ten language prefixes, with en as the fallback, and the chosen code is saved
     * so the next call takes the first branch. Any exception is logged and swallowed.
     */
    public static void setLanguage(Context context)
    {
        try {
        final String language = GBoxPreferences.getStringPref("language",context);
        if(language != null && language.length() > 0) {

            Locale locale = new Locale(language);
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // setLocale exists only from API 17 (JELLY_BEAN_MR1). Older releases assign the public
            // locale field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            // Updates this Resources object in place, so later string and layout lookups through
            // it use the new locale.
            resources.updateConfiguration(config, displayMetrics);

        } else {
            // Locale.toString gives forms such as "de_DE", so startsWith matches the language
            // part. For example, "nl_BE" selects nl, while "fr_FR" matches no branch and falls
            // through to en.
            final String defLanguage = Locale.getDefault().toString();


            // The branches differ only in the code they use. Each one applies the code and then
            // stores it under "language".
            if(defLanguage.startsWith("el")){
                Locale locale = new Locale("el");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
               resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"el");
            } else if(defLanguage.startsWith("nl")){
                Locale locale = new Locale("nl");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"nl");
            } else if(defLanguage.startsWith("it")){
                Locale locale = new Locale("it");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"it");
            }
            else if(defLanguage.startsWith("sv")){
                Locale locale = new Locale("sv");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"sv");
            } else if(defLanguage.startsWith("ga")){
                Locale locale = new Locale("ga");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"ga");
            } else if(defLanguage.startsWith("no")){
                Locale locale = new Locale("no");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"no");
            } else if(defLanguage.startsWith("pl")){
                Locale locale = new Locale("pl");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"pl");
            }else if(defLanguage.startsWith("bg")){
                Locale locale = new Locale("bg");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"bg");
            } else if(defLanguage.startsWith("de")){
                Locale locale = new Locale("de");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"de");
            } else if(defLanguage.startsWith("da")){
                Locale locale = new Locale("da");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"da");
            } else {
                Locale locale = new Locale("en");
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                resources.updateConfiguration(config, displayMetrics);
                GBoxPreferences.setStringPref("language",context,"en");
            }

        }

        }catch (Exception ex){
            BoxLogs.e("Utility", "setLocal Exception :"+ex.toString());
        }
    }

    /**
     * Uses the AppCompat builder, unlike alert above. Because it is not cancelable, the OK button,
     * which has no listener and just closes the dialog, is the only way to dismiss it.
     */
    public static void alertRecharge(Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(context.getString(R.string.lookup_fail_msg_new));
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.create().show();
    }

    public static void setDeeplinkUser(Context context,boolean value){
        GBoxPreferences.setBooleanPref("isDeeplinkUser",context,value);
    }

    /**
     * Read by isOrganic, which returns the opposite value.
     */
    public static boolean isDeeplinkUser(Context context){
        return GBoxPreferences.getBooleanPref("isDeeplinkUser",context);
    }


    public static void setSubscribePhoneNumber(Context context,String number){
        GBoxPreferences.setStringPref("subscribePhoneNumber",context,number);
    }

    public static String getSubscribePhoneNumber(Context context){
        return GBoxPreferences.getStringPref("subscribePhoneNumber",context);
    }

    /**
     * Writes the "isSecondTime" flag that isSecondTime reads. Nothing else in this class sets it.
     */
    public static void setSecondTime(Context context,boolean value){
        GBoxPreferences.setBooleanPref("isSecondTime",context,value);
    }

    public static boolean isSecondTime(Context context){
        return GBoxPreferences.getBooleanPref("isSecondTime",context);
    }

    /**
     * Stores attribution data from a link's flowName parameter. A flowName of "inAppPurchases"
     * sets the in-app flag true; any other non-empty flowName, such as ?flowName=promo, stores
     * "promo" as the flow and sets the in-app flag false. Both paths store the encoded URI and
     * mark the user as a deeplink user. If flowName is absent, getQueryParameter returns null,
     * equals throws, and the empty catch skips every write. An empty flowName also writes nothing.
     */
    public static void processAdjustParams(Context  context, Uri uri) {


        try {
            // Premium users keep whatever flow, referral and deeplink values are already stored.
            if(!isUserPremium(context)) {
                if (uri.getQueryParameter("flowName").equals("inAppPurchases")){
                    saveInAppPurchase(context, true);
                    // Encodes the whole URI with UTF-8, turning characters such as ':', '/', '?'
                    // and '&' into percent escapes. getReferringLink returns the link still in
                    // this encoded form.
                    String encodedURI = URLEncoder.encode(uri.toString(), "UTF-8");
                    setReferringLink(context, encodedURI);
                    setFlowName(context, "inAppPurchases");
                    setDeeplinkUser(context,true);
                } else if (!uri.getQueryParameter("flowName").equals("")) {

                    setFlowName(context, uri.getQueryParameter("flowName"));
                    setDeeplinkUser(context,true);

                    String encodedURI = URLEncoder.encode(uri.toString(), "UTF-8");
                    setReferringLink(context, encodedURI);
                    saveInAppPurchase(context,false);

                }
            }


        }catch (Exception ex){}

    }

    /**
     * Writes the "adjustid" key that getAdjustId reads. Nothing else in this class sets or uses
     * it.
     */
    public static void setAdjustId(Context context,String adjustid){
        GBoxPreferences.setStringPref("adjustid",context,adjustid);
    }
    public static String getAdjustId(Context context){
        return  GBoxPreferences.getStringPref("adjustid",context);
    }


    /**
     * Reads the "AdvertisingId" key written by setAdvertisingID. The key is case-sensitive.
     */
    public static String getAdvertisingID(Context context){
        return GBoxPreferences.getStringPref("AdvertisingId",context);
    }

    public static void setAdvertisingID(Context context,String advertiserId){
        GBoxPreferences.setStringPref("AdvertisingId",context,advertiserId);
    }

    /**
     * Written by processAdjustParams with a URL-encoded link. A direct caller can store any string
     * here.
     */
    public static void setReferringLink(Context context,String referringLink){
        GBoxPreferences.setStringPref("referringLink",context,referringLink);
    }

    public static String getReferringLink(Context context){
        return GBoxPreferences.getStringPref("referringLink",context);
    }

    public static boolean isUserSignedOut(Context context){
        return GBoxPreferences.getBooleanPref("usersignedout",context);
    }

    /**
     * Writes the same "usersignedout" key that isUserSignedOut reads.
     */
    public static void setUserSignedOur(Context context,boolean value){
        GBoxPreferences.setBooleanPref("usersignedout",context,value);
    }

    /**
     * Returns a boxed Boolean, like getPremimSDK. processAdjustParams sets it true only for the
     * inAppPurchases flow and false for other non-empty flows.
     */
    public static Boolean getInAppPurchase(Context context){
        return GBoxPreferences.getBooleanPref("inapppurchase",context);
    }

    public static void saveInAppPurchase(Context context,boolean isInapp){
        GBoxPreferences.setBooleanPref("inapppurchase",context,isInapp);
    }
}
