// Stand-in for the payment service's TransactionRegistry (ch.datatrans.payment.api), a billing
// service that is not rebuilt here. Nothing is paid: every transaction is cancelled, unless a
// test's own call set a success or an error for the next transaction. A success carries the
// started transaction's id.
package ch.datatrans.payment.api;

import android.app.Activity;

import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

public final class TransactionRegistry {
    public static final TransactionRegistry INSTANCE = new TransactionRegistry();

    private boolean nextSuccess;
    private SavedPaymentMethod nextSavedPaymentMethod;
    private TransactionException nextError;

    private TransactionRegistry() {
    }

    public void startTransaction(Activity activity, Transaction transaction) {
        boolean success = nextSuccess;
        TransactionException error = nextError;
        nextSuccess = false;
        nextError = null;
        TransactionListener listener = transaction.getListener();
        if (success) {
            listener.onTransactionSuccess(new TransactionSuccess(transaction.getTransactionId(), nextSavedPaymentMethod));
        } else if (error != null) {
            listener.onTransactionError(error);
        } else {
            listener.onTransactionCancel();
        }
    }

    /** For tests only: the next transaction succeeds, saving this payment method or none (null). */
    public void setNextSuccess(SavedPaymentMethod savedPaymentMethod) {
        nextSuccess = true;
        nextSavedPaymentMethod = savedPaymentMethod;
    }

    /** For tests only: the next transaction fails with this error. */
    public void setNextError(TransactionException error) {
        nextError = error;
    }
}
