package app.klarna

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentsSDKError

/** Klarna cannot pay this: clears the dialog and closes the Klarna screen. */
class KlarnaCloseAction(private val viewModel: PaymentViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.errorState.value = null
        viewModel.dismissEvent.value = null
    }
}

/** Clears the dialog; a fatal error finishes the payment, another one lets the user retry. */
class KlarnaErrorDismissAction(private val viewModel: PaymentViewModel, private val error: KlarnaPaymentsSDKError) : () -> Unit {
    override fun invoke() {
        viewModel.errorState.value = null
        if (error.isFatal) viewModel.finishEvent.value = null else viewModel.retryEvent.value = null
    }
}

fun isUnavailable(error: KlarnaPaymentsSDKError) = error.name == KlarnaPaymentsSDKError.PAYMENT_METHOD_UNAVAILABLE
