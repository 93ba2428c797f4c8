// Stand-in for the payment service's TransactionOptions (ch.datatrans.payment.api).
package ch.datatrans.payment.api;

public class TransactionOptions {
    private boolean testing;

    public void setTesting(boolean testing) {
        this.testing = testing;
    }
}
