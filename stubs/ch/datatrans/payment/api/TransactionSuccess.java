// Stand-in for the payment service's TransactionSuccess (ch.datatrans.payment.api).
package ch.datatrans.payment.api;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

public class TransactionSuccess {
    private final String transactionId;
    private final SavedPaymentMethod savedPaymentMethod;

    public TransactionSuccess(String transactionId, SavedPaymentMethod savedPaymentMethod) {
        this.transactionId = transactionId;
        this.savedPaymentMethod = savedPaymentMethod;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public SavedPaymentMethod getSavedPaymentMethod() {
        return savedPaymentMethod;
    }
}
