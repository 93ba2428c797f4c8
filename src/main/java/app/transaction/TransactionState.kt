package app.transaction

import androidx.lifecycle.MutableLiveData

import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod

/**
 * The payment methods a transaction allows, and the one selected.
 */
class TransactionState {
    val allowedMethods = MutableLiveData<List<PaymentMethodType>>(emptyList())
    val selectedMethod = MutableLiveData<SavedPaymentMethod?>()
}
