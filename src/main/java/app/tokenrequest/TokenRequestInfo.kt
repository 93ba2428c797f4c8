package app.tokenrequest

import ch.datatrans.payment.paymentmethods.PaymentMethodType

import model.PaymentAmount
import model.PaymentOptions

fun interface TokenCallback {
    fun onResult(result: String?, error: String?)
}

/**
 * What a token is asked for, and who gets the answer.
 */
data class TokenRequestInfo(
    val amount: PaymentAmount,
    val paymentMethod: PaymentMethodType,
    val customer: PaymentOptions?,
    val callback: TokenCallback
)
