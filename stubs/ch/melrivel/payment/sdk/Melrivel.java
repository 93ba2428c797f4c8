// Stand-in for the Melrivel SDK (ch.melrivel.payment.sdk), a payment service that is not served.
// No Melrivel app is on this machine, so every payment or registration answers
// TW_B_APP_NOT_INSTALLED on the main thread, unless a test's own call sets the next result.
package ch.melrivel.payment.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Melrivel {
    private static MelrivelPayResult nextResult;
    private static String lastCode;

    public void payWithCode(String code, MelrivelPayResultHandler handler, Activity activity) {
        answer(code, handler);
    }

    public void registerForUOF(String code, MelrivelPayResultHandler handler, Activity activity) {
        answer(code, handler);
    }

    private static void answer(String code, MelrivelPayResultHandler handler) {
        MelrivelPayResult result = nextResult == null ? MelrivelPayResult.TW_B_APP_NOT_INSTALLED : nextResult;
        nextResult = null;
        lastCode = code;
        new Handler(Looper.getMainLooper()).post(() -> handler.onResultAvailable(result));
    }

    /** For tests only: what the next payment or registration answers. */
    public static void setNextResult(MelrivelPayResult result) {
        nextResult = result;
    }

    /** The code of the last payment or registration. */
    public static String getLastCode() {
        return lastCode;
    }
}
