/*
 * Keeps the currency conversion offer for one transaction as mutable, serializable state, which
 * updateFromResult fills from a DccResult.
 */
package payment.dcc

import response.DccResult
import java.io.Serializable

data class CreditCardDCCModel(
    var transactionId: String,
    var dccCurrency: String,
    var dccAmount: Long,
    var dccRate: String,
    var dccMarkupPercentage: String,
    var dccStatus: DccStatus,
    var isNewRequest: Boolean
) : Serializable {
    /**
     * The defaults describe a model with no offer: amount -1, status NOT_NEEDED and isNewRequest
     * false.
     */
    constructor() :
        this("", "", -1L, "", "", DccStatus.NOT_NEEDED, false)

    fun updateFromResult(result: DccResult) {
        // If any of the four conversion fields is missing, only the status changes. The earlier
        // transactionId, amounts and isNewRequest are kept.
        if (result.dccCurrency == null || result.dccAmount == null || result.dccRate == null || result.dccMarkupPercentage == null) {
            this.dccStatus = DccStatus.NOT_NEEDED
            return
        }
        this.transactionId = result.transactionId
        this.dccCurrency = result.dccCurrency!!
        this.dccAmount = result.dccAmount!!
        this.dccRate = result.dccRate!!
        this.dccMarkupPercentage = result.dccMarkupPercentage!!
        this.dccStatus = DccStatus.NEEDED
        this.isNewRequest = true
    }
}
