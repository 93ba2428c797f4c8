/*
 * Declares the card submission view models and their factory. CardSubmitter holds the pending
 * result, the pending error and a one-shot authentication failure. CardPaymentViewModel adds the
 * transaction model and a CVV request, and builds its DccRepository on the provider's preferences.
 */
package app.cardentry

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.dcc.ContextResourceProvider
import app.dcc.DccRepository
import app.livedata.SingleLiveEvent
import app.transaction.TransactionModel

import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod

/**
 * Mutable holder; the type stays null until something assigns it.
 */
class PaymentMethodInfo(var paymentMethodType: PaymentMethodType? = null)

/**
 * Submits a card: the result or error waiting to be shown, and the failure to report.
 */
open class CardSubmitter(val dccRepository: DccRepository) : ViewModel() {
    val pendingResult = MutableLiveData<SavedPaymentMethod?>()
    val pendingError = MutableLiveData<Exception?>()
    /**
     * Each value set reaches an observer once, so a recreated screen doesn't report the failure
     * again.
     */
    val exceptionEvent = SingleLiveEvent<AuthenticationException>()
    val paymentMethodInfo = PaymentMethodInfo()
}

/**
 * The card payment screen's view model; cvvEventLive asks for the card verification value.
 */
class CardPaymentViewModel(val transactionModel: TransactionModel, resourceProvider: ContextResourceProvider) :
    CardSubmitter(DccRepository(resourceProvider.preferences())) {
    val cvvEventLive = MutableLiveData<String?>()
}

class PaymentViewModelFactory(
    private val transactionModel: TransactionModel,
    private val resourceProvider: ContextResourceProvider
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Throws IllegalStateException for any class that CardPaymentViewModel cannot be assigned
        // to, which keeps the unchecked cast below sound.
        check(modelClass.isAssignableFrom(CardPaymentViewModel::class.java))
        return CardPaymentViewModel(transactionModel, resourceProvider) as T
    }
}
