/*
 * Validates the number and code before handing them to the remote service, and relays the
 * service's callbacks to the view. The view is supplied at construction and null-checked before
 * every use. The presenter passes itself as the callback for each request.
 */
package com.poc.vistaraweb.registration;

import com.brasavan.network.util.StringUtils;
import com.vuscreen.common.rider.R;

public class RegistrationPresenterImpl implements RegistrationContract.RegistrationService.RegistrationCallback, RegistrationContract.RegistrationPresenter {
    RegistrationContract.RegistrationView view;
    RegistrationContract.RegistrationService service;
    /**
     * Nothing here assigns it, so requests always take the API path.
     */
    private boolean simMode = false;

    RegistrationPresenterImpl(RegistrationContract.RegistrationView view) {
        this.view = view;
        this.service = new RegistrationRemoteService();
    }

    @Override
    public void requestOtp(boolean resend, String msisdn) {
        if (view == null) {
            return;
        }

        // Requires exactly 10 characters after trimming, so " 9876543210 " passes but is forwarded
        // with its spaces. The progress dialog appears only for valid input.
        if (!StringUtils.isEmpty(msisdn) && msisdn.trim().length() == 10) {
            view.showProgress(R.string.registration);
            service.register(simMode, resend, msisdn, this);
        } else {
            view.showInvalidMobileError();
        }
    }

    @Override
    public void verifyOtp(String otp, String msisdn) {
        if (view == null) {
            return;
        }

        // Requires exactly 4 characters after trimming; whether they are digits is not checked
        // here.
        if (!StringUtils.isEmpty(otp) && otp.trim().length() == 4) {
            view.showProgress(R.string.verify_otp);
            service.verifyOtp(simMode, otp, msisdn, this);
        } else {
            view.showInvalidOtpError();
        }
    }

    @Override
    public void init() {
        service.fetchConfig();
    }

    @Override
    public void onOtpSent() {
        if (this.view != null) {
            view.showOtpInput();
        }
    }

    @Override
    public void onVerified() {
        if (this.view != null) {
            view.onRegistrationSuccess();
        }
    }

    @Override
    public void onError(String error) {
        if (this.view != null) {
            view.showError(error);
        }
    }
}
