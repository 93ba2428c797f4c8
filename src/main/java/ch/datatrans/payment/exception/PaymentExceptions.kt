package ch.datatrans.payment.exception

import ch.datatrans.payment.paymentmethods.PaymentMethodType

/**
 * A payment method could not be authenticated; the message is the cause's.
 */
class AuthenticationException(cause: Exception, val paymentMethodType: PaymentMethodType, val transactionId: String?) :
    TransactionException(cause.message, cause)

/**
 * Thrown by the merchant's Google Pay customer-info callback to stop the payment.
 */
class GooglePayTransactionException(message: String) : TransactionException(message)

/**
 * A technical failure of a payment method.
 */
class TechnicalException(message: String, cause: Throwable?, val paymentMethodType: PaymentMethodType, val transactionId: String?) :
    TransactionException(message, cause)
