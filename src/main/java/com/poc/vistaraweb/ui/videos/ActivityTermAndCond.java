/*
 * Terms-and-conditions screen. Tapping the terms text opens a dialog whose WebView shows a bundled
 * HTML page, and ticking the checkbox records acceptance in AppPreferences and closes the screen.
 * Closing the dialog changes nothing.
 */
package com.poc.vistaraweb.ui.videos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brasavan.network.database.preferences.AppPreferences;
import com.vuscreen.common.rider.R;

public class ActivityTermAndCond extends android.support.v7.app.AppCompatActivity {
    CheckBox termsCheckBox;
    TextView termsText;
    boolean accepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);
        termsCheckBox = (CheckBox) findViewById(R.id.check_box_term);
        termsText = (TextView) findViewById(R.id.tv_tnc);

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and WebView are built on every tap, so no state carries over from
                // an earlier viewing.
                final Dialog dialog = new Dialog(ActivityTermAndCond.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.webviewdialog);
                dialog.setCancelable(true);
                Button btClose = (Button) dialog.findViewById(R.id.bt_close);
                btClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

                WebView webView = (WebView) dialog.findViewById(R.id.wb_webview);
                webView.setScrollbarFadingEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                // JavaScript must stay enabled for any scripts in the bundled page to run.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUserAgentString("AndroidWebView");
                // Passing true also clears disk files, so the asset is loaded afresh rather than
                // from an earlier cached copy.
                webView.clearCache(true);
                webView.loadUrl("file:///android_asset/tncreliance.html");
                dialog.show();
            }
        });

        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked state is acted on; unticking does nothing, and nothing on this
                // screen sets acceptance back to false.
                if (buttonView.isChecked()) {
                    AppPreferences.setTermsAccepted(ActivityTermAndCond.this, true);
                    // Finishing right after saving returns to the screen below this one.
                    finish();
                }
            }
        });

    }
}
