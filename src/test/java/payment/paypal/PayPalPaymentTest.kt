/*
 * Tests the PayPal PaymentFragment against a local GatewayServer. Each test instance builds a
 * FragmentActivity and takes its PaymentController and HostViewModel. It then sets a
 * TransactionModel on the controller and adds the fragment, with no view container, using
 * commitNow. Results are read from the server's recorded token requests, the controller's listener
 * and result event, and the host's error dialog model and close event. Tests wait with waitUntil
 * because the requests complete asynchronously.
 */
package payment.paypal

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.base.HostViewModel
import app.base.PaymentController
import app.dialog.ErrorDialogModel
import app.registration.AliasRequest
import app.transaction.TransactionModel
import appserver.AppServer
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import com.zallanix.zipstall.AppTestSupport
import di.ServiceLocator
import gateway.GatewayServer
import model.PaymentAmount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PayPalPaymentTest {
    /**
     * Each test instance starts its own server and sets it as the gateway base URL before the
     * activity is built.
     */
    private val server = GatewayServer().also { ServiceLocator.gatewayBaseUrl = it.baseUrl() }
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Both view models are scoped to the activity, so the fragment and the test share the same
     * instances.
     */
    private val controller = ViewModelProvider(activity)[PaymentController::class.java]
    private val host = ViewModelProvider(activity)[HostViewModel::class.java]

    @After
    fun stop() = server.stop()

    private fun launch(model: TransactionModel): PaymentFragment {
        controller.transactionModel = model
        val fragment = PaymentFragment()
        // No container is given, and commitNow runs the fragment's lifecycle before launch
        // returns.
        activity.supportFragmentManager.beginTransaction().add(fragment, "paypal").commitNow()
        return fragment
    }

    /**
     * The default merchant gets a token; refusalFailsTheControllerWithTheBackendTransactionId
     * passes an empty merchant ID to be refused.
     */
    private fun amount(merchantId: String = "1100007006") =
        PaymentAmount(2500, "CHF", merchantId, "ref-1", listOf(PaymentMethodType.PAY_PAL), null, "CHF 25.00")

    @Test
    fun paymentGetsATokenAndStartsTheControllerWhileTheHostIsActive() {
        val fragment = launch(TransactionModel(amount()))
        // The listener is set once the token arrives and the PayPal flow starts.
        AppTestSupport.waitUntil { controller.listener != null }

        assertTrue(controller.listener is PayPalViewModel)
        assertEquals(server.tokenRequests().size, 1)
        assertNotNull(controller.transactionModel.transactionId)
        assertEquals(true, host.fragmentActive.value)
        // Removing the fragment sets fragmentActive back to false.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals(false, host.fragmentActive.value)
    }

    @Test
    fun aliasRegistrationAsksForAZeroAmount() {
        // An alias registration carries no amount, so the token request asks for 0 in the
        // AliasRequest's currency for merchant m-7.
        launch(TransactionModel(aliasRequest = AliasRequest("m-7", "ref-7", currency = "EUR", paymentMethodTypes = listOf(PaymentMethodType.PAY_PAL))))
        AppTestSupport.waitUntil { controller.listener != null }

        val request = server.tokenRequests().single()
        assertEquals(0, request.get("amount").asInt)
        assertEquals("EUR", request.get("currency").asString)
        assertEquals("m-7", request.get("merchantId").asString)
    }

    @Test
    fun existingAliasProceedsWithThePairingIdWithoutAToken() {
        val model = TransactionModel(amount(), existingAlias = "alias-1")
        launch(model)
        // With an existing alias the fragment reports a result without asking for a token.
        AppTestSupport.waitUntil { controller.resultEvent.value != null }

        assertTrue(server.tokenRequests().isEmpty())
        val outcome = controller.resultEvent.value!!
        assertEquals(null, outcome.error)
        assertFalse(outcome.transactionModel.pairingId.isNullOrEmpty())
        assertSame(outcome.transactionModel, controller.transactionModel)
    }

    @Test
    fun secureConnectionAndConnectionErrorsOfferRetries() {
        // A server that answers in plain HTTP breaks the TLS handshake.
        val plain = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        // One connection is accepted on a background thread, and the socket closes after the plain
        // reply.
        thread { plain.accept().use { it.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".toByteArray()) } }
        // HTTPS to that socket gives the generic error message.
        ServiceLocator.gatewayBaseUrl = "https://127.0.0.1:${plain.localPort}/"
        launch(TransactionModel(amount()))
        AppTestSupport.waitUntil { host.errorModel.value != null }
        val secure = host.errorModel.value as ErrorDialogModel
        assertEquals(R.string.datatrans_sdk_error_message_generic, secure.messageResId)

        // A stopped AppServer's URL refuses connections, so the retry brings the connection-retry
        // message.
        val closed = AppServer().also { it.stop() }
        ServiceLocator.gatewayBaseUrl = closed.baseUrl()
        // The dialog's action repeats the token request against the current base URL.
        secure.action()
        AppTestSupport.waitUntil { (host.errorModel.value as? ErrorDialogModel)?.messageResId == R.string.datatrans_sdk_error_message_connection_retry }
        val connection = host.errorModel.value as ErrorDialogModel
        // With the live server set again, the second retry succeeds and the controller starts.
        ServiceLocator.gatewayBaseUrl = server.baseUrl()
        connection.action()
        AppTestSupport.waitUntil { controller.listener != null }

        plain.close()
        // Dismissing the connection dialog closes the host, which posts closeEvent.
        connection.dismissAction!!()
        AppTestSupport.waitUntil { host.closeEvent.value != null }
    }

    @Test
    fun refusalFailsTheControllerWithTheBackendTransactionId() {
        // An empty merchant ID is refused by the gateway and shown as a registration-failed
        // dialog.
        val fragment = launch(TransactionModel(amount(merchantId = "")))
        AppTestSupport.waitUntil { host.errorModel.value != null }
        val dialog = host.errorModel.value as ErrorDialogModel
        assertEquals(R.string.datatrans_sdk_error_title_registration_failed, dialog.titleResId)

        // detaching and attaching again runs the view's lifecycle twice: the error is cleared once
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // observeForever first delivers the current value, so the list starts with the dialog.
        val shown = mutableListOf<Any?>().also { list -> host.errorModel.observeForever { list.add(it) } }
        dialog.action()
        // shown holds the initial dialog, then a single null from the action.
        assertEquals(listOf(dialog, null), shown)
        AppTestSupport.waitUntil { controller.resultEvent.value != null }
        // The failure reaches the controller as an AuthenticationException carrying the backend
        // transaction ID and PAY_PAL.
        val error = controller.resultEvent.value!!.error as AuthenticationException
        assertNotNull(error.transactionId)
        assertEquals(PaymentMethodType.PAY_PAL, error.paymentMethodType)
    }
}
