package app.callbacks

import app.dialog.ErrorDialogModel
import app.transaction.TransactionModel
import app.webprocess.PaymentMethodWebProcess

import ch.datatrans.payment.exception.AuthenticationException

/**
 * What the Google Pay screen is told while its payment method is handled.
 */
interface GooglePayCallbacks {
    fun showDialog(dialog: ErrorDialogModel)
    fun onAuthenticationFailed(exception: AuthenticationException)
    fun onCancelled()
    fun selectGooglePay(transactionModel: TransactionModel)
    fun retryPayment(retryAction: RetryAction)
    fun startWebProcess(paymentMethodWebProcess: PaymentMethodWebProcess)
    fun launchGooglePay()
}

/**
 * Runs a failed step again for the callbacks given.
 */
fun interface RetryAction {
    fun invoke(callbacks: GooglePayCallbacks)
}
