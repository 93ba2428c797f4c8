/*
 * Invoking sets the submitter's pending result and pending error to null.
 */
package app.cardentry

class ClearAllStateAction(private val viewModel: CardSubmitter) : () -> Unit {
    override fun invoke() {
        viewModel.pendingResult.value = null
        viewModel.pendingError.value = null
    }
}
