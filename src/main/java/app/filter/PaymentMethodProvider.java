/*
 * Pairs a payment method type with a suspending lookup.
 */
package app.filter;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

import kotlin.coroutines.Continuation;

public interface PaymentMethodProvider {

    PaymentMethodType getPaymentMethodType();

    /**
     * Kotlin suspend signature: returns the value or a suspension marker.
     */
    Object awaitPaymentMethod(Continuation continuation);
}
