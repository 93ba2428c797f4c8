/*
 * Drops the pending result, then publishes an AuthenticationException built from the exception,
 * the payment method type and the message.
 */
package app.cardentry

import ch.datatrans.payment.exception.AuthenticationException

class SetAuthExceptionAction(
    private val viewModel: CardSubmitter,
    private val exception: Exception,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.pendingResult.value = null
        // If the payment method type is null, the !! throws here, after the pending result has
        // already been cleared.
        viewModel.exceptionEvent.value = AuthenticationException(
            exception,
            viewModel.paymentMethodInfo.paymentMethodType!!,
            message
        )
    }
}
