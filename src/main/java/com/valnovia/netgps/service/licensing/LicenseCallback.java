package com.valnovia.netgps.service.licensing;

import store.licensing.LicenseServer;

/**
 * Receives the licensing service's answer to a check (allowed, refused or error) and hands it to
 * the LicenseChecker it was set on with LicenseChecker.setCallback.
 */
public class LicenseCallback implements LicenseServer.Callback {
    private volatile LicenseChecker checker;

    void setChecker(LicenseChecker checker) {
        this.checker = checker;
    }

    @Override
    public void allow(int reason) {
        checker.onLicenseAnswer(LicenseChecker.STATUS_LICENSED, reason);
    }

    @Override
    public void dontAllow(int reason) {
        checker.onLicenseAnswer(LicenseChecker.STATUS_UNLICENSED, reason);
    }

    @Override
    public void applicationError(int errorCode) {
        checker.onLicenseAnswer(LicenseChecker.STATUS_ERROR, errorCode);
    }
}
