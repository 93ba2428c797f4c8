package app.klarna

/**
 * Payment parameters
 *
 * @property token the token
 * @property categories the payment categories
 */
data class PaymentParameters(
    val token: String,
    val categories: String
)
