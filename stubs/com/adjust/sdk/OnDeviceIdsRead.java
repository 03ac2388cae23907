// Stand-in for the Adjust SDK's callback type (com.adjust.sdk:adjust-android is not served here).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
