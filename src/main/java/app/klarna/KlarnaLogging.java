/*
 * Turns off the Klarna mobile SDK's logging, using a static flag so that repeated calls skip the
 * SDK call.
 */
package app.klarna;

import com.klarna.mobile.sdk.api.KlarnaLoggingLevel;
import com.klarna.mobile.sdk.api.KlarnaMobileSDKCommon;

public abstract class KlarnaLogging {

    public static boolean loggingDisabled;

    public static void disableKlarnaLogging() {
        if (loggingDisabled) {
            return;
        }
        KlarnaMobileSDKCommon.Companion.setLoggingLevel(KlarnaLoggingLevel.Off);
        loggingDisabled = true;
    }
}
