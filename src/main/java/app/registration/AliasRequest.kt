package app.registration

import ch.datatrans.payment.paymentmethods.PaymentMethodType

import model.PaymentOptions

/**
 * A request to register a payment method and get its alias.
 */
data class AliasRequest(
    val merchantId: String,
    val referenceNumber: String,
    val registrationData: Map<String, Any> = emptyMap(),
    val registrationOptions: Map<String, Any> = emptyMap(),
    val currency: String = "CHF",
    val paymentMethodTypes: List<PaymentMethodType> = emptyList(),
    val options: PaymentOptions? = null
)
