package app.registration

/**
 * A request to register a payment method and get its alias.
 */
data class AliasRequest(
    val merchantId: String,
    val referenceNumber: String,
    val registrationData: Map<String, Any> = emptyMap(),
    val registrationOptions: Map<String, Any> = emptyMap()
)
