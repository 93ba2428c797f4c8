/*
 * Builds a PaymentViewModel around the given TransactionModel. The check throws
 * IllegalStateException for any class that PaymentViewModel cannot be assigned to.
 */
package app.klarna

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.transaction.TransactionModel

class PaymentViewModelFactory(private val transactionModel: TransactionModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        check(modelClass.isAssignableFrom(PaymentViewModel::class.java))
        return PaymentViewModel(transactionModel) as T
    }
}
