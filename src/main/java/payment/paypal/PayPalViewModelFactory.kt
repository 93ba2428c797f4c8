/*
 * Builds a PayPalViewModel around the given TransactionModel. The check throws
 * IllegalStateException for any class that PayPalViewModel cannot be assigned to.
 */
package payment.paypal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.transaction.TransactionModel

class PayPalViewModelFactory(private val transactionModel: TransactionModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        check(modelClass.isAssignableFrom(PayPalViewModel::class.java))
        return PayPalViewModel(transactionModel) as T
    }
}
