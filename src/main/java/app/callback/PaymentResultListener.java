/*
 * Callback contract receiving a payment's result, error, status and event notifications.
 */
package app.callback;

public interface PaymentResultListener {
    void notifyResult(ResultRetry result);
    void notifyError(Exception error);
    void notifyStatus(ConnectionRetry status);
    void notifyEvent(ServiceRetry event);
}
