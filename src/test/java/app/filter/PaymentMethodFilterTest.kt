/*
 * Checks filterByTransaction on a payment-method provider. A provider whose type is in the state's
 * allowed methods comes back unchanged, and one whose type is outside that list becomes null. Once
 * the selected saved method has the outside type, that provider passes too.
 */
package app.filter

import app.transaction.TransactionState
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentMethodFilterTest {

    private fun provider(type: PaymentMethodType) = object : PaymentMethodProvider {
        override fun getPaymentMethodType() = type
        override suspend fun awaitPaymentMethod(): Any? = null
    }

    @Test
    fun keepsAllowedOrSelectedProvidersOnly() {
        val state = TransactionState()
        state.allowedMethods.value = listOf(PaymentMethodType.PAY_PAL)
        val payPal = provider(PaymentMethodType.PAY_PAL)
        val klarna = provider(PaymentMethodType.KLARNA)

        assertSame(payPal, payPal.filterByTransaction(state))
        assertNull(klarna.filterByTransaction(state))

        // The selected method overrides the allowed list.
        state.selectedMethod.value = SavedPaymentMethod(PaymentMethodType.KLARNA, "alias")
        assertSame(klarna, klarna.filterByTransaction(state))
    }
}
