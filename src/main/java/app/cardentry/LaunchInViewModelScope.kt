/*
 * Runs the given suspend block in the submitter's viewModelScope, which cancels it when the
 * ViewModel is cleared.
 */
package app.cardentry

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class LaunchInViewModelScope(
    private val viewModel: CardSubmitter,
    private val block: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.viewModelScope.launch { block() }
    }
}
