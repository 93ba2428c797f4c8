// Stand-in for Google Pay's PaymentData (com.google.android.gms.wallet), which is not served: the
// payment JSON that the Google Pay sheet returns in its result intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public static PaymentData getFromIntent(Intent intent) {
        String json = intent.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public void putIntoIntent(Intent intent) {
        intent.putExtra(EXTRA, json);
    }

    public String toJson() {
        return json;
    }
}
