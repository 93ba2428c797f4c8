package app.melrivel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.transaction.TransactionModel

class TransactionViewModelFactory(private val transactionModel: TransactionModel) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only MelrivelPaymentViewModel can be built; asking for any other class fails with
        // IllegalStateException.
        check(modelClass.isAssignableFrom(MelrivelPaymentViewModel::class.java))
        return MelrivelPaymentViewModel(transactionModel) as T
    }
}
