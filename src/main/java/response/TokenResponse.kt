package response

/**
 * The gateway's answer to a token request: the transaction and its token, or why none was made.
 */
data class TokenResponse(val transactionId: String?, val token: String?, val error: String?) {
    val result: String?
        get() = token
}
