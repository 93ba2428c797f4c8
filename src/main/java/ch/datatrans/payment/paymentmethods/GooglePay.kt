package ch.datatrans.payment.paymentmethods

/**
 * The customer details Google Pay hands back with the payment data.
 */
data class GooglePayCustomerInfo(val email: String?, val shippingAddress: Map<String, String>?)

fun interface GooglePayCustomerInfoCallback {
    /** May throw GooglePayTransactionException to stop the payment. */
    fun onCustomerInfoReceived(customerInfo: GooglePayCustomerInfo)
}

/**
 * The merchant's Google Pay setup: who is paid, through which gateway, with which cards.
 */
data class GooglePayConfig(
    val merchantName: String,
    val merchantId: String,
    val gateway: String,
    val gatewayMerchantId: String,
    val allowedCardNetworks: List<String> = listOf("MASTERCARD", "VISA"),
    val customerInfoCallback: GooglePayCustomerInfoCallback? = null
)
