/*
 * Builds the cancel, error and success page URLs for the payment gateway, with a different host in
 * sandbox mode.
 */
package app.payment;

public final class PaymentPageUrls {

    public final String cancelPageUrl;
    public final String errorPageUrl;
    public final String successPageUrl;

    public PaymentPageUrls(final String scheme, final boolean sandbox) {
        cancelPageUrl = buildUrl(scheme, "cancelPage.jsp", sandbox);
        errorPageUrl = buildUrl(scheme, "errorPage.jsp", sandbox);
        successPageUrl = buildUrl(scheme, "successPage.jsp", sandbox);
    }

    public static String buildUrl(final String scheme, final String pageName, final boolean sandbox) {
        return (scheme == null ? "https" : scheme) + "://" + (sandbox ? "pay.sandbox" : "pay") + ".paygate.example/upp/merchant/" + pageName;
    }
}
