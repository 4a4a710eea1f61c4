package com.valnovia.netgps.service.licensing;

import android.content.Context;
import android.os.Bundle;

import com.valnovia.netgps.model.Logger;
import com.valnovia.netgps.service.EventBundle;
import com.valnovia.netgps.service.ServiceMain;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import store.billing.BillingService;
import store.licensing.LicenseServer;

/**
 * Holds the licence and purchase state. check() asks the store's licensing service, whose answer
 * comes back through the LicenseCallback, and reads the bought products from the billing service.
 * Each answer is posted as a LicenseStatusEvent whose "type" is 1 for the licence and 2 for the
 * purchases. Only those answers change the state.
 */
public class LicenseChecker {
    public static final int STATUS_UNCHECKED = 0;
    public static final int STATUS_LICENSED = 1;
    public static final int STATUS_UNLICENSED = 2;
    public static final int STATUS_ERROR = 3;

    public static final String SKU_PREMIUM = "premium";
    public static final String SKU_PATRON = "patron";

    public static class LicenseStatusEvent extends EventBundle {
    }

    public final String logTag = this.getClass().getName();
    private final Logger logger = ServiceMain.logger;
    private final LicenseWatcher watcher;
    private LicenseCallback callback;
    private volatile int status = STATUS_UNCHECKED;
    private volatile ArrayList<ProductInfo> products = new ArrayList<>();
    private volatile Bundle config;

    public LicenseChecker(Context context) {
        // The watcher runs the trial limit while neither licensed nor purchased.
        watcher = new LicenseWatcher(this);
        watcher.start(context);
    }

    public void setCallback(LicenseCallback callback) {
        this.callback = callback;
        callback.setChecker(this);
    }

    public void check() {
        LicenseServer.checkAccess(callback);
        ArrayList<ProductInfo> bought = new ArrayList<>();
        for (BillingService.Purchase purchase : BillingService.getPurchases()) {
            ProductInfo info = new ProductInfo();
            info.sku = purchase.sku;
            info.type = purchase.type;
            info.purchaseData = purchase.purchaseData;
            bought.add(info);
        }
        products = bought;
        logger.log(logTag, 3, "purchases " + bought.size());
        post(2);
    }

    void onLicenseAnswer(int status, int reason) {
        this.status = status;
        logger.log(logTag, 3, "license status " + status + " reason " + reason);
        post(1);
    }

    private void post(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        EventBundle event = new LicenseStatusEvent();
        event.data = bundle;
        EventBus.getDefault().post(event);
    }

    private boolean hasProduct(String sku) {
        for (ProductInfo info : products) {
            if (sku.equals(info.sku)) return true;
        }
        return false;
    }

    public boolean isLicensed() {
        return status == STATUS_LICENSED;
    }

    public boolean isPurchased() {
        return hasProduct(SKU_PREMIUM) || hasProduct(SKU_PATRON);
    }

    /**
     * One of the STATUS_ values: the licensing service's last answer.
     */
    public int getStatus() {
        return status;
    }

    /**
     * The supporter flags the UI reads: key_prem (licensed copy or premium bought) and key_patron.
     */
    public Bundle getSnapshot() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_prem", isLicensed() || hasProduct(SKU_PREMIUM));
        bundle.putBoolean("key_patron", hasProduct(SKU_PATRON));
        return bundle;
    }

    /**
     * The whole state: status, licensed, purchased, the bought products and the last config.
     */
    public Bundle getState() {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putBoolean("licensed", isLicensed());
        bundle.putBoolean("purchased", isPurchased());
        ArrayList<Bundle> productList = new ArrayList<>();
        for (ProductInfo info : products) productList.add(info.toBundle());
        bundle.putParcelableArrayList("products", productList);
        bundle.putBundle("config", config);
        return bundle;
    }

    /**
     * Keeps the client's config; it is reported by getState and grants nothing.
     */
    public void updateConfig(Bundle newConfig) {
        config = newConfig;
    }
}
