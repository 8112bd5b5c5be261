/*
 * Declares the three roles of the code-based registration flow. The view shows outcomes, the
 * presenter validates input and forwards it, and the service performs the requests and answers
 * through RegistrationCallback.
 */
package com.poc.vistaraweb.registration;

public interface RegistrationContract {
    interface RegistrationView {
        void showInvalidMobileError();
        void showInvalidOtpError();
        void showError(String error);
        void onRegistrationSuccess();
        void showOtpInput();
        void showProgress(int resId);
    }

    interface RegistrationPresenter {
        void requestOtp(boolean resend, String msisdn);
        void verifyOtp(String otp, String msisdn);
        void init();
    }

    interface RegistrationService {
        /**
         * The service reports each request's result through these; the presenter implements this
         * interface and relays each result to the view.
         */
        interface RegistrationCallback {
            void onOtpSent();
            void onVerified();
            void onError(String error);
        }

        void fetchConfig();
        void register(boolean simMode, boolean resend, String msisdn, RegistrationCallback callback);
        void verifyOtp(boolean simMode, String otp, String msisdn, RegistrationCallback callback);
    }
}
