// Stand-in for the payment service's Transaction (ch.datatrans.payment.api), a billing service that
// is not rebuilt here: a transaction id, its listener and its options.
package ch.datatrans.payment.api;

public class Transaction {
    private final String transactionId;
    private final TransactionOptions options = new TransactionOptions();
    private TransactionListener listener;

    public Transaction(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionListener getListener() {
        return listener;
    }

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public TransactionOptions getOptions() {
        return options;
    }
}
