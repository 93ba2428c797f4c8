package app.card

import kotlinx.coroutines.CoroutineScope

/**
 * Sends the Google Pay token to the backend through the view model's handler.
 */
class WalletRequestCoroutine(private val viewModel: GooglePayViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadingState.postValue(true)
        viewModel.transactionHandler.sendGooglePayToken(viewModel.paymentToken!!)
        viewModel.loadingState.postValue(false)
    }
}
