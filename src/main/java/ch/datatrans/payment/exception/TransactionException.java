/*
 * The base exception of the library's transaction failures, with or without a cause.
 */
package ch.datatrans.payment.exception;

/**
 * Why a transaction failed.
 */
public class TransactionException extends Exception {

    public TransactionException(String message) {
        super(message);
    }

    public TransactionException(String message, Throwable cause) {
        super(message, cause);
    }
}
