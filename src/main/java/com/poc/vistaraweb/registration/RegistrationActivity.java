/*
 * Drives mobile-number registration by one-time code. The screen collects a number and asks the
 * presenter to request a code, then switches to a code input and asks the presenter to verify it.
 * The presenter reports back through the view methods here, which dismiss the shared progress
 * dialog and toggle between the number and code layouts. A local broadcast receiver, registered
 * only while the screen is resumed, can fill in the code or complete registration directly. On
 * success the number, password and password expiry are stored and the app moves on to
 * ReceiverActivity.
 */
package com.poc.vistaraweb.registration;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.hololo.library.otpview.OTPView;
import com.hololo.library.otpview.OnCompleteListener;
import com.poc.vistaraweb.ReceiverActivity;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.service.SessionStore;
import com.brasavan.network.util.StringUtils;
import com.vuscreen.common.rider.R;

public class RegistrationActivity extends AppCompatActivity implements PermissionListener, RegistrationContract.RegistrationView {
    RegistrationContract.RegistrationPresenter presenter;

    private RelativeLayout msisdnLayout, otpLayout;
    private EditText msisdnInput;
    private TextView msisdnLabel, resendOtpButton;
    private Button msisdnSubmit, otpSubmit;
    private ImageView editMsisdnIcon;
    private OTPView otpView;
    /**
     * Shown by showProgress and dismissed by showError, showOtpInput and onRegistrationSuccess; it
     * is made non-cancelable so it stays up until one of those callbacks runs.
     */
    private ProgressDialog progressDialog;
    private TedPermission permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // The presenter must exist before the saved-number check below, because that check may
        // call requestOtp straight away.
        presenter = new RegistrationPresenterImpl(this);

        msisdnLayout = findViewById(R.id.llMsisdn);
        msisdnInput = findViewById(R.id.et_msisdn);
        otpLayout = findViewById(R.id.llOtp);
        msisdnLabel = findViewById(R.id.tv_msisdn_edit);
        editMsisdnIcon = findViewById(R.id.iv_edit_msisdn);
        resendOtpButton = findViewById(R.id.tv_resend_otp);
        otpView = findViewById(R.id.otp_view);
        msisdnSubmit = findViewById(R.id.btn_msisdn_submit);
        otpSubmit = findViewById(R.id.btn_otp_submit);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // onRegistrationSuccess writes the same "mobile" key, so a returning user gets a code
        // request automatically without tapping submit. This check only needs 10 or more
        // characters, while the presenter needs exactly 10 after trimming, so an 11-character
        // saved value reaches the presenter and shows the invalid-number toast.
        SharedPreferences sp = getSharedPreferences("my_pref", MODE_PRIVATE);
        String mobile = sp.getString("mobile", null);
        if (mobile != null && mobile.length() >= 10) {
            msisdnInput.setText(mobile);
            presenter.requestOtp(false, msisdnInput.getText().toString());
        }

        msisdnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed untrimmed; the presenter trims only for its length check, so
                // surrounding spaces stay in the number sent to the service.
                presenter.requestOtp(false, msisdnInput.getText().toString());
            }
        });

        otpSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed here, unlike in the OTP requests.
                presenter.verifyOtp(otpView.getOtp(), msisdnInput.getText().toString().trim());
            }
        });

        otpView.setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(String otp) {
                // Reads the code from the view rather than the listener's argument, so both this
                // and the submit button send the same value.
                presenter.verifyOtp(otpView.getOtp(), msisdnInput.getText().toString().trim());
            }
        });

        editMsisdnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps the layouts back; the entered number is kept, and submitting again
                // starts a fresh request.
                msisdnLayout.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
            }
        });

        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend flag is carried into the OTP request payload.
                presenter.requestOtp(true, msisdnInput.getText().toString());
            }
        });

        // SMS and location permissions are requested at startup. The granted callback does
        // nothing, so the registration flow does not wait for the result.
        permissionHelper = new TedPermission(this)
                .setPermissionListener(this)
                .setPermissions(Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        permissionHelper.check();

        // Fetches remote settings independently of the registration requests.
        presenter.init();
    }

    @Override
    public void showInvalidMobileError() {
        Toast.makeText(this, "Please enter correct mobile number", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showInvalidOtpError() {
        Toast.makeText(this, "Please enter correct OTP", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String error) {
        progressDialog.dismiss();
        // The service reports failures without a server message as the literal "Error". This
        // case-insensitive comparison suppresses the toast for those, so only server or
        // connectivity messages reach the user.
        if (!error.equalsIgnoreCase("error")) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRegistrationSuccess() {
        // Reached both from the presenter after API verification and from the receiver's
        // "VerifiedOtp" branch.
        progressDialog.dismiss();

        SharedPreferences.Editor editor;
        editor = getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit();
        // The trimmed number is saved so the next onCreate can request a code automatically.
        editor.putString("mobile", msisdnInput.getText().toString().trim());
        editor.apply();

        finish();
        // Reads the password that the service or the broadcast receiver put in SessionStore, so it
        // must already be set before this method runs.
        AppPreferences.setWifiPassword(this, SessionStore.getInstance().getLastResponse());

        // Expiry is the current time in milliseconds plus getOtpVerification × 60 × 1000. For
        // example, a value of 30 adds 1,800,000 ms. The sum is a double, so String.valueOf stores
        // it in Java's exponent notation.
        AppPreferences.setPasswordExpiryTime(this, String.valueOf((double) System.currentTimeMillis() + AppPreferences.getOtpVerification(this) * 60L * 1000L));

        startActivity(new Intent(this, ReceiverActivity.class));
    }

    @Override
    public void showOtpInput() {
        progressDialog.dismiss();
        // Echoes the trimmed number beside the edit icon so the user can see where the code was
        // sent.
        msisdnLabel.setText(msisdnInput.getText().toString().trim());
        msisdnLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress(int resId) {
        progressDialog.setMessage(getResources().getString(resId));
        progressDialog.show();
    }

    // Fills the OTP from an incoming message, or finishes registration once verified elsewhere
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For "otp" broadcasts every non-digit is stripped before filling the view, so "Code:
            // 1234." becomes "1234".
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String otp = intent.getStringExtra("message");
                try {
                    if (!StringUtils.isEmpty(otp)) {
                        otpView.setOTP(otp.replaceAll("[^0-9]", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equalsIgnoreCase("VerifiedOtp")) {
                // The "VerifiedOtp" path stores the message as the password and completes
                // registration without the presenter, mirroring what the service does on API
                // success.
                String message = intent.getStringExtra("message");
                SessionStore.getInstance().setLastResponse(message);
                onRegistrationSuccess();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("otp");
        intentFilter.addAction("VerifiedOtp");
        // Registered in onResume and unregistered in onPause, so broadcasts sent while the screen
        // is paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void onPermissionGranted() {}
}
