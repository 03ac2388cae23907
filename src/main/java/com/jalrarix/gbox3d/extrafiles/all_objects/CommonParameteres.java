/*
 * Holds string constants, each naming a key or a fixed value exchanged as request or response
 * parameters. There are no methods or instance state: every member is a public static final String
 * read directly by callers. Several pairs share or nearly share a string, so a maintainer changing
 * one constant must check its twins.
 */
package com.jalrarix.gbox3d.extrafiles.all_objects;

/**
 * CommonParameteres class generally declares the 
 * keys for common data that are used to fetch data from server.
 */

public class CommonParameteres 
{

	/**
	 * Value is "adjustId" with a capital I, while GBoxPreferences.KEY_ADJUST_ID is "adjustid"; the
	 * two are distinct keys and must not be swapped.
	 */
	public static final String KEY_ADJUST_ID     = "adjustId";
	
	// keys for the flow name.
	public static final String KEY_FLOW_NAME     = "flowName";
	/**
	 * Same string as KEY_FLOW_NAME, so either constant produces the key "flowName"; editing one
	 * leaves the other unchanged.
	 */
	public static final String APPFlow_Name     = "flowName";
	public static final String KEY_IS_PREMIUM = "isPremium";
	public static final String KEY_IN_APPPURCHASE    = "inAppPurchases";
	public static final String KEY_IS_ORGANIC 		= "isOrganic";
	public static final String KEY_BCID 			= "bcid";
		
	public static final String KEY_LANG_CODE     = "langCode";
	
	// keys for the language.
	public static final String KEY_LANGUAGE      = "language";
	/**
	 * Three separate language keys exist ("langCode", "language", "lang"); each must match the
	 * exact name the other side expects.
	 */
	public static final String KEY_LANGUAGE_HALF = "lang";
	
	// key for the referring link.
	public static final String KEY_REFERRING_LINK= "referringLink";
	
	public static final String KEY_IS_UNLOCK     = "isUnlocked";
	
	// key for the country.
	public static final String KEY_COUNTRY       =  "country";
	/**
	 * Uppercase "SUCCESS"; String.equals is case-sensitive, so "success" would not match.
	 */
	public static final String KEY_SUCCESS       =  "SUCCESS";

	public static final String KEY_TYPE       =  "type";
	
	/**
	 * "ContentType" and "TransactionID" start with capitals, unlike the camelCase keys around
	 * them.
	 */
	public static final String KEY_CONTENT_TYPE = "ContentType";
	public static final String KEY_TRANSACTION_ID = "TransactionID";
	public static final String KEY_TYPE_OF_BUILD = "typeOfBuild";
	
	public static final String KEY_SUBSCRIBE_PHONE = "subPhoneNumber";
	public static final String APPLookUpStatus  = "lookupStatus";
	public static final String KEY_MSISDN = "msisdn";
	/**
	 * Differs from KEY_MSISDN only by case, giving two distinct keys.
	 */
	public static final String KEY_MSISDN_CAP = "MSISDN";
	public static final String KEY_ID_BILLING = "bChannelId";
	public static final String KEY_VERSION = "version";
	public static final String KEY_PHONE_NUMBER = "phonenumber";
	public static final String KEY_LOGIN_PHONE = "loginPhoneNumber";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_PINCODE = "pincode";
	public static final String APP_TOKEN = "YOUR_APP_TOKEN";
	public static final String KEY_ITEM_ID = "itemid";
	
	public static final String KEY_OLD_PASSWORD = "oldpassword";
	public static final String KEY_NEW_PASSWORD = "newpassword";

	public static final String KEY_SIGN_UP = "signup";
	
	/**
	 * VALUE_ constants hold parameter values, not key names.
	 */
	public static final String VALUE_HTML5 = "HTML5";
	public static final String  KEY_RATE= "rate";
	
	public static final String KEY_ACTION = "Action";
	
	public static final String VALUE_VCODE = "VCODE";
	//OTP
    public static final String VALUE_OTP="OTP";
    
    public static final String KEY_MAD = "showMyAccountDetails";
    
    public static final String KEY_UNS = "showU";
    
 	/**
 	 * Same string as GBoxPreferences.KEY_DEVICE_ID, so one "deviceId" name serves both places.
 	 */
 	public static final String KEY_DEVICE_ID     = "deviceId";
 	public static final String KEY_APP_VERSION_CODE     = "appVersionCode";
 	public static final String KEY_MODEL     = "model";
 	public static final String KEY_OS_VERSION    = "osVersion";
 	public static final String KEY_GPSAID   = "gpsAdid";
 	public static final String KEY_PACKAGE_NAME  = "packageName";
 	public static final String KEY_PLATFORM_ID = "platformId";
	
}
