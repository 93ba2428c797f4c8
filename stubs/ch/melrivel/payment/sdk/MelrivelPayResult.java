// Stand-in for the Melrivel SDK's results (ch.melrivel.payment.sdk), which is not served.
package ch.melrivel.payment.sdk;

public enum MelrivelPayResult {
    TW_B_SUCCESS,
    TW_B_ERROR,
    TW_B_APP_NOT_INSTALLED,
    TW_B_CANCELLED
}
