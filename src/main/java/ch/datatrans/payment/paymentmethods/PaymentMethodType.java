package ch.datatrans.payment.paymentmethods;

public enum PaymentMethodType {
    GOOGLE_PAY("PAY"),
    KLARNA("KLN"),
    MELRIVEL("MLV"),
    PAY_PAL("PAP");

    /** The gateway's code of the payment method. */
    private final String identifier;

    PaymentMethodType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
