package ch.datatrans.payment.exception

/**
 * The backend refused a request: its message, detail, error code, transaction id and extra fields.
 */
class BackendException(
    message: String?,
    val detail: String?,
    val code: Int,
    val transactionId: String?,
    val extras: Map<String, String>
) : TransactionException(message)
