package app.webprocess

import ch.datatrans.payment.paymentmethods.PaymentMethodType

/**
 * A payment step that runs in a web page.
 */
data class PaymentMethodWebProcess(val url: String, val paymentMethodType: PaymentMethodType)
