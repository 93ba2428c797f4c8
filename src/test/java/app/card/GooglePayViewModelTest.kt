/*
 * Robolectric tests of GooglePayViewModel against a local gateway server. They cover building the
 * Google Pay payment request, the saved-method shortcut, a missing configuration, handing a token
 * to the backend, and the error, cancel and unexpected-result paths of handleActivityResult. Each
 * view model is made through TransactionViewModelFactory from a TransactionModel, and LiveData
 * events are captured with forever observers. The config's merchant callback records customers and
 * throws for one email, which lets a test stop a payment.
 */
package app.card

import android.app.Activity
import android.content.Intent
import app.transaction.TransactionModel
import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.exception.GooglePayTransactionException
import ch.datatrans.payment.paymentmethods.GooglePayConfig
import ch.datatrans.payment.paymentmethods.GooglePayCustomerInfo
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod
import com.google.android.gms.common.api.Status
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.zallanix.zipstall.AppTestSupport
import di.ServiceLocator
import gateway.GatewayServer
import kotlinx.coroutines.runBlocking
import model.PaymentAmount
import model.PaymentOptions
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GooglePayViewModelTest {
    /**
     * Setting the base URL replaces the gateway client before any view model is made, so requests
     * go to this server.
     */
    private val server = GatewayServer().also { ServiceLocator.gatewayBaseUrl = it.baseUrl() }
    private val customers = mutableListOf<GooglePayCustomerInfo>()
    private val config = GooglePayConfig("Shop", "BCR2DN4T", "datatrans", "1100007006", customerInfoCallback = {
        if (it.email == "stop@example.com") throw GooglePayTransactionException("stopped")
        customers.add(it)
    })
    /**
     * 1050 minor units of CHF, expected back as 10.50 in the request's total price.
     */
    private val amount = PaymentAmount(1050, "CHF", "1100007006", "ref-1", listOf(PaymentMethodType.GOOGLE_PAY), null, "CHF 10.50")

    /**
     * Shuts the server down after each test.
     */
    @After
    fun stop() = server.stop()

    private fun viewModel(model: TransactionModel) =
        TransactionViewModelFactory(model).create(GooglePayViewModel::class.java)

    /**
     * Builds an intent holding PaymentData JSON with the email and an optional token, as a Google
     * Pay result would.
     */
    private fun resultWith(email: String, token: String?): Intent {
        // Without a token the tokenizationData object stays empty, which drives the no-token path.
        val paymentMethodData = JSONObject().put("tokenizationData", JSONObject().apply { token?.let { put("token", it) } })
        val json = JSONObject().put("email", email).put("paymentMethodData", paymentMethodData).toString()
        return Intent().also { PaymentData.fromJson(json).putIntoIntent(it) }
    }

    /**
     * observeForever also delivers a value that is already set when observation starts, so an
     * earlier event is not lost.
     */
    private fun <T> recorded(event: androidx.lifecycle.LiveData<T>) = mutableListOf<T?>().also { list -> event.observeForever { list.add(it) } }

    @Test
    fun paymentRequestSavedMethodShortcutAndMissingConfiguration() {
        val request = viewModel(TransactionModel(amount, PaymentOptions(google_pay = config))).paymentDataRequest
        // The request arrives later, hence the polling wait.
        AppTestSupport.waitUntil { request.value != null }
        val json = JSONObject(request.value!!.toJson())
        assertEquals("10.50", json.getJSONObject("transactionInfo").getString("totalPrice"))
        assertEquals("BCR2DN4T", json.getJSONObject("merchantInfo").getString("merchantId"))
        assertEquals("datatrans", json.getJSONArray("allowedPaymentMethods").getJSONObject(0)
            .getJSONObject("tokenizationSpecification").getJSONObject("parameters").getString("gateway"))

        // This model already has a saved PayPal method with alias a and the transaction reference
        // t-1.
        val saved = TransactionModel(amount, PaymentOptions(google_pay = config), SavedPaymentMethod(PaymentMethodType.PAY_PAL, "a"), "t-1")
        val shortcut = viewModel(saved)
        // Creating the view model rewrites the saved method to Google Pay with an empty alias and
        // sets the reference to an empty string, and no payment request is built.
        assertEquals(SavedPaymentMethod(PaymentMethodType.GOOGLE_PAY, "").alias, saved.savedMethod!!.alias)
        assertEquals(PaymentMethodType.GOOGLE_PAY, saved.savedMethod!!.type)
        assertEquals("", saved.transactionRef)
        assertNull(shortcut.paymentDataRequest.value)

        val unconfigured = viewModel(TransactionModel(amount))
        val failures = recorded(unconfigured.authErrorEvent)
        // Without a Google Pay config an error dialog is shown at once; its action clears the
        // dialog and reports the configuration failure.
        unconfigured.errorDialog.value!!.action()
        assertNull(unconfigured.errorDialog.value)
        AppTestSupport.waitUntil { failures.isNotEmpty() }
        assertEquals("Google Pay payments have to be configured via the TransactionOptions.", failures[0]!!.message)
    }

    @Test
    fun tokenGoesToTheBackendAndItsAnswerIsReported() = runBlocking {
        val accepted = viewModel(TransactionModel(amount, PaymentOptions(google_pay = config)))
        val selected = recorded(accepted.savedMethodEvent)
        // The server accepts this token, while it declines "not a token" with the message
        // declined.
        val token = """{"protocolVersion":"ECv2","signature":"sig","signedMessage":"msg"}"""
        accepted.handleActivityResult(Activity.RESULT_OK, resultWith("ann@example.com", token))
        AppTestSupport.waitUntil { selected.isNotEmpty() }
        // The merchant callback ran exactly once, with the customer's email.
        assertEquals("ann@example.com", customers.single().email)
        assertEquals(token, accepted.paymentToken)
        // The backend's answer leaves a non-empty transaction reference.
        assertTrue(accepted.transactionModel.transactionRef!!.isNotEmpty())

        val refused = viewModel(TransactionModel(amount, PaymentOptions(google_pay = config)))
        val failures = recorded(refused.authErrorEvent)
        refused.handleActivityResult(Activity.RESULT_OK, resultWith("bob@example.com", "not a token"))
        AppTestSupport.waitUntil { failures.isNotEmpty() }
        assertEquals("declined", failures[0]!!.message)
    }

    @Test
    fun paymentDataWithoutTokenOrStoppedByTheMerchantShowsADialog() = runBlocking {
        val noToken = viewModel(TransactionModel(amount, PaymentOptions(google_pay = config)))
        noToken.handleActivityResult(Activity.RESULT_OK, resultWith("ann@example.com", null))
        // Without a token the dialog is set synchronously, and no token is kept.
        assertTrue(noToken.errorDialog.value != null)
        assertNull(noToken.paymentToken)

        val stopped = viewModel(TransactionModel(amount, PaymentOptions(google_pay = config)))
        val failures = recorded(stopped.authErrorEvent)
        // The merchant callback throws, so no token is stored, and the dialog's action reports a
        // failure whose cause is the callback's exception.
        stopped.handleActivityResult(Activity.RESULT_OK, resultWith("stop@example.com", "{}"))
        assertNull(stopped.paymentToken)
        stopped.errorDialog.value!!.action()
        AppTestSupport.waitUntil { failures.isNotEmpty() }
        assertTrue(failures[0]!!.cause is GooglePayTransactionException)
    }

    @Test
    fun cancelErrorCodeAndUnknownResult() = runBlocking {
        val viewModel = viewModel(TransactionModel(amount, PaymentOptions(google_pay = config)))
        val cancels = recorded(viewModel.cancelEvent)
        val failures = recorded(viewModel.authErrorEvent)
        // A cancel needs no intent and emits exactly one cancel event.
        viewModel.handleActivityResult(Activity.RESULT_CANCELED, null)
        assertEquals(1, cancels.size)

        // The error result carries Google Pay's status, and its code 8 appears in the message
        // reported after the dialog action.
        viewModel.handleActivityResult(AutoResolveHelper.RESULT_ERROR, Intent().also { AutoResolveHelper.putStatusIntoIntent(it, Status(8)) })
        viewModel.errorDialog.value!!.action()
        AppTestSupport.waitUntil { failures.isNotEmpty() }
        assertEquals("Google Pay Error, error code: 8", failures[0]!!.message)
        // Any other result code throws IllegalStateException directly from handleActivityResult.
        try {
            viewModel.handleActivityResult(42, null)
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("Unexpected result from Google Pay request received", e.message)
        }
    }
}
