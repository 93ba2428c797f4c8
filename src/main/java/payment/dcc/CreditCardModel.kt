/*
 * Holds immutable, serializable card entry details, where the payment method type and expiry date
 * may be null.
 */
package payment.dcc

import ch.datatrans.payment.paymentmethods.CardExpiryDate
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import java.io.Serializable

data class CreditCardModel(
    val paymentMethodType: PaymentMethodType?,
    val expiryDate: CardExpiryDate?,
    val number: String,
    val cvv: String
) : Serializable
