// Stand-in for the Melrivel SDK's result handler (ch.melrivel.payment.sdk), which is not served.
package ch.melrivel.payment.sdk;

public interface MelrivelPayResultHandler {
    void onResultAvailable(MelrivelPayResult result);
}
