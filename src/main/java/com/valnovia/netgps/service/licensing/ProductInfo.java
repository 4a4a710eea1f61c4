/*
 * Carries one product's store listing and purchase details as public string fields. toBundle
 * copies all eight fields into a new Bundle, each keyed by the field's own name, so the record can
 * go wherever a Bundle is expected. A null field is stored as a null value under its key.
 */
package com.valnovia.netgps.service.licensing;

import android.os.Bundle;

public class ProductInfo {
    public String sku;
    public String price;
    public String title;
    public String desc;
    public String type;
    public String purchaseData;
    public String signature;
    public String subscriptionPeriod;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("sku", this.sku);
        bundle.putString("price", this.price);
        bundle.putString("title", this.title);
        bundle.putString("desc", this.desc);
        bundle.putString("type", this.type);
        bundle.putString("purchaseData", this.purchaseData);
        bundle.putString("signature", this.signature);
        bundle.putString("subscriptionPeriod", this.subscriptionPeriod);
        return bundle;
    }
}
