package payment.dcc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DccServiceViewModel : ViewModel() {
    val dccService: DccRequestService = DccRequestService(viewModelScope)

    fun startDcc(init: CreditCardDCCServiceConfig) {
        // Runs on the IO dispatcher within viewModelScope, so successAction is called off the main
        // thread.
        dccService.scope.launch(Dispatchers.IO) {
            dccService.requestDcc(
                init.merchantId,
                init.paymentMethodType,
                init.number,
                init.alias,
                init.dccType,
                init.successAction
            )
        }

    }
}
