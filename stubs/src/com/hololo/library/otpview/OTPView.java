// Stand-in for the OTP entry view library, which no registry serves here: one numeric field that
// tells its listener when all four digits are in.
package com.hololo.library.otpview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A single number-only field capped at four digits that hands its text to the listener each time
 * it reaches four characters.
 */
public class OTPView extends EditText {

    private static final int DIGITS = 4;
    private OnCompleteListener listener;

    public OTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == DIGITS && listener != null) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    public String getOtp() {
        return getText().toString();
    }

    public void setOTP(String otp) {
        setText(otp);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }
}
