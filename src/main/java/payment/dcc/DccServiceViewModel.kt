/*
 * Starts a conversion lookup from a config on an IO-dispatched coroutine in viewModelScope, so
 * clearing the ViewModel cancels a pending request.
 */
package payment.dcc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DccServiceViewModel : ViewModel() {
    val dccService: DccRequestService = DccRequestService(viewModelScope)

    fun startDcc(config: CreditCardDCCServiceConfig) {
        dccService.scope.launch(Dispatchers.IO) {
            // Only successAction is passed as the callback, and it runs on an IO thread once the
            // lookup returns.
            dccService.requestDcc(
                config.merchantId,
                config.paymentMethodType,
                config.number,
                config.alias,
                config.dccType,
                config.successAction
            )
        }

    }
}
