/*
 * Fixed set of categories for payment methods; no constant carries data or behavior.
 */
package app.filter;

public enum PaymentMethodCategory {
    EXTERNAL_WEB_PROCESS,
    CREDIT_CARD,
    REQUIRES_APP_CALLBACK_SCHEME,
    REQUIRES_GOOGLE_PAY_CONFIG,
    REQUIRES_SAMSUNG_PAY_CONFIG,
    REQUIRES_EXTRA_AUTHORIZATION
}
