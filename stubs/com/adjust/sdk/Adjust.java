// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), which no registry serves here.
// An attribution service is not rebuilt: this device has no advertising id and no Adjust
// session, so both ids read as null; session callback parameters are only kept.
package com.adjust.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Adjust {

    private static final Map<String, String> sessionCallbackParameters = new HashMap<>();

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        onDeviceIdsRead.onGoogleAdIdRead(null);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static String getAdid() {
        return null;
    }
}
