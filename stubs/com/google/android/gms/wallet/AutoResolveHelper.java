// Stand-in for Google Pay's AutoResolveHelper (com.google.android.gms.wallet), which is not served:
// the result code of a failed sheet and the status it carries.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static void putStatusIntoIntent(Intent intent, Status status) {
        intent.putExtra(EXTRA_STATUS, status);
    }
}
