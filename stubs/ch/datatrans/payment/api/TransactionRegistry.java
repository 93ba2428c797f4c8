// Stand-in for the payment service's TransactionRegistry (ch.datatrans.payment.api), a billing
// service that is not rebuilt here. Nothing is paid: every transaction is cancelled, unless a
// test's own call set a success or an error for the next transaction.
package ch.datatrans.payment.api;

import android.app.Activity;

import ch.datatrans.payment.exception.TransactionException;

public final class TransactionRegistry {
    public static final TransactionRegistry INSTANCE = new TransactionRegistry();

    private TransactionSuccess nextSuccess;
    private TransactionException nextError;

    private TransactionRegistry() {
    }

    public void startTransaction(Activity activity, Transaction transaction) {
        TransactionSuccess success = nextSuccess;
        TransactionException error = nextError;
        nextSuccess = null;
        nextError = null;
        TransactionListener listener = transaction.getListener();
        if (success != null) {
            listener.onTransactionSuccess(success);
        } else if (error != null) {
            listener.onTransactionError(error);
        } else {
            listener.onTransactionCancel();
        }
    }

    /** For tests only: the next transaction succeeds with this result. */
    public void setNextSuccess(TransactionSuccess success) {
        nextSuccess = success;
    }

    /** For tests only: the next transaction fails with this error. */
    public void setNextError(TransactionException error) {
        nextError = error;
    }
}
