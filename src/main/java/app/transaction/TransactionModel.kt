/*
 * Holds the customer's merchant-supplied extras and the state of one transaction: amount, options,
 * saved method, references, alias data, ids and tokens. Most of these properties are mutable so
 * they can be filled in as the transaction proceeds.
 */
package app.transaction

import app.registration.AliasRequest

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod

import model.PaymentAmount
import model.PaymentOptions

/**
 * What the merchant passes on about the customer.
 */
data class CustomerInfo(val extras: Map<String, String> = emptyMap())

/**
 * The library's one model of the running transaction.
 */
data class TransactionModel(
    var paymentAmount: PaymentAmount? = null,
    val options: PaymentOptions = PaymentOptions(),
    var savedMethod: SavedPaymentMethod? = null,
    var transactionRef: String? = null,
    var authentication: String? = null,
    var aliasRequest: AliasRequest? = null,
    var existingAlias: String? = null,
    var transactionId: String? = null,
    var pairingId: String? = null,
    val customerInfo: CustomerInfo = CustomerInfo(),
    var authToken: String? = null
) {
    /**
     * This reads paymentAmount on each access, so it follows every later assignment to it.
     */
    val amount: PaymentAmount?
        get() = paymentAmount
}
