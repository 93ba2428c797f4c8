/*
 * Reacts to Klarna payment view callbacks by updating the owning fragment's view models. After
 * initialization it loads the view, and on load it clears loading and marks the payment ready. On
 * error it shows a dialog chosen by the kind of error, and on approved authorization it stores the
 * token and fires navigation.
 */
package app.klarna

import ch.datatrans.payment.R
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentsSDKError
import app.dialog.ErrorDialogModel

class KlarnaViewCallback(val fragment: KlarnaPaymentFragment) : KlarnaPaymentViewCallback {
    override fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) {
    }

    override fun onInitialized(view: KlarnaPaymentView) {
        view.load(null)
    }

    override fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean) {

    }

    override fun onLoaded(view: KlarnaPaymentView) {
        // The isLoaded flag makes loadedEvent fire only on the first onLoaded; later loads only
        // reset the loading and ready states.
        if (!fragment.isLoaded) {
            fragment.isLoaded = true
            fragment.klarnaViewModel().loadedEvent.postValue(true)
        }
        fragment.klarnaViewModel().setLoading(false)
        fragment.paymentViewModel().loadingState.postValue(false)
        fragment.paymentViewModel().readyState.postValue(true)
    }

    override fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) {
    }

    override fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentsSDKError) {
        fragment.paymentViewModel().readyState.postValue(true)
        // readyState is set first in either case. Errors matching isUnavailable get
        // KlarnaCloseAction, and all others get KlarnaErrorDismissAction carrying the error.
        // Assigning .value requires the main thread.
        fragment.paymentViewModel().errorState.value = if (isUnavailable(error)) {
            ErrorDialogModel(
                    R.string.datatrans_sdk_error_title_payment,
                    R.string.datatrans_sdk_error_message_authorize_failed,
                    KlarnaCloseAction(fragment.paymentViewModel())
            )
        } else {
            ErrorDialogModel(
                    R.string.datatrans_sdk_error_title_generic,
                    R.string.datatrans_sdk_error_message_generic,
                    KlarnaErrorDismissAction(fragment.paymentViewModel(), error)
            )
        }
    }

    override fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean?) {
        if (approved) {
            // An approval with a null token throws NullPointerException here, while a rejection
            // only marks the payment ready again.
            fragment.paymentViewModel().transactionModel.authToken = authToken!!
            fragment.paymentViewModel().navigateEvent.value = null
        } else {
            fragment.paymentViewModel().readyState.postValue(true)
        }
    }
}
