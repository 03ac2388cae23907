/*
 * Gathers application-wide constants: list keys, a page-size limit, integer type codes, locale
 * codes and server URLs. Most URLs are SERVER_PATH joined to an endpoint name and a fixed query
 * ending in "&", so callers append further "key=value" pairs directly. All fields are static; all
 * but two are final.
 */
package com.jalrarix.gbox3d.extrafiles.all_objects;

/**
 * GBoxGlobal class generally declares the static
 * final variable used in the application and also the url's which
 * is used by the application.
 *
 */

public class GBoxGlobal 
{
	public static final String KEY_ALLRATE = "ALLRAT";
	public static final String KEY_ALL = "allgame";
	public static final String KEY_TOPPLAYED = "topplayed";
	public static final String KEY_TOPRATE = "toprate";
	public static final String KEY_TOPNEW = "topnew";
	public static final String KEY_ALLFAV = "ALLFAV";
	/**
	 * An int, unlike the string keys around it.
	 */
	public static final int KEY_MAXITEMS = 10;

	/**
	 * The type codes 2, 3 and 4 differ from each other and from FROM_SPLASH's 1.
	 */
	public static final int FAV_TYPE = 3;
	public static final int PLAYED_TYPE = 2;
	public static final int UNV_TYPE = 4;
	public static final int FROM_SPLASH = 1;
	public static final String ENDP_URL = "https://endpoint.example";

	/**
	 * A full literal, not built from SERVER_PATH, so editing SERVER_PATH does not change this URL.
	 */
	public static final String PHONE_VERIFICATION = "https://api.example/gamesbox/Apis/InAppPhoneNumberVerification?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";

	/**
	 * A compile-time constant, so the URLs built from it are constant expressions inlined into
	 * classes that use them; those classes need recompiling after a change.
	 */
	public static final String SERVER_PATH = "https://api.example/gamesbox/Apis/";

	//GetConent
	public static final String CONTENT_PATH = SERVER_PATH + "getContent?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";
	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static String GOOGLE_WALLET_SUBSCIPTION_ID = "com.jalrarix.gbox3d.subscribexpproduct";
	/**
	 * Not final, and held as the string "2", not an int.
	 */
	public static String version = "2";

	/**
	 * Each endpoint is SERVER_PATH plus a fixed query. For example, CONTENT_PATH + "lang=en" gives
	 * ".../getContent?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&lang=en".
	 */
	public static final String SIGNIN_SIGNUP = SERVER_PATH + "Login?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";
	public static final String CHECKUSER= SERVER_PATH + "checkuser?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";
	//RateContent
	public static final String RATING_URL = SERVER_PATH + "RateContent?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";
	public static final String ADD_USER_ACTIVITY_URL = SERVER_PATH + "AddUserActivity?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";
	public static final String FORGET_PASSWORD_URL =SERVER_PATH + "ForgetPassword?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";
	public static final String UPDATE_PASSWORD = SERVER_PATH + "UpdatePassword?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&";
			
	// LOCALES
	public static final String LOCALE_GERMAN = "de";
	/**
	 * Each locale constant is a two-letter ISO 639-1 language code.
	 */
	public static final String LOCALE_ENGLISH = "en";
	public static final String LOCALE_ITALIAN = "it";
	public static final String LOCALE_SWEDISH = "sv";
	public static final String LOCALE_DUTCH = "nl";	
	public static final String LOCALE_DANISH = "da";
	public static final String LOCALE_NORWEGIAN = "no";
	public static final String LOCALE_POLISH = "pl";
	public static final String LOCALE_BULGARIAN = "bg";
	public static final String LOCALE_GREEK = "el";
	public static final String LOCALE_IRISH = "ga";
}
