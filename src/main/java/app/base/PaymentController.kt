package app.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.transaction.TransactionModel

import ch.datatrans.payment.exception.TransactionException

import listener.PaymentEventListener

/**
 * The model a payment went on with, or the error it failed with.
 */
data class PaymentOutcome(val transactionModel: TransactionModel, val error: TransactionException?)

/**
 * Drives the host's transaction; the host reads its outcome from resultEvent.
 */
class PaymentController : ViewModel() {
    lateinit var transactionModel: TransactionModel
    var listener: PaymentEventListener? = null
        private set
    val resultEvent = MutableLiveData<PaymentOutcome?>()

    /** The payment method's flow starts; its events go to the listener. */
    fun start(listener: PaymentEventListener) {
        this.listener = listener
    }

    fun proceed(model: TransactionModel) {
        transactionModel = model
        resultEvent.value = PaymentOutcome(model, null)
    }

    fun fail(model: TransactionModel, error: TransactionException) {
        transactionModel = model
        resultEvent.value = PaymentOutcome(model, error)
    }
}
