package app.card

import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.exception.GooglePayTransactionException
import ch.datatrans.payment.exception.TechnicalException
import ch.datatrans.payment.paymentmethods.PaymentMethodType

/**
 * The merchant stopped the payment: clears the dialog and reports the failure.
 */
class WalletStartFailureLambda(private val viewModel: GooglePayViewModel, private val exception: GooglePayTransactionException) : () -> Unit {
    override fun invoke() {
        viewModel.errorDialog.value = null
        viewModel.onAuthenticationFailed(
            AuthenticationException(exception, PaymentMethodType.GOOGLE_PAY, viewModel.transactionModel.transactionRef)
        )
    }
}

/**
 * Google Pay failed: clears the dialog and reports the failure.
 */
class AuthenticationFailureLambda(private val viewModel: GooglePayViewModel, private val exception: TechnicalException) : () -> Unit {
    override fun invoke() {
        viewModel.errorDialog.value = null
        viewModel.onAuthenticationFailed(AuthenticationException(exception, exception.paymentMethodType, exception.transactionId))
    }
}
