/*
 * Launcher activity that starts the registration screen and finishes itself at once, so pressing
 * back from registration does not land here.
 */
package com.poc.vistaraweb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.poc.vistaraweb.registration.RegistrationActivity;

/**
 * Launcher: opens the registration screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, RegistrationActivity.class));
        finish();
    }
}
