/*
 * Posts null to the CVV event LiveData; postValue also works from background threads.
 */
package app.cardentry

class PostNullAction(private val viewModel: CardPaymentViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cvvEventLive.postValue(null)
    }
}
