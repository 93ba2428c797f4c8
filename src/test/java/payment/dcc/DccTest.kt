/*
 * Tests the Dcc payment code against a local GatewayServer, whose base URL goes into
 * ServiceLocator when each test instance is built. It covers startDcc's result callback and
 * CreditCardDCCModel's updates from a DccResult. It also covers CreditCardDccViewModel's currency
 * formatting and its card and merchant toggles. LiveData values are read after the main looper is
 * idled.
 */
package payment.dcc

import android.os.Looper
import appserver.AppServer
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import com.zallanix.zipstall.AppTestSupport
import di.ServiceLocator
import gateway.GatewayServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import response.DccResult
import java.text.NumberFormat
import java.util.Currency

@RunWith(RobolectricTestRunner::class)
class DccTest {
    /**
     * The initializer runs per test instance, so each test gets its own server and base URL; stop
     * closes it afterwards.
     */
    private val server = GatewayServer().also { ServiceLocator.gatewayBaseUrl = it.baseUrl() }

    @After
    fun stop() = server.stop()

    @Test
    fun startDccAsksTheGatewayOnlyForCardsWithDcc() {
        var answer: Pair<DccResult, DccType>? = null
        // Merchant ID, an ignored first callback, a result callback capturing the DccResult and
        // DccType, VISA and a card number; the gateway offers USD for this card.
        DccServiceViewModel().startDcc(CreditCardDCCServiceConfig("1100007006", { _, _ -> }, { result, type -> answer = result to type },
            PaymentMethodType.VISA, "4242424242424242"))
        AppTestSupport.waitUntil { answer != null }
        assertEquals("USD", answer!!.first.dccCurrency)
        assertEquals(DccType.CARD, answer!!.second)

        // The base URL now points at a stopped AppServer, so a request sent there cannot connect.
        ServiceLocator.gatewayBaseUrl = AppServer().also { it.stop() }.baseUrl()
        runBlocking {
            // The callback would clear answer; answer stays set, so requestDcc returns for PAY_PAL
            // with ALIAS without calling it.
            DccServiceViewModel().dccService.requestDcc("1100007006", PaymentMethodType.PAY_PAL, null, "a", DccType.ALIAS) { _, _ -> answer = null }
        }
        assertTrue(answer != null)
    }

    @Test
    fun modelTakesOnlyACompleteOffer() {
        val model = CreditCardDCCModel()
        // A complete offer is taken whole: status NEEDED and the last flag true.
        model.updateFromResult(DccResult("t-1", "EUR", 10822, "1.0456", "3.5"))
        assertEquals(CreditCardDCCModel("t-1", "EUR", 10822, "1.0456", "3.5", DccStatus.NEEDED, true), model)

        // A null amount makes the offer incomplete: the status turns NOT_NEEDED while the earlier
        // transaction ID and amount stay.
        model.updateFromResult(DccResult("t-2", "USD", null, "1.1", "3.5"))
        assertEquals(DccStatus.NOT_NEEDED, model.dccStatus)
        assertEquals("t-1", model.transactionId)
        assertEquals(10822L, model.dccAmount)
    }

    @Test
    fun cardAndMerchantAmountsAreFormattedAsCurrency() {
        val viewModel = CreditCardDccViewModel()
        // 12345 in minor units formats as 123.45 USD, and 10000 as 100.00 CHF.
        viewModel.cardDCCModel = DccAmountModel(false, "USD", 12345)
        viewModel.merchantDCCModel = DccAmountModel(true, "CHF", 10000)
        val format = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance("USD") }

        // Turning the card on shows its amount and leaves the merchant choice inactive.
        viewModel.setCardDcc(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(format.format(123.45), viewModel.formattedDccAmount.value)
        assertEquals(true, viewModel.dccAmountShown.value)
        assertTrue(viewModel.cardDCCModel.active)
        assertFalse(viewModel.merchantDCCModel.active)

        // Turning the merchant off leaves the card choice and its amount as they were.
        viewModel.setMerchantDcc(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(format.format(123.45), viewModel.formattedDccAmount.value)
        assertTrue(viewModel.cardDCCModel.active)

        // Turning the merchant on deactivates the card and shows the CHF amount.
        viewModel.setMerchantDcc(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(format.apply { currency = Currency.getInstance("CHF") }.format(100.00), viewModel.formattedDccAmount.value)
        assertFalse(viewModel.cardDCCModel.active)
    }
}
