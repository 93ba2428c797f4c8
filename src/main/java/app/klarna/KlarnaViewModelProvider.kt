/*
 * Builds a new PaymentViewModelFactory from the fragment's payment controller transaction model
 * each time it is invoked.
 */
package app.klarna

class KlarnaViewModelProvider(private val fragmentHost: KlarnaPaymentFragment) : () -> PaymentViewModelFactory {
    override fun invoke(): PaymentViewModelFactory {
        return PaymentViewModelFactory(fragmentHost.paymentController().transactionModel)
    }
}
