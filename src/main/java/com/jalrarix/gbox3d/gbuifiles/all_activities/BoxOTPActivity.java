/*
 * Verifies a phone number with a texted code and then creates the account. Opening the screen and
 * tapping the resend link both ask the server to send a code (the OTP step). The verify button
 * sends the typed code (the VCODE step), and a successful VCODE answer starts a third request that
 * signs up with the saved password. Each step runs in its own VerificationAPI task, which carries
 * its step name so that onPostExecute knows which answer it holds. A successful sign-up stores the
 * number and returns to BeginActivity.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.CommonParameteres;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbmain.main_utility.JSONParser;

import org.json.JSONObject;

/**
 * Sign up, second step: the server texts a code to the number of the extra
 * phonenumber; the typed code verifies the number, then the account is made
 * with the password that BoxSignInUpActivity saved.
 */
public class BoxOTPActivity extends AppCompatActivity {

    private static final String tag = "BoxOTPActivity";
    private String phoneNumber;
    private EditText mEditTextCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxUtility.setLanguage(this);
        setContentView(R.layout.box_activity_otp);
        // All three requests use this number unchanged.
        phoneNumber = getIntent().getStringExtra(CommonParameteres.KEY_PHONE_NUMBER);
        mEditTextCode = findViewById(R.id.edittext_code);

        findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEditTextCode.getText().toString().trim();
                if (code.isEmpty()) {
                    // The field's hint text doubles as the error message, and nothing is sent for
                    // an empty code.
                    mEditTextCode.setError(mEditTextCode.getHint().toString());
                } else if (BoxUtility.isOnline(BoxOTPActivity.this)) {
                    // The VCODE step sends the number together with the typed code for the server
                    // to check.
                    new VerificationAPI().execute(CommonParameteres.VALUE_VCODE, GBoxGlobal.PHONE_VERIFICATION
                            + CommonParameteres.KEY_ACTION + "=" + CommonParameteres.VALUE_VCODE
                            + "&" + CommonParameteres.KEY_PHONE_NUMBER + "=" + phoneNumber
                            + "&" + CommonParameteres.KEY_PINCODE + "=" + code);
                } else {
                    Toast.makeText(BoxOTPActivity.this, R.string.no_network_connection_detected, Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.textview_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        // A code is requested as soon as the screen opens, so the user needs no extra tap.
        sendCode();
    }

    private void sendCode() {
        if (BoxUtility.isOnline(this)) {
            new VerificationAPI().execute(CommonParameteres.VALUE_OTP, GBoxGlobal.PHONE_VERIFICATION
                    + CommonParameteres.KEY_ACTION + "=" + CommonParameteres.VALUE_OTP
                    + "&" + CommonParameteres.KEY_PHONE_NUMBER + "=" + phoneNumber);
        } else {
            Toast.makeText(this, R.string.no_network_connection_detected, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Params: the step (OTP, VCODE or signup) and its url.
     */
    public class VerificationAPI extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Set from params[0] in doInBackground and read in onPostExecute to choose the branch; it
         * stays empty until the task runs.
         */
        String step = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(BoxOTPActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            step = params[0];
            // Null here means there was no answer or the body was not JSON, and onPostExecute
            // shows a generic error for it.
            return new JSONParser().getJSONFromUrl(params[1]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            BoxLogs.e(tag, step + " result: " + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result == null) {
                BoxUtility.alert(BoxOTPActivity.this, getString(R.string.error), getString(R.string.error_retrieving_user));
            } else if (result.optInt("error", 1) != 0) {
                BoxUtility.alert(BoxOTPActivity.this, getString(R.string.error), result.optString("result"));
            } else if (step.equals(CommonParameteres.VALUE_OTP)) {
                Toast.makeText(BoxOTPActivity.this, R.string.code_sent, Toast.LENGTH_LONG).show();
            } else if (step.equals(CommonParameteres.VALUE_VCODE)) {
                String lang = GBoxPreferences.getStringPref(CommonParameteres.KEY_LANGUAGE, BoxOTPActivity.this);
                // After verification, the sign-up request is chained. Uri.encode keeps reserved
                // characters in the password from splitting the query; for example, se&c+r#t is
                // sent as se%26c%2Br%23t.
                new VerificationAPI().execute(CommonParameteres.KEY_SIGN_UP, GBoxGlobal.SIGNIN_SIGNUP
                        + CommonParameteres.KEY_TYPE + "=" + CommonParameteres.KEY_SIGN_UP
                        + "&" + CommonParameteres.KEY_PHONE_NUMBER + "=" + phoneNumber
                        + "&" + CommonParameteres.KEY_PASSWORD + "=" + Uri.encode(BoxUtility.getPassword(BoxOTPActivity.this))
                        + "&" + CommonParameteres.KEY_LANGUAGE + "=" + lang
                        + "&" + CommonParameteres.KEY_VERSION + "=" + GBoxGlobal.version);
            } else {
                // signed up: signed in with this number, then the content again
                BoxUtility.savePhoneNumber(BoxOTPActivity.this, phoneNumber);
                // Sets isBack and clears the signed-out flag before leaving, so isUserSignedOut
                // then reports false.
                GBoxPreferences.setBooleanPref("isBack", BoxOTPActivity.this, true);
                BoxUtility.setUserSignedOur(BoxOTPActivity.this, false);
                Intent intent = new Intent(getApplicationContext(), BeginActivity.class);
                // CLEAR_TOP closes the screens above an existing BeginActivity in the task instead
                // of stacking a new one over the sign-up screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            super.onPostExecute(result);
        }
    }
}
