/*
 * Keeps a provider whose type is allowed or currently selected, and otherwise returns null;
 * allowedMethods must already hold a value.
 */
package app.filter

import app.transaction.TransactionState

fun PaymentMethodProvider.filterByTransaction(transaction: TransactionState): PaymentMethodProvider? {
    return if (!transaction.allowedMethods.value!!.contains(getPaymentMethodType()) &&
            transaction.selectedMethod.value?.type != getPaymentMethodType()) {
        null
    } else {
        this
    }
}
