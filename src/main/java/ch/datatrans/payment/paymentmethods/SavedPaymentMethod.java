package ch.datatrans.payment.paymentmethods;

import java.io.Serializable;

/**
 * A payment method saved with the transaction, found again by its alias.
 */
public class SavedPaymentMethod implements Serializable {
    private final PaymentMethodType type;
    private final String alias;

    public SavedPaymentMethod(PaymentMethodType type, String alias) {
        this.type = type;
        this.alias = alias;
    }

    public PaymentMethodType getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }
}
