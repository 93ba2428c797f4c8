/*
 * Runs the Melrivel fragment against a GatewayServer under Robolectric and checks what each
 * outcome leaves on the activity-scoped PaymentController and HostViewModel. launch stores the
 * transaction on the controller and then commits the fragment. The work ends after the commit, so
 * the tests wait on the controller's result or the host's error model. Results are queued with
 * Melrivel.setNextResult before launch, and an error dialog's action must be run before the
 * controller holds the failure.
 */
package app.melrivel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.base.HostViewModel
import app.base.PaymentController
import app.base.PaymentOutcome
import app.checkout.RetryErrorModel
import app.dialog.ErrorDialogModel
import app.registration.AliasRequest
import app.transaction.TransactionModel
import appserver.AppServer
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.exception.MELRIVELNotInstalledException
import ch.datatrans.payment.exception.TechnicalException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.melrivel.payment.sdk.Melrivel
import ch.melrivel.payment.sdk.MelrivelPayResult
import com.zallanix.zipstall.AppTestSupport
import di.ServiceLocator
import gateway.GatewayServer
import model.PaymentAmount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MelrivelPaymentTest {
    /**
     * One test points the locator at a closed server and then back at this one.
     */
    private val server = GatewayServer().also { ServiceLocator.gatewayBaseUrl = it.baseUrl() }
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Both view models come from the activity's store and persist across every fragment launched
     * in one test, so results and errors are cleared or awaited between launches.
     */
    private val controller = ViewModelProvider(activity)[PaymentController::class.java]
    private val host = ViewModelProvider(activity)[HostViewModel::class.java]
    private val amount = PaymentAmount(900, "CHF", "1100007006", "ref-1", listOf(PaymentMethodType.MELRIVEL), null, "CHF 9.00")

    @After
    fun stop() = server.stop()

    private fun launch(model: TransactionModel) = MelrivelFragment().also {
        // The model is set before commitNow so it is in place when the fragment is added.
        controller.transactionModel = model
        activity.supportFragmentManager.beginTransaction().add(it, "melrivel").commitNow()
    }

    private fun dialog() = host.errorModel.value as ErrorDialogModel

    @Test
    fun paymentWithoutTheAppFailsWithNotInstalledWhileTheHostIsProcessing() {
        val fragment = launch(TransactionModel(amount))
        // With no result queued, one token is requested and a 16-character code is produced before
        // the not-installed dialog appears.
        AppTestSupport.waitUntil { host.errorModel.value != null }

        assertEquals(1, server.tokenRequests().size)
        assertEquals(Melrivel.getLastCode().length, 16)
        assertEquals(R.string.datatrans_sdk_error_message_melrivel_not_installed, dialog().messageResId)
        // The host stays marked active while the fragment is attached and turns inactive only once
        // the fragment is removed.
        assertEquals(true, host.fragmentActive.value)
        dialog().action()
        // The controller holds the not-installed failure only after the dialog's action has run.
        assertTrue(controller.resultEvent.value!!.error is MELRIVELNotInstalledException)
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals(false, host.fragmentActive.value)
    }

    @Test
    fun paidPaymentAndCompletedRegistrationReachTheController() {
        // A success result yields a controller result with no error. The fragment is then removed
        // so the next launch under the same tag starts afresh.
        Melrivel.setNextResult(MelrivelPayResult.TW_B_SUCCESS)
        launch(TransactionModel(amount))
        AppTestSupport.waitUntil { controller.resultEvent.value != null }
        assertNull(controller.resultEvent.value!!.error)
        activity.supportFragmentManager.beginTransaction().remove(activity.supportFragmentManager.findFragmentByTag("melrivel")!!).commitNow()

        // Clearing the result lets the wait below see the registration's own outcome.
        controller.resultEvent.value = null
        Melrivel.setNextResult(MelrivelPayResult.TW_B_SUCCESS)
        // A registration carries an alias request instead of an amount and gets a transaction id.
        // It makes no token request of its own, so the count stays at the one from the payment.
        val registration = TransactionModel(aliasRequest = AliasRequest("1100007006", "ref-2"))
        launch(registration)
        AppTestSupport.waitUntil { controller.resultEvent.value != null }
        assertNull(controller.resultEvent.value!!.error)
        assertNotNull(controller.resultEvent.value!!.transactionModel.transactionId)
        assertTrue(server.tokenRequests().size == 1)
    }

    @Test
    fun appErrorClearsTheResultAndAnUnknownResultIsATechnicalError() {
        // An app error clears a result already on the controller, so the test seeds one and waits
        // for null.
        controller.resultEvent.value = PaymentOutcome(TransactionModel(), null)
        Melrivel.setNextResult(MelrivelPayResult.TW_B_ERROR)
        launch(TransactionModel(amount))
        AppTestSupport.waitUntil { controller.resultEvent.value == null }
        activity.supportFragmentManager.beginTransaction().remove(activity.supportFragmentManager.findFragmentByTag("melrivel")!!).commitNow()

        // A cancelled result is handled as an unknown one, so after the dialog's action the
        // failure is a TechnicalException.
        Melrivel.setNextResult(MelrivelPayResult.TW_B_CANCELLED)
        launch(TransactionModel(amount))
        AppTestSupport.waitUntil { host.errorModel.value != null }
        dialog().action()
        assertTrue(controller.resultEvent.value!!.error is TechnicalException)
    }

    @Test
    fun unreachableGatewayOffersARetryAndARefusalFailsWithItsTransactionId() {
        // A server stopped straight away leaves a base URL with nothing listening, so the token
        // request fails and a RetryErrorModel appears.
        val closed = AppServer().also { it.stop() }
        ServiceLocator.gatewayBaseUrl = closed.baseUrl()
        launch(TransactionModel(amount))
        AppTestSupport.waitUntil { host.errorModel.value is RetryErrorModel }
        // Pointing back at the running server before retry lets the repeated token request
        // succeed, and it is counted once.
        ServiceLocator.gatewayBaseUrl = server.baseUrl()
        (host.errorModel.value as RetryErrorModel).retry()
        AppTestSupport.waitUntil { server.tokenRequests().size == 1 }
        activity.supportFragmentManager.beginTransaction().remove(activity.supportFragmentManager.findFragmentByTag("melrivel")!!).commitNow()

        // This registration ends in the registration-failed dialog, whose action fails the payment
        // with an AuthenticationException that still carries a transaction id.
        launch(TransactionModel(aliasRequest = AliasRequest("", "ref-3")))
        AppTestSupport.waitUntil { (host.errorModel.value as? ErrorDialogModel)?.titleResId == R.string.datatrans_sdk_error_title_registration_failed }
        dialog().action()
        val error = controller.resultEvent.value!!.error as AuthenticationException
        assertNotNull(error.transactionId)
    }
}
