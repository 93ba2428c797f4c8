/*
 * Runs one currency conversion lookup through the backend client and hands the result and request
 * type to a callback. The call is skipped when the payment method has no conversion available.
 */
package payment.dcc

import di.ServiceLocator
import app.payment.DccServiceRequest
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import kotlinx.coroutines.CoroutineScope
import response.DccResult

class DccRequestService(val scope: CoroutineScope) {
    suspend fun requestDcc(
        merchantId: String,
        paymentMethodType: PaymentMethodType,
        number: String?,
        alias: String?,
        dccType: DccType,
        callback: (dccInfo: DccResult, dccType: DccType) -> Unit
    ) {
        // The callback is not invoked here, so callers get no result at all for such payment
        // methods.
        if (!paymentMethodType.dccAvailable) {
            return
        }

        val service = ServiceLocator.backendClient()
        val dccResult =
            service.execute(
                DccServiceRequest(
                    service, merchantId, paymentMethodType, number, alias
                ),
                "Unable to request card dcc service request."
            )
        callback(dccResult, dccType)
    }
}
