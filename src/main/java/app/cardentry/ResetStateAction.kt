/*
 * When invoked, clears the submitter's pending result and pending error.
 */
package app.cardentry

class ResetStateAction(private val viewModel: CardSubmitter) : () -> Unit {
    override fun invoke() {
        viewModel.pendingResult.value = null
        viewModel.pendingError.value = null
    }
}
