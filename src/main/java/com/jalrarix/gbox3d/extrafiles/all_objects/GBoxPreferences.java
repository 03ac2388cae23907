package com.jalrarix.gbox3d.extrafiles.all_objects;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GBoxPreferences class generally used to get and set data in shared preferences
 * of the application.
 */

public class GBoxPreferences 
{
	// constanst for shared preference settings
	public static final String PREFS_SETTINGS = "GamesBoxPref";
	
	// constants for checking different values inside shared preference.
	public static final String KEY_FLOW_NAME             = "flowName";
	public static final String KEY_LANGUAGE              = "language";
	public static final String KEY_COUNTRY               = "country";
	public static final String KEY_REFERRING_LINK        = "referringLink";
	public static final String KEY_IS_NEEDTOCALL_LOOKUP  = "isNeedToCallLookup";
	public static final String KEY_IS_DEEPLINK_USER      = "isDeeplinkUser";
	public static final String KEY_PHONENB               = "phonenumber";
	public static final String KEY_PASSWORD               = "password";
	public static final String KEY_IS_SECOND_TIME        = "isSecondTime";
	public static final String KEY_IS_BACK               = "isBack";
	public static final String KEY_ADVERTISING_ID        = "AdvertisingId";
	public static final String KEY_BILLING_CHANNEL_ID    = "IDBillingChannel";
	public static final String SHARED_USER_SIGNED_OUT    = "usersignedout";	
	public static final String KEY_IS_NEEDTOCLOSE_MAIN_ACTIVITY    = "isNeedToCloseMain"; 
	public static final String KEY_IS_NEEDTOCLOSE_SEEALL_ACTIVITY    = "isNeedToCloseSeeAll"; 
	public static final String KEY_IS_GOOGLE_WALLET_SUBSCIBED = "isGoogleWalletSubscribed";
	public static final String KEY_IS_SHOW_UNSUB = "showUnsub";
	public static final String KEY_IN_APP_PURCHASE = "inapppurchase";
	public static final String KEY_IS_SHOW_MY_ACCOUNT = "ShowMyAccount";
	public static final String KEY_PACKAGE_ID = "packageId";
	public static final String KEY_IS_OPEN_PAGE_FLOW = "OpenPageFlow";
	public static final String KEY_DEVICE_ID     = "deviceId";
	/**
	 * This is lowercase "adjustid", unlike CommonParameteres.KEY_ADJUST_ID ("adjustId"). The
	 * stored preference and the request parameter are distinct names.
	 */
	public static final String KEY_ADJUST_ID = "adjustid";

	public static final String KEY_PREMIUM_SDK = "isPremiumSDK";
	// Subscriber number.
	public static final String KEY_SUBSCRIBE_PHONE_NUMBER = "subscribePhoneNumber";
	
	/**
	 * Set the boolean value inside the shared preferences of the given key.
	 * @param strKey        key is not null or empty, contains the key whose value is to
	 * 	                    be set.
	 * @param context       context can be anything.
	 * @param value         boolean value to set for the given key.
	 */
	
	public static void setBooleanPref(String strKey, Context context, boolean value)
	{
		// Every helper opens the same private file, PREFS_SETTINGS, so all types share one key
		// space. Writing an int under a key that was stored as a boolean makes the typed getter
		// throw ClassCastException. context must be non-null; any context of the app reaches the
		// same file.
		SharedPreferences preferences = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = preferences.edit();
		settingsEditor.putBoolean(strKey, value);
		// commit() writes to disk synchronously before returning, so calling it on the main thread
		// blocks on I/O. Its boolean result is discarded, so the caller cannot tell whether the
		// write went through.
		settingsEditor.commit();
	}
	
	/**
	 * Get the value of boolean type for the given key stored inside 
	 * shared preference.
	 * @param strKey        key is not null or empty, contains the key of the value.
	 * @param context       context can be anything.
	 * @return true         Returns true if true sets inside shared preference.
	 */
	
	public static boolean getBooleanPref(String strKey, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		// A missing key reads as false, so "never set" and "set to false" cannot be told apart.
		return preferences.getBoolean(strKey, false);
	}
	
	/**
	 * Set the int value inside the shared preferences of the given key.
	 * @param strKey        key is not null or empty, contains the key whose value is to
	 * 	                    be set.
	 * @param context       context can be anything.
	 * @param value         int value to set inside shared preference for given key.
	 */
	
	public static void setIntPref(String strKey, Context context, int value)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = preferences.edit();
		settingsEditor.putInt(strKey, value);
		settingsEditor.commit();
	}
	
	/**
	 * Get the int value for the given key from the shared preference.
	 * @param strKey        key is not null or empty.
	 * @param context       context can be anything.
	 * @return int          returns the value of the given key.
	 */
	public static int getIntPref(String strKey, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		// A missing key reads as 0, which cannot be told apart from a stored 0.
		return preferences.getInt(strKey, 0);
	}
	
	/**
	 * Set the String value inside the shared preferences of the given key.
	 * @param strKey        key is not null or empty, contains the key whose value is to
	 * 	                    be set.
	 * @param context       context can be anything.
	 * @param value         String value to put inside shared preference.
	 */
	
	public static void setStringPref(String strKey, Context context, String value)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = preferences.edit();
		// Passing a null value to putString removes the key, so a later getStringPref returns ""
		// rather than null.
		settingsEditor.putString(strKey, value);
		settingsEditor.commit();
	}
	
	/**
	 * Get the String value for the given key from the shared preference.
	 * @param strKey        key is not null or empty.
	 * @param context       context can be anything.
	 * @return String       returns the value of the given key.
	 */
	public static String getStringPref(String strKey, Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		// This never returns null: a missing or removed key gives "". Callers should check
		// isEmpty(), not null.
		return preferences.getString(strKey, "");
	}
}
