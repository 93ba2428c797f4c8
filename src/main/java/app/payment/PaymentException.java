/*
 * Unchecked payment failure, optionally carrying the IOException that caused it.
 */
package app.payment;

import java.io.IOException;

public final class PaymentException extends RuntimeException {

    public PaymentException(final String message) {
        super(message);
    }

    /**
     * Keeps the I/O failure as the cause.
     */
    public PaymentException(final String message, final IOException exception) {
        super(message, exception);
    }
}
