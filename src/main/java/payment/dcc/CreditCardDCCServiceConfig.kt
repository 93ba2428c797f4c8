/*
 * Bundles what one currency conversion lookup needs: the merchant, the card's payment method, how
 * the card is identified, the request type and the callbacks for the result.
 */
package payment.dcc

import ch.datatrans.payment.paymentmethods.PaymentMethodType
import response.DccResult

/**
 * Both callbacks receive the DccResult together with the dccType of the request.
 */
data class CreditCardDCCServiceConfig(
    val merchantId: String,
    val errorAction: (dccInfo: DccResult, dccType: DccType) -> Unit,
    val successAction: (dccInfo: DccResult, dccType: DccType) -> Unit,
    val paymentMethodType: PaymentMethodType,
    val dccType: DccType,
    val alias: String?,
    val number: String?
) {
    // card request identified by its number, without an alias
    constructor(
        merchantId: String,
        errorAction: (dccInfo: DccResult, dccType: DccType) -> Unit,
        successAction: (dccInfo: DccResult, dccType: DccType) -> Unit,
        paymentMethodType: PaymentMethodType,
        number: String?
    ) : this(merchantId, errorAction, successAction, paymentMethodType, DccType.CARD, null, number)
}
