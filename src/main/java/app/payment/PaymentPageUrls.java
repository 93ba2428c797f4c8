package app.payment;

public final class PaymentPageUrls {

    public final String cancelPageUrl;
    public final String errorPageUrl;
    public final String successPageUrl;

    public PaymentPageUrls(final String baseUrl, final boolean sandbox) {
        cancelPageUrl = buildUrl(baseUrl, "cancelPage.jsp", sandbox);
        errorPageUrl = buildUrl(baseUrl, "errorPage.jsp", sandbox);
        successPageUrl = buildUrl(baseUrl, "successPage.jsp", sandbox);
    }

    public static String buildUrl(final String baseUrl, final String pageName, final boolean sandbox) {
        return (baseUrl == null ? "https" : baseUrl) + "://" + (sandbox ? "pay.sandbox" : "pay") + ".paygate.example/upp/merchant/" + pageName;
    }
}
