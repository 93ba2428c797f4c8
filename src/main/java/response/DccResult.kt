package response

/**
 * The gateway's currency conversion offer; the DCC fields are null when it makes none.
 */
data class DccResult(
    val transactionId: String,
    val dccCurrency: String?,
    val dccAmount: Long?,
    val dccRate: String?,
    val dccMarkupPercentage: String?
)
