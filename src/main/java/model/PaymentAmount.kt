package model

import ch.datatrans.payment.paymentmethods.GooglePayConfig
import ch.datatrans.payment.paymentmethods.PaymentMethodType

/**
 * What is paid, to whom and how, with the text that shows the amount.
 */
data class PaymentAmount(
    val amount: Long,
    val currency: String,
    val merchantId: String,
    val referenceNumber: String,
    val paymentMethodTypes: List<PaymentMethodType>,
    val options: PaymentOptions?,
    val displayText: String
)

/**
 * The options of a payment: the customer details sent with it and the Google Pay setup.
 */
data class PaymentOptions(val customerInfo: Map<String, String> = emptyMap(), val google_pay: GooglePayConfig? = null)
