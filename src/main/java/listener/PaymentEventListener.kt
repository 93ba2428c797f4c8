package listener

import ch.datatrans.payment.exception.BackendException

/**
 * Hears what a started payment flow reports.
 */
interface PaymentEventListener {
    fun onClosed()
    fun onEvent(event: String?, parameters: MutableMap<String, Any>)
    fun onError(error: BackendException)
}
