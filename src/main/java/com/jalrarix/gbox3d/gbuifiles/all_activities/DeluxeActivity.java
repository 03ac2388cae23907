/*
 * Sells the subscription GOOGLE_WALLET_SUBSCIPTION_ID through the in-app billing service. onCreate
 * binds the service, and its connection callbacks keep mService current. The subscribe button asks
 * the service for a buy intent and launches the purchase under RC_BUY. onActivityResult checks the
 * returned purchase before marking the user subscribed. finish sends users who came from the
 * splash on to SFLWActivity, and onDestroy unbinds the service.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;

import org.json.JSONObject;

/**
 * Premium screen: buys the subscription GOOGLE_WALLET_SUBSCIPTION_ID through
 * Google Play's billing service.
 */
public class DeluxeActivity extends AppCompatActivity {

    public static final String tag = "DeluxeActivity";
    /**
     * This request code ties the purchase flow's result back to onActivityResult.
     */
    private static final int RC_BUY = 1001;

    IInAppBillingService mService;
    boolean mServiceBound;
    /**
     * mService stays null until onServiceConnected runs and becomes null again on disconnect; a
     * tap in that window throws inside buySubscription and shows billing_unavailable.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxUtility.setLanguage(this);
        setContentView(R.layout.box_activity_deluxe);

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService reports whether binding started, and the result is kept so that onDestroy
        // unbinds only a bound connection.
        mServiceBound = bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        findViewById(R.id.button_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySubscription();
            }
        });
    }

    private void buySubscription() {
        try {
            // Uses billing API version 3, item type subs and an empty developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    BoxUtility.GOOGLE_WALLET_SUBSCIPTION_ID, "subs", "");
            // Any non-zero RESPONSE_CODE ends with purchase_failed, and no purchase screen opens.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), RC_BUY, new Intent(), 0, 0, 0);
            } else {
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            BoxLogs.e(tag, "buySubscription error : " + e.toString());
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_BUY) {
            return;
        }
        try {
            // If data or its purchase JSON is missing, the exception lands in the catch and falls
            // through to purchase_failed.
            JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            // All three must hold: RESULT_OK, a RESPONSE_CODE of 0 (also assumed when the extra is
            // absent), and a productId equal to the subscription id.
            if (resultCode == RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0
                    && BoxUtility.GOOGLE_WALLET_SUBSCIPTION_ID.equals(purchase.getString("productId"))) {
                // Stores the subscription and flags the current session as active before closing.
                BoxUtility.setGoogleWalletSubscibe(this, true);
                BoxUtility.isActiveUser = true;
                finish();
                // Returning here skips the failure toast below, which every other path reaches.
                return;
            }
        } catch (Exception e) {
            BoxLogs.e(tag, "purchase result error : " + e.toString());
        }
        Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Opened from the splash, the user goes on along the deep-link path.
     */
    @Override
    public void finish() {
        // This override runs on every finish, including the one after a purchase, so a screen
        // opened with the from extra equal to FROM_SPLASH continues to SFLWActivity.
        if (getIntent().getIntExtra("from", 0) == GBoxGlobal.FROM_SPLASH) {
            startActivity(new Intent(this, SFLWActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mServiceBound) {
            unbindService(mServiceConn);
        }
        super.onDestroy();
    }
}
