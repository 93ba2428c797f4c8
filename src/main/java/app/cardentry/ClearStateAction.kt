/*
 * Invoking clears both the submitter's pending result and pending error, setting each to null.
 */
package app.cardentry

class ClearStateAction(private val viewModel: CardSubmitter) : () -> Unit {
    override fun invoke() {
        viewModel.pendingResult.value = null
        viewModel.pendingError.value = null
    }
}
