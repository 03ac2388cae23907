/*
 * Lets the user change their password, and request recovery of a forgotten one, from one screen.
 * onCreate inflates the layout and calls initGloble. initGloble binds the fields and wires two
 * text watchers that share the matching flag to toggle check icons. It also wires a submit button
 * that validates input before starting UpdatePassword, and a link that opens a phone-number dialog
 * which starts forgetPasswordAPI. Each task shows a blocking progress dialog, builds a query URL
 * with account and device flags from BoxUtility, and fetches JSON through JSONParser in the
 * background. It then reports the outcome on the main thread by toast, alert or closing the
 * screen.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbmain.main_utility.JSONParser;

import java.util.UUID;

import org.json.JSONObject;

public class UpdatePasswordActivity extends AppCompatActivity {
    /**
     * Log tag shared by both inner tasks.
     */
    private String tag = "UpdatePasswordActivity";
    private Button mButtonChangePassword;
    private EditText mEditTextNewPassword;
    private EditText mEditTextOldPassword;
    private EditText mEditTextConfirmPassword;
    private TextView mTextViewForgotPassword;
    /**
     * Shared by both watchers; true only while the confirm field shows the active check icon for a
     * pair found equal after trimming.
     */
    private boolean matching = false;
    /**
     * Assigned in onCreate before initGloble runs, because the listeners, progress dialogs and
     * alerts all use it.
     */
    private Context mContext;
    String mLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it changes is already in place when the layout
        // inflates.
        BoxUtility.setLanguage(this);
        setContentView(R.layout.box_activity_updatepass);
        mContext = UpdatePasswordActivity.this;
        setupActionbar();
        // Must follow setContentView, since every findViewById here needs the inflated layout.
        initGloble();
    }

    private void initGloble() {
        mButtonChangePassword = findViewById(R.id.button_update_password);
        mEditTextNewPassword = findViewById(R.id.edittext_new_password);
        mEditTextOldPassword = findViewById(R.id.edittext_old_password);
        mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password_signup);
        mTextViewForgotPassword = findViewById(R.id.textview_forgot_password);

        mEditTextNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Three trimmed characters is the same minimum the submit button enforces with
                // length > 2. Example: "  ab " trims to "ab" (2 characters) and takes the else
                // branch, which resets both icons and clears matching.
                if (mEditTextNewPassword.getText().toString().trim().length() >= 3) {
                    mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0,
                            0, R.drawable.check_active, 0);
                    // If the pair was already marked matching, any edit here clears the mark and
                    // resets the confirm icon without comparing again. Otherwise the trimmed
                    // values are compared and marked if equal. Example: with confirm holding
                    // "abcd", typing the final "d" into new marks the pair, and the next edit
                    // clears it.
                    if (matching) {
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.check, 0);
                        matching = false;
                    } else if (mEditTextNewPassword.getText().toString().trim()
                            .equals(mEditTextConfirmPassword.getText().toString().trim())) {
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.check_active, 0);
                        matching = true;
                    }
                } else {
                    mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0,
                            0, R.drawable.check, 0);
                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,
                            0, R.drawable.check, 0);
                    matching = false;
                }
            }
        });
        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Starts from the inactive state on every edit, so the icon and flag are
                // recomputed from scratch. They turn active only when both trimmed values reach
                // three characters and are equal.
                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.check, 0);
                matching = false;
                if (((mEditTextNewPassword.getText().toString().trim().length()) >= 3)
                        && (mEditTextConfirmPassword.getText().toString().trim().length() >= 3)
                        && (mEditTextNewPassword.getText().toString().trim()
                        .equals(mEditTextConfirmPassword.getText().toString().trim()))) {
                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,
                            0, R.drawable.check_active, 0);
                    matching = true;
                }
            }
        });

        mButtonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                 * Check if internet connection is available or not
                 * if available then proceed else display alert for no internet connectivity
                 */

                if (BoxUtility.isOnline(mContext)) {
                    // Checks run in a fixed order and stop at the first failure: old present, new
                    // present, new over two trimmed characters, confirm present, old differs from
                    // new, new equals confirm. Empty fields get their own hint as an inline error;
                    // the other failures show a toast.
                    if (mEditTextOldPassword.getText().toString().trim().length() > 0) {
                        if (mEditTextNewPassword.getText().toString().trim().length() > 0) {
                            if (mEditTextNewPassword.getText().toString().trim().length() > 2) {
                                if (mEditTextConfirmPassword.getText().toString().trim().length() > 0) {
                                    // These two comparisons use the untrimmed text, unlike the
                                    // watchers, so "abc " and "abc" count as different here.
                                    if (!mEditTextOldPassword.getText().toString().equals(mEditTextNewPassword.getText().toString())) {
                                        if (mEditTextNewPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                                            String lang = GBoxPreferences.getStringPref("language", mContext);
                                            String phoneNumber = BoxUtility.getPhoneNumber(UpdatePasswordActivity.this);
                                            // Arguments are positional (phone, old password, new
                                            // password, language), and doInBackground reads them
                                            // by index 0 to 3, so this order must stay in step
                                            // with it.
                                            new UpdatePassword().execute(phoneNumber, mEditTextOldPassword.getText().toString(), mEditTextNewPassword.getText().toString(), lang);
                                        } else {
                                            Toast.makeText(mContext, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(mContext, R.string.old_password_different, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    mEditTextConfirmPassword.setError(mEditTextConfirmPassword.getHint()
                                            .toString());
                                }
                            } else {
                                Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            mEditTextNewPassword.setError(mEditTextNewPassword.getHint().toString());
                        }
                    } else {
                        mEditTextOldPassword.setError(mEditTextOldPassword.getHint().toString());
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.api_didnot_respond_due_to_nointernet), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The recovery dialog is built anew on each tap and is not cancelable, so only its two
        // buttons close it.
        mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.layout_recover_password, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UpdatePasswordActivity.this);
                alertDialog.setTitle(getString(R.string.forgot_password));
                alertDialog.setView(view);
                alertDialog.setCancelable(false);
                final AlertDialog dialog = alertDialog.create();
                final EditText mEditTextPhone = view.findViewById(R.id.edittext_phonenumber);
                Button cancelButton = view.findViewById(R.id.button_cancel);
                Button okButton = view.findViewById(R.id.button_ok);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String language = GBoxPreferences.getStringPref("language", mContext);
                        if (mEditTextPhone.getText().toString().length() > 0) {
                            // The length check uses the raw text, before trimming and stripping.
                            // Example: "+1 555-0100" is 11 characters, so it passes and is sent as
                            // "15550100"; "12345" is rejected with the invalid-number error.
                            if (mEditTextPhone.getText().toString().length() > 5) {
                                String phoneNumber = mEditTextPhone.getText().toString().trim();
                                if (phoneNumber.contains("+")) {
                                    phoneNumber = phoneNumber.replace("+", "");
                                }
                                if (phoneNumber.contains(" ")) {
                                    phoneNumber = phoneNumber.replace(" ", "");
                                }
                                if (phoneNumber.contains("-")) {
                                    phoneNumber = phoneNumber.replace("-", "");
                                }
                                // The dialog closes before the task starts, and the task's own
                                // progress dialog then takes its place.
                                dialog.dismiss();
                                new forgetPasswordAPI().execute(phoneNumber, language);
                            } else {
                                mEditTextPhone.setError(getString(R.string.phone_number_invalid));
                            }
                        } else {
                            mEditTextPhone.setError(mEditTextPhone.getHint().toString());
                        }

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Turns on the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
     */
    public void setupActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.change_password));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the up arrow, onBackPressed and then finish both run. Every other item goes to the
        // superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the password change in the background and, on the main thread, shows the server's
     * verdict or closes the screen on success.
     */
    public class UpdatePassword extends AsyncTask<String, Integer, JSONObject> {
        String lang = "";

        /**
         * Created in onPreExecute and dismissed in onPostExecute, but only if it is still showing.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Back presses and outside taps cannot dismiss it, so input stays blocked until
            // onPostExecute closes it.
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            BoxLogs.e(tag, "Change Password onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            BoxLogs.e(tag, "Login doInBackground");
            // A null or empty language falls back to "en"; the result is kept in the lang field.
            lang = params[3];
            if (lang == null || lang.equals(""))
                lang = "en";
            // Only the two passwords go through Uri.encode, so characters such as & or = inside
            // them stay within their own parameter.
            String url = "https://api-server.example/gamesbox/Apis/UpdatePassword" +
                    "?apisource=0&" +
                    "packageid=com.jalrarix.gbox3d&" +
                    "platformId=1&" +
                    "phonenumber=" + params[0] +
                    "&oldpassword=" + Uri.encode(params[1]) +
                    "&language=" + lang +
                    "&version=" + GBoxGlobal.version +
                    "&newpassword=" + Uri.encode(params[2]) +
                    "&isPremium=" + BoxUtility.isUserPremium(UpdatePasswordActivity.this) +
                    "&isOrganic=" + BoxUtility.isOrganic(UpdatePasswordActivity.this) +
                    "&isUnlocked=" + BoxUtility.getPremimSDK(UpdatePasswordActivity.this) +
                    "&subPhoneNumber=" + BoxUtility.getSubscribePhoneNumber(UpdatePasswordActivity.this) +
                    "&loginPhoneNumber=" + BoxUtility.getPhoneNumber(UpdatePasswordActivity.this);
            // The query carries the passwords, so only the endpoint is logged
            String loggedUrl = url.substring(0, url.indexOf('?'));
            // indexOf('?') always finds the separator in the literal above, so the substring never
            // receives -1 and the log holds just scheme, host and path.
            BoxLogs.e(tag, "Login url: " + loggedUrl);
            JSONParser jParser = new JSONParser();
            BoxLogs.e(tag, "url : " + loggedUrl);
            return jParser.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            BoxLogs.e(tag, "Login result: " + json);

            if (pd != null && pd.isShowing())
                pd.dismiss();
            // Check internet connection error.

            if (json != null) {
                // Any exception while reading the response lands in the catch and shows the
                // try-later message. Examples are a non-numeric error value, or a missing result
                // when error is 1.
                try {
                    // A missing or JSON-null error key shows the generic retrieval error. An error
                    // of 1 shows the server's result text, 0 confirms with a toast and closes the
                    // screen, and any other number only reaches the log line below.
                    if (json.has("error") && !json.isNull("error")) {
                        int error = json.getInt("error");
                        if (error == 1) {
                            // error
                            BoxUtility.alert(mContext, getString(R.string.error), json.getString("result"));
                        }
                        if (error == 0) {
                            Toast.makeText(UpdatePasswordActivity.this, R.string.password_success, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        BoxUtility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
                    }
                    BoxLogs.e(tag, "PastExecute :" + json.toString());
                } catch (Exception e) {
                    // error
                    BoxUtility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                }
            } else {
                // error
                BoxUtility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Requests password recovery for the phone number entered in the dialog and shows the server's
     * reply in an alert.
     */
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            BoxLogs.e(tag, "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            BoxLogs.e(tag, "Login doInBackground");
            // A fresh random UUID is generated for each request and sent as TransactionID.
            String transactionId = UUID.randomUUID().toString();

            // Carries the normalized phone from the dialog and the same account and device flags
            // as UpdatePassword, with the language read straight from preferences.
            String url = "https://api-server.example/gamesbox/Apis/ForgetPassword" +
                    "?apisource=0&" +
                    "packageid=com.jalrarix.gbox3d&" +
                    "platformId=1&" +
                    "phonenumber=" + params[0] +
                    "&TransactionID=" + transactionId +
                    "&isPremium=" + BoxUtility.isUserPremium(UpdatePasswordActivity.this) +
                    "&version=" + GBoxGlobal.version +
                    "&language=" + GBoxPreferences.getStringPref("language", UpdatePasswordActivity.this) +
                    "&isOrganic=" + BoxUtility.isOrganic(UpdatePasswordActivity.this) +
                    "&isUnlocked=" + BoxUtility.getPremimSDK(UpdatePasswordActivity.this) +
                    "&subPhoneNumber=" + BoxUtility.getSubscribePhoneNumber(UpdatePasswordActivity.this) +
                    "&loginPhoneNumber=" + BoxUtility.getPhoneNumber(UpdatePasswordActivity.this);
            BoxLogs.e(tag, "Login url: " + url);
            JSONParser jParser = new JSONParser();
            BoxLogs.e(tag, "url : " + url);
            return jParser.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            BoxLogs.e(tag, "Login result: " + json);

            if (pd != null && pd.isShowing())
                pd.dismiss();
            // Check internet connection error.

            if (json != null) {
                try {
                    // Whenever both keys exist, the server's result text is shown under the
                    // recovery title, whatever the error value; if either key is absent, a generic
                    // error appears.
                    if (json.has("error") && json.has("result")) {
                        BoxUtility.alert(mContext, getString(R.string.forgetpassword_title), json.getString("result"));
                    } else {
                        BoxUtility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    // Any exception while reading the response shows the no-connection message
                    // under the recovery title.
                    BoxUtility.alert(mContext, getString(R.string.forgetpassword_title), getString(R.string.no_internet_cnx_found));
                }
            } else {
                // A null response is reported as no connection, the case the comment above refers
                // to.
                BoxUtility.alert(mContext, getString(R.string.error), getString(R.string.no_internet_cnx_found));
            }
            super.onPostExecute(json);
        }
    }

}
