// Stand-in for the payment service's TransactionListener (ch.datatrans.payment.api).
package ch.datatrans.payment.api;

import ch.datatrans.payment.exception.TransactionException;

public interface TransactionListener {
    void onTransactionSuccess(TransactionSuccess transactionSuccess);

    void onTransactionError(TransactionException transactionException);

    void onTransactionCancel();
}
