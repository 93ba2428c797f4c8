package app.model

/**
 * The access control server's answer for a transaction.
 */
data class AcsResponse(val transactionId: String)

/**
 * Authorizes an authenticated transaction for a merchant.
 */
data class AuthorizationRequest(val merchantId: String, val transactionId: String)
