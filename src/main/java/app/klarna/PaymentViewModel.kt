/*
 * Drives the Klarna payment screen through LiveData and single events that the UI observes. On
 * creation it turns off Klarna logging and then runs setupPayment. Setup refuses transactions that
 * carry an alias request by showing a generic error dialog. Otherwise it posts the pay-button text
 * and launches setupPaymentCoroutine in viewModelScope. Each error dialog's action sets errorState
 * back to null, which is how the dialog is dismissed.
 */
package app.klarna

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.datatrans.payment.R
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import kotlinx.coroutines.launch
import app.transaction.TransactionModel
import app.dialog.ErrorDialogModel
import util.ResourceText
import app.livedata.SingleLiveEvent

/**
 * Klarna payment view model.
 */
class PaymentViewModel(
    val transactionModel: TransactionModel
) : ViewModel() {

    /**
     * Single live events.
     */
    val dismissEvent = SingleLiveEvent<Unit>()
    val navigateEvent = SingleLiveEvent<Unit>()
    val finishEvent = SingleLiveEvent<Unit>()
    val retryEvent = SingleLiveEvent<Unit>()

    /**
     * Error state for dialog to be displayed in the UI.
     */
    val errorState = MutableLiveData<ErrorDialogModel>()
    val confirmEvent = SingleLiveEvent<Unit>()
    val loadingState = MutableLiveData<Boolean>(false)
    val readyState = MutableLiveData<Boolean>(false)
    val amountText = MutableLiveData<ResourceText>()
    val sessionEvent = SingleLiveEvent<PaymentParameters>()

    /**
     * Logging is turned off before setupPayment runs, so setup always starts with it already
     * disabled.
     */
    init {
        KlarnaLogging.disableKlarnaLogging()
        setupPayment()
    }

    /**
     * Shows an error dialog telling that Klarna is not available.
     */
    fun showPaymentMethodNotAvailable() {
        // The Klarna identifier is passed as the format argument of the message.
        errorState.value = ErrorDialogModel(
            titleResId = R.string.datatrans_sdk_error_title_generic,
            message = ResourceText(
                R.string.datatrans_sdk_error_message_payment_method_not_available,
                PaymentMethodType.KLARNA.identifier
            ),
            action = { errorState.value = null }
        )
    }

    /**
     * Setup payment.
     */
    fun setupPayment() {
        // An alias request ends setup here, before paymentAmount is read, and no coroutine is
        // launched.
        if (transactionModel.aliasRequest != null) {
            errorState.value = ErrorDialogModel(
                titleResId = R.string.datatrans_sdk_error_title_generic,
                messageResId = R.string.datatrans_sdk_error_message_generic,
                action = { errorState.value = null }
            )
            return
        }

        // When there is no alias request, paymentAmount must be set, or the !! throws
        // NullPointerException during construction.
        val amount = transactionModel.paymentAmount!!
        // postValue hands the text to the main thread, so observers receive it after this call
        // rather than during it.
        amountText.postValue(
            ResourceText(
                R.string.datatrans_sdk_confirm_pay_amount_button,
                amount.displayText
            )
        )
        viewModelScope.launch {
            setupPaymentCoroutine()
        }
    }
}
