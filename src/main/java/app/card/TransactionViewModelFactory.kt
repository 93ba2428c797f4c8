/*
 * Supplies the ViewModelProvider with GooglePayViewModel instances bound to one TransactionModel.
 */
package app.card

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.transaction.TransactionModel

class TransactionViewModelFactory(private val transactionModel: TransactionModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true for GooglePayViewModel and for any of its supertypes, such as ViewModel;
        // any other class throws IllegalStateException.
        if (modelClass.isAssignableFrom(GooglePayViewModel::class.java)) {
            return GooglePayViewModel(transactionModel) as T
        }
        error("Check failed.")
    }
}
