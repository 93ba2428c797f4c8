package app.callback;

/**
 * Receives the result, errors, status changes and events of a payment.
 */
public interface PaymentResultListener {
    void notifyResult(PaymentResult result);
    void notifyError(Exception error);
    void notifyStatus(PaymentStatus status);
    void notifyEvent(PaymentEvent event);
}
