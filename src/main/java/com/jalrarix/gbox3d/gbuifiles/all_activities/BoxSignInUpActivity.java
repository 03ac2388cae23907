/*
 * Drives a combined sign-in and sign-up screen. Two header tabs switch between a login form and a
 * registration form, and tapping an empty phone field opens the Credentials API hint picker. The
 * picked number, with '+', spaces and dashes removed, goes into whichever form is visible. Sign-in
 * runs Login; on success it stores the password and phone and either reopens BeginActivity or runs
 * callContentAPI, whose ContentApi loads game categories and then opens MainActivityLatest.
 * Sign-up runs CheckUser, which opens BoxOTPActivity on a zero error code. The "isBack"
 * preference, set from intent extras and after a login, decides whether up and back navigation may
 * close the screen.
 */
package com.jalrarix.gbox3d.gbuifiles.all_activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalrarix.gbox3d.R;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxGlobal;
import com.jalrarix.gbox3d.extrafiles.all_objects.GBoxPreferences;
import com.jalrarix.gbox3d.extrafiles.all_objects.Game;
import com.jalrarix.gbox3d.extrafiles.all_objects.GamesCategoryNew;
import com.jalrarix.gbox3d.extrafiles.all_objects.TinyDB;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;
import com.jalrarix.gbox3d.gbmain.main_utility.BoxUtility;
import com.jalrarix.gbox3d.gbmain.main_utility.JSONParser;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the connection callbacks because showHintNumber registers this activity as both the
 * connection and failure listener of the GoogleApiClient; all three callbacks are left empty.
 */
public class BoxSignInUpActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String tag = "BoxSignInUpActivity";
    /**
     * The header layouts act as the two tab buttons, and the matching BG layouts are the strips
     * recoloured to mark the active tab.
     */
    private RelativeLayout mLayoutLoginHeader, mLayoutSignUpHeader,mLayoutLoginBG, mLayoutSignUpBG;
    private RelativeLayout mLayoutLogin, mLayoutSignUpMain;
    private EditText mEditTextPhoneLogin,mEditTextPhoneNumber;
    private EditText mEditTextPasswordLogin;
    private EditText mEditTextPassword,mEditTextConfirmPassword;
    private Button mButtonSignIn;
    private Button mButtonSignUp;

    /**
     * Set to true when the launching intent carries a "checkLogin" extra, whatever its value.
     */
    private boolean checkLogin = false;
    /**
     * Read from the boolean "disableSignUp" extra; when true the sign-up header is hidden so the
     * user cannot switch to the registration tab by tapping it.
     */
    private boolean disableSignup = false;
    /**
     * Shared with Login: doInBackground writes it from params[3], and the success dialog reads it
     * to choose between BeginActivity and callContentAPI.
     */
    String type = "";
    ProgressDialog pdialog;
    String phoneNumberForAlreadyPremium;
    private TextView mTextViewForgotPassword;
    private Context mContext;

    //region Resolve Credentials Variable
    private static final int RC_HINT_PHONE = 11;
    /**
     * Built in showHintNumber and required by showHintPhone to create the hint picker intent, so
     * it must exist before any phone field gets focus.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created in showHintNumber on the main thread; showKeyboard posts its delayed focus requests
     * through it.
     */
    private Handler handler;
    private InputMethodManager manager;
    /**
     * Delay in milliseconds that showKeyboard waits before focusing the field and asking for the
     * soft keyboard.
     */
    static final int POST_DELAY = 250;
    /**
     * True while the confirm field shows the active check icon; both password TextWatchers read
     * and reset it to keep the icon and the flag in step.
     */
    private boolean matching = false;
    /**
     * Loading dialog shared by ContentApi: each ContentApi constructor replaces it, and its
     * onPostExecute removes it through BoxUtility.removeDialog.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any language setting it applies is in place before the
        // layout is inflated.
        BoxUtility.setLanguage(this);
        setContentView(R.layout.box_activity_signin_up);
        mContext=this;
        // Must run before initGloble, because initGloble may focus a phone field at once and open
        // the hint picker, which needs mGoogleApiClient, and hideKeyboard, which needs manager.
        showHintNumber();
        initGloble();
        // Runs last because initGloble may first copy the "isAlreadyUser" extra into the "isBack"
        // preference that setupActionbar reads.
        setupActionbar();
    }


    public void showHintNumber() {
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
        // so no manual connect call is made anywhere here.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        handler = new Handler();
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    /**
     * Binds every view, wires the tab, field and button listeners, then picks the starting tab
     * from the intent. It also applies the back and sign-up flags and prefills both phone fields
     * with any stored number.
     */
    public void initGloble() {
        mLayoutLoginHeader = findViewById(R.id.layout_login_header);
        mLayoutSignUpHeader = findViewById(R.id.layout_signup_header);
        mLayoutLoginBG = findViewById(R.id.layout_login_bg);
        mLayoutSignUpBG = findViewById(R.id.layout_signup_bg);
        mLayoutLogin = findViewById(R.id.layout_login);
        mLayoutSignUpMain = findViewById(R.id.layout_signup_main);
        mButtonSignIn = findViewById(R.id.button_signin);
        mTextViewForgotPassword = findViewById(R.id.textview_forgot_password);
        mEditTextPhoneLogin = findViewById(R.id.edittext_phonenumber_signin);
        mEditTextPasswordLogin = findViewById(R.id.edittext_password);
        mButtonSignUp = findViewById(R.id.button_signup);
        mEditTextPhoneNumber = findViewById(R.id.edittext_phonenumber);
        mEditTextPassword = findViewById(R.id.edittext_password_signup);
        mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password_signup);

        //region Set Header And Its View
        mLayoutLoginHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginViewSetup();
            }
        });
        mLayoutSignUpHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpViewSetup();
            }
        });
        //endregion

        //region Edit Text
        mEditTextPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the login phone field focuses it and opens the hint picker only if it is
                // still empty.
                setupFouceView(mEditTextPhoneLogin);
            }
        });
        mEditTextPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFouceView(mEditTextPhoneNumber);
            }
        });
        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A password of at least 3 trimmed characters gets the active check. If the
                // confirm field was already marked as matching, that mark is cleared without
                // comparing again; otherwise the two trimmed texts are compared. Example: with
                // both fields holding "abc" and matching true, typing "abcd" resets the mark, and
                // deleting back to "abc" compares again and restores it.
                if(mEditTextPassword.getText().toString().trim().length() >=3){
                    mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check_active,0);
                    if(matching){
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check,0);
                        matching = false;
                    }else {
                        if(mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())){
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
                            matching = true;
                        }
                    }
                }else{
                    // Under 3 characters both icons go inactive and the match flag is cleared,
                    // whatever the confirm field holds.
                    mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check,0);
                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check,0);
                    matching = false;
                }
            }
        });
        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit first resets the confirm icon and flag. The active check returns only
                // when both trimmed texts have at least 3 characters and are equal.
                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check,0);
                matching = false;
                if(mEditTextPassword.getText().toString().trim().length() >=3 && mEditTextConfirmPassword.getText().toString().trim().length() >= 3){
                    if(mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())){
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check_active,0);
                        matching = true;
                    }
                }
            }
        });
        //endregion

        //region Sign Up Call Api
        mButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: network, phone not
                // empty, phone longer than 5 trimmed characters, password not empty, confirm not
                // empty, password longer than 2 trimmed characters, and finally an exact match of
                // the untrimmed password and confirm texts.
                if(BoxUtility.isOnline(mContext)){
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        if (mEditTextPhoneNumber.getText().toString().trim().length() > 5) {
                            if (mEditTextPassword.getText().toString().trim().length() > 0) {
                                if (mEditTextConfirmPassword.getText().toString().trim().length() > 0) {
                                    if (mEditTextPassword.getText().toString().trim().length() > 2) {
                                        if (mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                                            // The number is normalised by removing '+', spaces and
                                            // '-'; for example "+1 555-0100" becomes "15550100".
                                            // The same steps appear in sign-in, forgot password
                                            // and the hint result.
                                            String phoneNumber = mEditTextPhoneNumber.getText().toString().trim();
                                            if (phoneNumber.contains("+")) {
                                                phoneNumber = phoneNumber.replace("+", "");
                                            }
                                            if (phoneNumber.contains(" ")) {
                                                phoneNumber = phoneNumber.replace(" ", "");
                                            }
                                            if (phoneNumber.contains("-")) {
                                                phoneNumber = phoneNumber.replace("-", "");
                                            }
                                            String pass = mEditTextPassword.getText().toString().trim();
                                            GBoxPreferences.getStringPref("language", mContext);
                                            // CheckUser reads only the first two arguments, the
                                            // normalised number and the trimmed password, and
                                            // builds its own request URL from them.
                                            new CheckUser().execute(phoneNumber, pass, "signup", "https://cdn.gamesbox.example/gamesbox/Apis/checkuser?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&");
                                        } else {
                                            Toast.makeText(mContext,R.string.password_not_matched,Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext,R.string.password_character_length,Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // An empty field gets its own hint text as the error message.
                                    mEditTextConfirmPassword.setError(mEditTextConfirmPassword.getHint().toString() + "");
                                }
                            } else {
                                mEditTextPassword.setError(mEditTextPassword.getHint().toString() + "");
                            }
                        } else {
                            mEditTextPhoneNumber.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEditTextPhoneNumber.setError(mEditTextPhoneNumber.getHint().toString() + "");
                    }
                }else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                }
            }
        });
        //endregion

        //region Login Call Api
        mButtonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order of checks as sign-up but without a confirm field; the password and
                // number are trimmed before the number is normalised.
                if(BoxUtility.isOnline(BoxSignInUpActivity.this)){
                    if (mEditTextPhoneLogin.getText().toString().trim().length() > 0) {
                        if (mEditTextPhoneLogin.getText().toString().trim().length() > 5) {
                            if (mEditTextPasswordLogin.getText().toString().trim().length() > 0) {
                                if (mEditTextPasswordLogin.getText().toString().trim().length() > 2) {
                                    String phoneNumber = mEditTextPhoneLogin.getText().toString().trim();
                                    String pass = mEditTextPasswordLogin.getText().toString().trim();
                                    String lang = GBoxPreferences.getStringPref("language",mContext);
                                    if (phoneNumber.contains("+")) {
                                        phoneNumber = phoneNumber.replace("+", "");
                                    }
                                    if (phoneNumber.contains(" ")) {
                                        phoneNumber = phoneNumber.replace(" ", "");
                                    }
                                    if (phoneNumber.contains("-")) {
                                        phoneNumber = phoneNumber.replace("-", "");
                                    }
                                    // Argument order matters to Login: number, password, language
                                    // and type map to params[0] to params[3], and "signin" sends a
                                    // successful login back to BeginActivity.
                                    new Login().execute(phoneNumber, pass, lang, "signin");
                                } else {
                                    Toast.makeText(mContext,R.string.password_character_length,Toast.LENGTH_LONG).show();
                                }
                            } else {
                                mEditTextPasswordLogin.setError(mEditTextPasswordLogin.getHint().toString() + "");
                            }
                        } else {
                            mEditTextPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEditTextPhoneLogin.setError(mEditTextPhoneLogin.getHint().toString() + "");
                    }
                }else {
                    Toast.makeText(BoxSignInUpActivity.this, getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                }
            }
        });
        //endregion

        //region TextView Forget Password

        mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored phone number takes priority. The login field is used only when nothing
                // is stored, and then it is normalised the same way as in sign-in.
                String phonenumberUtility = BoxUtility.getPhoneNumber(BoxSignInUpActivity.this);
                BoxLogs.e(tag ,"phonenumberUtility:" + phonenumberUtility);
                if(phonenumberUtility != null && !phonenumberUtility.isEmpty()){
                    new forgetPasswordAPI().execute(phonenumberUtility);
                }else {
                    BoxLogs.e(tag,"edit:" + mEditTextPhoneLogin.getText());
                    if(mEditTextPhoneLogin.getText().toString().trim().length() > 0){
                        // This length check uses the untrimmed text, while the emptiness check
                        // above trims it.
                        if(mEditTextPhoneLogin.getText().toString().length() > 5){
                            String phonenumber = mEditTextPhoneLogin.getText().toString();
                            if (phonenumber.contains("+")) {
                                phonenumber = phonenumber.replace("+", "");
                            }
                            if (phonenumber.contains(" ")) {
                                phonenumber = phonenumber.replace(" ", "");
                            }
                            if (phonenumber.contains("-")) {
                                phonenumber = phonenumber.replace("-", "");
                            }
                            new forgetPasswordAPI().execute(phonenumber);
                        }else {
                            mEditTextPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    }else {
                        // When the field is empty, the field error and an alert dialog are both
                        // shown.
                        mEditTextPhoneLogin.setError(mEditTextPhoneLogin.getHint().toString() + "");
                        BoxUtility.alert(mContext,getString(R.string.forgetpassword_title),getString(R.string.no_phonenumber));
                    }
                }

            }
        });
        //endregion

        if(getIntent().hasExtra("tab_type")){
            try {
                int tabType = Integer.parseInt(getIntent().getStringExtra("tab_type"));
                if (tabType == 1) {
                    signUpViewSetup();
                } else {
                    loginViewSetup();
                    setSignUpPhoneNumberView();
                }
            } catch (Exception e) {
                loginViewSetup();
                setSignUpPhoneNumberView();
            }
        }else {
            signUpViewSetup();
        }
        if (getIntent().hasExtra("isAlreadyUser")) {
            BoxLogs.e(tag, "isAlreadyUser :" + getIntent().getExtras().getBoolean("isAlreadyUser"));
            // Copies "isAlreadyUser" into the "isBack" preference, which controls up and back
            // navigation for the rest of this screen's life.
            GBoxPreferences.setBooleanPref("isBack", this, getIntent().getExtras().getBoolean("isAlreadyUser"));
        }
        if (getIntent().hasExtra("checkLogin")) {
            checkLogin = true;
        }
        if (getIntent().hasExtra("disableSignUp")) {
            BoxLogs.e(tag, "disableSignUp");
            disableSignup = getIntent().getExtras().getBoolean("disableSignUp");

        }
        BoxLogs.e(tag, "disableSignup: " + String.valueOf(disableSignup));
        // Only the tab header is hidden; the tab chosen above stays as it is.
        if (disableSignup) {
            mLayoutSignUpHeader.setVisibility(View.GONE);
        }

        // The try block also absorbs a null stored number, since calling equals on null throws and
        // the prefill is then skipped.
        try {
            if (!BoxUtility.getPhoneNumber(this).equals("")) {
                BoxLogs.e(tag, "phoneNumber :" + BoxUtility.getPhoneNumber(this));
                mEditTextPhoneLogin.setText(BoxUtility.getPhoneNumber(this));
                mEditTextPhoneNumber.setText(BoxUtility.getPhoneNumber(this));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the login tab with the accent colour, shows only the login form, then focuses its
     * phone field, which opens the hint picker if that field is empty.
     */
    public void loginViewSetup() {
        mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.white));
        mLayoutLogin.setVisibility(View.VISIBLE);
        mLayoutSignUpMain.setVisibility(View.GONE);
        setSignInPhoneNumberLoginView();
    }

    /**
     * Mirror of loginViewSetup for the registration form and its phone field.
     */
    public void signUpViewSetup() {
        mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.white));
        mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mLayoutLogin.setVisibility(View.GONE);
        mLayoutSignUpMain.setVisibility(View.VISIBLE);
        setSignUpPhoneNumberView();
    }

    /**
     * Enabling and focusing happen on every call, but the hint picker opens only for an empty
     * field, so tapping a field that already holds text just focuses it.
     */
    public void setupFouceView(EditText editText) {
        editText.setEnabled(true);
        editText.requestFocus();
        if (TextUtils.isEmpty(editText.getText().toString())) {
            showHintPhone();
        }
    }

    /**
     * Hides the keyboard only when the sign-up phone field has focus, then asks the Credentials
     * API for a phone-number hint with a cancel button. The choice comes back in onActivityResult
     * under RC_HINT_PHONE; if launching throws, the exception is dropped and the field simply
     * stays focused.
     */
    private void showHintPhone() {
        hideKeyboard(mEditTextPhoneNumber);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), RC_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {

        }
    }

    /**
     * The request is posted after POST_DELAY milliseconds rather than run at once, so focus and
     * the implicit keyboard request happen on a later main-thread pass.
     */
    public void showKeyboard(final EditText view) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, POST_DELAY);
    }

    /**
     * The keyboard is hidden only when the currently focused view is exactly the given field.
     */
    public void hideKeyboard(EditText editText) {
        View view = getCurrentFocus();
        if (view.equals(editText)) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes the sign-up phone field focusable in touch mode and clickable before focusing it; any
     * exception along the way is swallowed.
     */
    public void setSignUpPhoneNumberView() {
        try {
            mEditTextPhoneNumber.setFocusable(true);
            mEditTextPhoneNumber.setFocusableInTouchMode(true);
            mEditTextPhoneNumber.setClickable(true);
            setupFouceView(mEditTextPhoneNumber);
        } catch (Exception e) {
        }
    }

    /**
     * Same as setSignUpPhoneNumberView, for the login phone field.
     */
    public void setSignInPhoneNumberLoginView() {
        try {
            mEditTextPhoneLogin.setFocusable(true);
            mEditTextPhoneLogin.setFocusableInTouchMode(true);
            mEditTextPhoneLogin.setClickable(true);
            setupFouceView(mEditTextPhoneLogin);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void setupActionbar() {
        BoxLogs.e(tag ,"setupActionbar");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        // The up arrow is shown only when "isBack" is true, the same preference that
        // onOptionsItemSelected and onBackPressed check.
        if (!GBoxPreferences.getBooleanPref("isBack", this)) {
            BoxLogs.e(tag ,"setupActionbar false");
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            BoxLogs.e(tag ,"setupActionbar true");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BoxLogs.e(tag ,"onActivityResult");
        switch (requestCode) {
            case RC_HINT_PHONE:
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if (credential.getId() != null) {
                        String phoneNumber = credential.getId();
                        if (phoneNumber.contains("+")) {
                            phoneNumber = phoneNumber.replace("+", "");
                        }
                        if (phoneNumber.contains(" ")) {
                            phoneNumber = phoneNumber.replace(" ", "");
                        }
                        if (phoneNumber.contains("-")) {
                            phoneNumber = phoneNumber.replace("-", "");
                        }
                        // Whether the sign-up form is visible decides which field gets the number;
                        // otherwise the login field gets it.
                        if (mLayoutSignUpMain.getVisibility() == View.VISIBLE) {
                            mEditTextPhoneNumber.setText(phoneNumber);
                        } else if (mEditTextPhoneLogin != null) {
                            mEditTextPhoneLogin.setText(phoneNumber);
                        }
                    } else {
                        if (mLayoutSignUpMain.getVisibility() == View.VISIBLE) {
                            showKeyboard(mEditTextPhoneNumber);
                        } else if (mEditTextPhoneLogin != null) {
                            showKeyboard(mEditTextPhoneLogin);
                        }
                    }
                } else {
                    if (mLayoutSignUpMain.getVisibility() == View.VISIBLE) {
                        showKeyboard(mEditTextPhoneNumber);
                    } else if (mEditTextPhoneLogin != null) {
                        showKeyboard(mEditTextPhoneLogin);
                    }
                }
                break;
        }
        // The superclass is called for every request code, including RC_HINT_PHONE after it has
        // been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up event is consumed in every case. It closes the screen only when "isBack" is true,
        // and then finish is called both through onBackPressed and directly.
        if (id == android.R.id.home) {
            if (GBoxPreferences.getBooleanPref("isBack", this)) {
                onBackPressed();
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does nothing while "isBack" is false and
        // otherwise just finishes this activity.
        if (GBoxPreferences.getBooleanPref("isBack", this)) {
            finish();
        }
    }

    /**
     * Sends the phone number, password, language and type given in params[0] to params[3] to the
     * login endpoint and reports the JSON reply through dialogs. On success it stores the
     * credentials and moves on to the next screen.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        String phoneNumb = "", passcode = "", lang = "";

        ProgressDialog pd;

        public Login() {
        }
        @Override
        protected void onPreExecute() {
            // A blocking dialog that cannot be cancelled by back or an outside tap, so the user
            // waits until onPostExecute dismisses it.
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            BoxLogs.e(tag ,"Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            BoxLogs.e(tag ,"Login doInBackground");
            // Written on the background thread to the activity field and read later in the success
            // dialog on the UI thread.
            type = params[3];
            passcode = params[1];
            lang = params[2];
            // fall back to English when no language is stored
            if(lang == null || lang.equals("")){
                lang = "en";
            }
            // Only the password is URL-encoded, so "a&b" is sent as "a%26b" and cannot break the
            // query; the phone number and language are appended as they are, after the
            // normalisation done by the callers.
            String url = "https://cdn.gamesbox.example/gamesbox/Apis/Login?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&type=" + type + "&phonenumber=" + params[0] + "&password=" + Uri.encode(params[1]) + "&language=" + lang + "&version=" + GBoxGlobal.version+"&isOrganic="+ BoxUtility.isOrganic(BoxSignInUpActivity.this)+"&isPremium="+ BoxUtility.isUserPremium(BoxSignInUpActivity.this)+"&isUnlocked="+ BoxUtility.getPremimSDK(BoxSignInUpActivity.this)+"&subPhoneNumber="+ BoxUtility.getSubscribePhoneNumber(BoxSignInUpActivity.this)+"&loginPhoneNumber="+ BoxUtility.getPhoneNumber(BoxSignInUpActivity.this);
            // keep the password out of the log
            String logUrl = url.replace("&password=" + Uri.encode(params[1]), "&password=***");
            BoxLogs.e(tag ,"Login url: " + logUrl);
            phoneNumb = params[0];
            JSONParser parser = new JSONParser();
            BoxLogs.e(tag ,"url : " + logUrl);
            // Returns whatever JSONParser yields; onPostExecute treats a null reply as a retrieval
            // error.
            return parser.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            BoxLogs.e(tag ,"Login result: " + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // A lowercase "error" key equal to 0 means success. Any other value shows the
                    // server's "result" text, and a missing key shows a generic error.
                    if (result.has("error")) {
                        if (result.getInt("error") == 0) {
                            AlertDialog.Builder adb = new AlertDialog.Builder(BoxSignInUpActivity.this);
                            adb.setMessage(getString(R.string.successfull_login));
                            // Credentials are stored only when OK is tapped, so dismissing the
                            // dialog another way stores nothing.
                            adb.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    BoxUtility.savePassword(mContext,passcode);
                                    BoxUtility.savePhoneNumber(mContext,phoneNumb);
                                    // Once logged in, "isBack" becomes true so up and back can
                                    // leave this screen from then on.
                                    GBoxPreferences.setBooleanPref("isBack", BoxSignInUpActivity.this, true);
                                    BoxUtility.setUserSignedOur(BoxSignInUpActivity.this,false);
                                    if(result.has("userId")){
                                        BoxUtility.setUserSignedOur(BoxSignInUpActivity.this,false);
                                    }
                                    // A "signin" type reopens BeginActivity with CLEAR_TOP and
                                    // tells it to skip its lookup; any other type loads content
                                    // through callContentAPI.
                                    if(type.equalsIgnoreCase("signin")){
                                        Intent intent = new Intent(getApplicationContext(), BeginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("isNeedToCallLookup", false);
                                        startActivity(intent);
                                        BoxSignInUpActivity.this.finish();
                                    }
                                    else {
                                        callContentAPI();
                                    }

                                }
                            });
                            AlertDialog alert = adb.create();
                            alert.show();
                        } else {
                            // For a wallet-subscribed user with a stored phone or password, a
                            // failed login sets "isBack" to false, which keeps the user on this
                            // screen.
                            if (BoxUtility.isGoogleWalletSubscribed(BoxSignInUpActivity.this)){
                                if(BoxUtility.getPhoneNumber(BoxSignInUpActivity.this) != null && !BoxUtility.getPhoneNumber(BoxSignInUpActivity.this).equals("")) {
                                    GBoxPreferences.setBooleanPref("isBack", BoxSignInUpActivity.this, false);
                                }
                                if(BoxUtility.getPassword(BoxSignInUpActivity.this) != null && !BoxUtility.getPassword(BoxSignInUpActivity.this).equals("")) {
                                    GBoxPreferences.setBooleanPref("isBack", BoxSignInUpActivity.this, false);
                                }
                            }
                            BoxUtility.alert(mContext, getString(R.string.error),result.getString("result"));
                            BoxLogs.e(tag ,"Login error message:  " + result.getString("result"));
                        }
                    } else {
                        BoxUtility.alert(mContext, getString(R.string.error),getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {

                    BoxUtility.alert(mContext, getString(R.string.error),getString(R.string.something_went_wrong_please_try_later));
                }
            } else {
                BoxUtility.alert(mContext,  getString(R.string.error),getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Checks a sign-up number and password against the checkuser endpoint. On a zero code it
     * stores the password and hands the number to BoxOTPActivity for verification, leaving this
     * activity open beneath it.
     */
    public class CheckUser extends AsyncTask<String, Integer, JSONObject>{
        ProgressDialog pd;
        String email_PhoneNb="", passcode = "",lang = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            BoxLogs.e(tag ,"Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            BoxLogs.e(tag ,"Check User doInBackground");
            email_PhoneNb = strings[0];
            passcode = strings[1];
            // Unlike Login, there is no "en" fallback here, so the stored language goes into the
            // URL as read.
            lang = GBoxPreferences.getStringPref("language", BoxSignInUpActivity.this);

            String url = "https://cdn.gamesbox.example/gamesbox/Apis/checkuser?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&username=" + strings[0] + "&password=" + Uri.encode(strings[1]) + "&language=" + lang + "&version=" + GBoxGlobal.version+"&isOrganic="+ BoxUtility.isOrganic(BoxSignInUpActivity.this)+"&isPremium="+ BoxUtility.isUserPremium(BoxSignInUpActivity.this)+"&isUnlocked="+ BoxUtility.getPremimSDK(BoxSignInUpActivity.this);

            // keep the password out of the log
            String logUrl = url.replace("&password=" + Uri.encode(strings[1]), "&password=***");
            BoxLogs.e(tag ,"Login url: " + logUrl);
            JSONParser parser = new JSONParser();
            BoxLogs.e(tag ,"url : " + logUrl);
            return parser.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            BoxLogs.e(tag ,"Login result: " + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // This reply uses capitalised "Error" and "Result" keys; a reply without
                    // "Error" throws and shows the username-or-password message from the catch
                    // block.
                    if(result.getInt("Error") == 0){

                        // The password is saved before verification, and the number travels to the
                        // OTP screen only as the "phonenumber" extra; "viewType" is a string and
                        // "tab_type" an int.
                        BoxUtility.savePassword(BoxSignInUpActivity.this,passcode);
                        Intent intent = new Intent(BoxSignInUpActivity.this, BoxOTPActivity.class);
                        intent.putExtra("viewType","1");
                        intent.putExtra("tab_type",0);
                        intent.putExtra("phonenumber",email_PhoneNb);
                        startActivity(intent);
                    }else {
                        BoxUtility.alert(mContext, getString(R.string.alert),result.getString("Result"));
                        BoxLogs.e(tag ,"Login error message:  " + result.getString("Result"));
                    }
                } catch (Exception e) {
                    BoxUtility.alert(mContext, getString(R.string.error),getString(R.string.username_pass_wrong));
                }
            } else {
                BoxUtility.alert(mContext, getString(R.string.error),getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Requests a password reset for the given number and shows the server's "result" text as a
     * dialog.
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
            BoxLogs.e(tag ,"Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            BoxLogs.e(tag ,"Login doInBackground");
            // A fresh random UUID is sent with each request as the TransactionID.
            String TransactionId = UUID.randomUUID().toString();
            String url = "https://cdn.gamesbox.example/gamesbox/Apis/ForgetPassword?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&phonenumber=" + params[0] + "&TransactionID=" + TransactionId +"&isPremium="+BoxUtility.isUserPremium(BoxSignInUpActivity.this)+ "&version=" + GBoxGlobal.version+"&language="+ GBoxPreferences.getStringPref("language",BoxSignInUpActivity.this)+"&isOrganic="+ BoxUtility.isOrganic(BoxSignInUpActivity.this)+"&isUnlocked="+ BoxUtility.getPremimSDK(BoxSignInUpActivity.this)+"&subPhoneNumber="+ BoxUtility.getSubscribePhoneNumber(BoxSignInUpActivity.this)+"&loginPhoneNumber="+ BoxUtility.getPhoneNumber(BoxSignInUpActivity.this);

            BoxLogs.e(tag ,"Login url: " + url);
            JSONParser parser = new JSONParser();
            BoxLogs.e(tag ,"url : " + url);
            return parser.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            BoxLogs.e(tag ,"Login result: " + result);

            if (pd != null && pd.isShowing()) {

                pd.dismiss();
            }
            if (result != null) {
                try {

                    // The server text is shown whenever both "error" and "result" exist, whatever
                    // the error value; without either key the generic message is shown.
                    if (result.has("error") && result.has("result")) {

                        BoxUtility.alert(mContext, getString(R.string.forgetpassword_title),result.getString("result"));
                    } else {
                        BoxUtility.alert(mContext, getString(R.string.error),getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    // A JSON error is reported with the no-internet message, the same one used for
                    // a null reply.
                    BoxUtility.alert(mContext, getString(R.string.forgetpassword_title),getString(R.string.no_internet_cnx_found));
                }
            } else {
                BoxUtility.alert(mContext, getString(R.string.error),getString(R.string.no_internet_cnx_found));
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Downloads the content JSON from the URL in param[0] and turns each HTML5 category into a
     * GamesCategoryNew holding its games. Along the way it collects favourite games. On success it
     * hands the list to MainActivityLatest through a static field and finishes this screen.
     */
    public class ContentApi extends AsyncTask<String, Void, ArrayList<GamesCategoryNew>> {

        public ContentApi() {
            // Each new task replaces the shared dialog field, so the dialog shown and removed
            // belongs to the most recently built task.
            dialog = BoxUtility.createDialog(BoxSignInUpActivity.this);
        }

        @Override
        protected void onPreExecute() {
            try {
                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<GamesCategoryNew> doInBackground(String... param) {
            JSONParser parser = new JSONParser();
            JSONArray categoryArray;

            try {
                TinyDB tinydb = new TinyDB(BoxSignInUpActivity.this);
                ArrayList<String> allfav = new ArrayList<>();

                ArrayList<GamesCategoryNew> categories = new ArrayList<>();
                ArrayList<Game> games = new ArrayList<>();

                // A null reply makes the has call throw, and the outer catch returns null.
                JSONObject jsonObject = parser.getJSONFromUrl(param[0]);
                if (jsonObject.has("Content")) {
                    JSONArray contentArray = jsonObject.getJSONArray("Content");
                    // Only the first element of "Content" is read.
                    JSONObject subcontent = contentArray.getJSONObject(0);
                    if (subcontent.has("HTML5")) {
                        categoryArray = subcontent.getJSONArray("HTML5");
                        for (int i = 0; i < categoryArray.length(); i++) {

                            JSONObject row = categoryArray.getJSONObject(i);
                            GamesCategoryNew category = GamesCategoryNew.getCategory(row);
                            String categoryID = "" + category.getId();

                            // BeginActivity.gamesArray is a static list replaced for each
                            // category. Every GamesCategoryNew keeps the list built for its own
                            // row, and a row without "Content" gets an empty list.
                            BeginActivity.gamesArray = new ArrayList<>();

                            //region Parse all games of a category
                            if (row.has("Content") && !row.isNull("Content")) {

                                JSONArray catArray = row.getJSONArray("Content");

                                BeginActivity.gamesArray = Game.getGames(
                                        catArray,
                                        category.getName(),
                                        categoryID);

                                //region Store all favourites
                                for (int j = 0; j < BeginActivity.gamesArray.size(); j++) {
                                    Game sourcegame = BeginActivity.gamesArray.get(j);
                                    // A game counts as a favourite only when its flag is the exact
                                    // string "True". The allfav id list keeps the first game with
                                    // each id, so games holds no duplicate ids.
                                    if (sourcegame.getIsFavorite() != null && sourcegame.getIsFavorite().equals("True") && !allfav.contains(sourcegame.getId())) {
                                        allfav.add(sourcegame.getId());
                                        games.add(sourcegame);

                                    }
                                }
                                //endregion

                            }
                            //endregion

                            String strID = "";
                            String strName = "";
                            String strIcon = "";

                            // The stored category takes its ID, Name and Icon straight from the
                            // row, defaulting to empty strings; the parsed category object is used
                            // only for the id and name given to the games.
                            if (row.has("ID")) {
                                strID = row.getString("ID");
                            }
                            if (row.has("Name")) {
                                strName = row.getString("Name");
                            }
                            if (row.has("Icon")) {
                                strIcon = row.getString("Icon");
                            }

                            GamesCategoryNew gamesCategoryNew = new GamesCategoryNew(strID, strName, strIcon, BeginActivity.gamesArray);
                            categories.add(gamesCategoryNew);
                        }
                        // Favourites are published in two places: the static
                        // FavoritesGameActivity.games list, and the id list under "ALLFAV" in
                        // TinyDB.
                        FavoritesGameActivity.games = games;
                        // save favorite game ids
                        tinydb.putListString("ALLFAV", allfav);
                        BoxLogs.e(tag, "GamesArray loaded ");

                    }

                    // With "Content" present but no "HTML5" entry, an empty list is returned,
                    // which onPostExecute treats like a failure.
                    return categories;
                }else{
                    return null;
                }
            } catch (Exception e) {
                BoxLogs.e(tag, "ContentApi Error doInBackground: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<GamesCategoryNew> categories) {
            try {
                // Only a non-empty list moves on to MainActivityLatest. Null or empty shows an
                // error dialog whose OK closes this screen.
                if (categories != null && categories.size() > 0) {
                    MainActivityLatest.lc_AllGames = categories;
                    BoxUtility.removeDialog(dialog);
                    Intent i = new Intent(BoxSignInUpActivity.this, MainActivityLatest.class);
                    startActivity(i);
                    finish();
                } else {
                    BoxUtility.removeDialog(dialog);
                    BoxLogs.e(tag, "ContentApi Error ");

                    showErrorMessageDialog(getResources().getString(R.string.api_not_responding));
                }
            } catch (Exception e) {
                // After an exception the dialog is removed and nothing else happens, so the user
                // stays on this screen.
                BoxUtility.removeDialog(dialog);
                BoxLogs.e(tag, "ContentApi Error : "+e.toString());
            }
            super.onPostExecute(categories);
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it finishes this activity.
     */
    private void showErrorMessageDialog(String msg) {
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(BoxSignInUpActivity.this, R.style.MyAlertDialogStyle);
        adb.setMessage(msg);
        adb.setCancelable(false);
        adb.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        adb.create().show();
    }

    /**
     * Clears the "ALLFAV" and "ALLRAT" lists in TinyDB before reloading. A missing stored country
     * falls back to the locale's country code; when offline it shows a toast and finishes instead.
     */
    private void callContentAPI(){
        if(BoxUtility.isOnline(BoxSignInUpActivity.this)) {
            TinyDB tinydb = new TinyDB(BoxSignInUpActivity.this);
            tinydb.remove("ALLFAV");
            tinydb.remove("ALLRAT");
            String phoneNumber = BoxUtility.getPhoneNumber(BoxSignInUpActivity.this);
            String country = BoxUtility.getCountry(BoxSignInUpActivity.this);
            if(country == null || country.isEmpty()){
                country = BoxSignInUpActivity.this.getResources().getConfiguration().locale.getCountry();
            }
            String url = "https://cdn.gamesbox.example/gamesbox/Apis/getContent?apisource=0&packageid=com.jalrarix.gbox3d&platformId=1&isPremium="+BoxUtility.isUserPremium(BoxSignInUpActivity.this)+ "&isOrganic="+BoxUtility.isOrganic(BoxSignInUpActivity.this)+"&phonenumber=" + phoneNumber + "&country=" + country + "&version=" + GBoxGlobal.version +"&language="+ GBoxPreferences.getStringPref("language",BoxSignInUpActivity.this)+"&isUnlocked="+BoxUtility.getPremimSDK(BoxSignInUpActivity.this)+"&subPhoneNumber="+BoxUtility.getSubscribePhoneNumber(BoxSignInUpActivity.this)+"&loginPhoneNumber="+BoxUtility.getPhoneNumber(BoxSignInUpActivity.this);
            BoxLogs.e(tag, "url: " + url);
            new ContentApi().execute(url);
        } else {
            Toast.makeText(BoxSignInUpActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Skips the title when it is an empty string; the dialog cannot be cancelled, and OK only
     * dismisses it.
     */
    public void alertDialog(final Context context, String title, String msg) {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(context);
        if (title.length() != 0) {
            a_builder.setTitle(title);
        }
        a_builder.setMessage(msg);
        a_builder.setCancelable(false);
        a_builder.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = a_builder.create();
        alert.show();
    }

}
