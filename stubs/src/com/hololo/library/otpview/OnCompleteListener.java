// Stand-in for the OTP entry view library, which no registry serves here.
package com.hololo.library.otpview;

public interface OnCompleteListener {
    void onComplete(String otp);
}
