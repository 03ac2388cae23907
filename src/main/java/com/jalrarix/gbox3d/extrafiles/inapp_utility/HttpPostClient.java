package com.jalrarix.gbox3d.extrafiles.inapp_utility;

import com.jalrarix.gbox3d.gbmain.main_utility.JSONParser;

/**
 * HttpPostClient fetches the pages of the in-app web flow.
 */
public class HttpPostClient {

    /**
     * @return the page at the url, or null when it can't be had.
     */
    public static String SendHTTPUrl(String url) {
        return new JSONParser().getStringFromUrl(url);
    }
}
