/*
 * Builds a PaymentViewModelFactory from the fragment's transaction model and a resource provider
 * wrapping its context. Because requireContext is called, this must run while the fragment is
 * attached.
 */
package app.cardentry

import app.dcc.ContextResourceProvider

internal class PaymentViewModelFactoryLambda(private val fragment: PaymentFragment) :
    Function0<PaymentViewModelFactory> {

    override operator fun invoke() = PaymentViewModelFactory(
        transactionModel = fragment.paymentController().transactionModel,
        resourceProvider = ContextResourceProvider(fragment.requireContext())
    )
}
