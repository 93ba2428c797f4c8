/*
 * Drives the Klarna payment screen under Robolectric against a GatewayServer whose base URL is
 * registered in ServiceLocator. It checks how the screen's view models, its pay button, and the
 * activity-scoped PaymentController and HostViewModel react. loadedFragment puts a
 * TransactionModel holding the amount on the controller, adds the fragment, and waits until the
 * payment view model is ready, so each screen test starts from a loaded screen. recorded keeps
 * every value an event emits, nulls included, so the tests can count how many times something
 * fired.
 */
package app.klarna

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.base.HostViewModel
import app.base.PaymentController
import app.dialog.ErrorDialogModel
import app.registration.AliasRequest
import app.transaction.TransactionModel
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.TechnicalException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import com.klarna.mobile.sdk.api.KlarnaLoggingLevel
import com.klarna.mobile.sdk.api.KlarnaMobileSDKCommon
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentsSDKError
import com.zallanix.zipstall.AppTestSupport
import di.ServiceLocator
import gateway.GatewayServer
import model.PaymentAmount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KlarnaPaymentTest {
    /**
     * The URL is registered while the fields are initialised, before the activity or any view
     * model exists.
     */
    private val server = GatewayServer().also { ServiceLocator.gatewayBaseUrl = it.baseUrl() }
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val amount = PaymentAmount(900, "CHF", "1100007006", "ref-1", listOf(PaymentMethodType.KLARNA), null, "CHF 9.00")

    @After
    fun stop() = server.stop()

    /**
     * observeForever is not tied to a lifecycle, so the observer stays registered for the rest of
     * the test.
     */
    private fun <T> recorded(event: LiveData<T>) = mutableListOf<T?>().also { list -> event.observeForever { list.add(it) } }

    private fun loadedFragment(): KlarnaPaymentFragment {
        // The transaction must be on the activity-scoped controller before the fragment is
        // committed.
        ViewModelProvider(activity)[PaymentController::class.java].transactionModel = TransactionModel(amount)
        val fragment = KlarnaPaymentFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // commitNow only adds the fragment and loading goes on afterwards, so the test waits until
        // readyState is true.
        AppTestSupport.waitUntil { fragment.paymentViewModel().readyState.value == true }
        return fragment
    }

    @Test
    fun viewModelTurnsLoggingOffAndRefusesAliasRequests() {
        // A transaction that carries an alias request gets the generic error as soon as the view
        // model is created.
        val viewModel = PaymentViewModelFactory(TransactionModel(aliasRequest = AliasRequest("m-1", "ref-1")))
            .create(PaymentViewModel::class.java)

        // Creating the view model through its factory leaves the Klarna SDK's logging level at
        // Off.
        assertEquals(KlarnaLoggingLevel.Off, KlarnaMobileSDKCommon.loggingLevel)
        assertEquals(R.string.datatrans_sdk_error_message_generic, viewModel.errorState.value!!.messageResId)
        // Running the error's action clears the error state.
        viewModel.errorState.value!!.action()
        assertNull(viewModel.errorState.value)
        assertNull(viewModel.amountText.value)

        viewModel.showPaymentMethodNotAvailable()
        val text = viewModel.errorState.value!!.message!!
        // The not-available message takes the method's code as a format argument, which here gives
        // KLN.
        assertEquals("The payment method KLN is not available.", activity.getString(text.resId, *text.args))
    }

    @Test
    fun payButtonAuthorizesAndTheTokenReachesTheController() {
        val fragment = loadedFragment()
        val loaded = recorded(fragment.klarnaViewModel().loadedEvent)
        // Loading an already loaded view again must not emit another loaded event, so the list
        // keeps only the first true.
        fragment.paymentView.load(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("a second load fires no second loaded event", listOf(true), loaded)
        assertEquals(false, fragment.klarnaViewModel().loading.value)
        assertEquals(false, fragment.paymentViewModel().loadingState.value)
        // The pay button's label is built from the amount's display text.
        assertEquals("Pay CHF 9.00", fragment.payButton.text.toString())
        assertTrue(fragment.payButton.isShown && fragment.payButton.isEnabled)

        val controller = ViewModelProvider(activity)[PaymentController::class.java]
        // A click disables the button while authorization runs. With no approval queued, the
        // button comes back enabled and nothing reaches the controller.
        fragment.payButton.performClick()
        assertFalse(fragment.payButton.isEnabled)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.payButton.isEnabled)
        assertNull(controller.resultEvent.value)

        // With an approval token queued, the next click ends with that token stored as authToken
        // in the controller's result, with no error.
        KlarnaPaymentView.setNextApproval("klarna-token")
        fragment.payButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("klarna-token", controller.resultEvent.value!!.transactionModel.authToken)
        assertNull(controller.resultEvent.value!!.error)
    }

    @Test
    fun unavailableCategoryClosesTheHostAndFatalErrorsFailThePayment() {
        val fragment = loadedFragment()
        val host = ViewModelProvider(activity)[HostViewModel::class.java]
        // With the category cleared, the next load shows an unavailable dialog on the host. Its
        // action clears the dialog and fires the close event.
        fragment.paymentView.category = null
        fragment.paymentView.load(null)
        shadowOf(Looper.getMainLooper()).idle()
        val unavailable = host.errorModel.value as ErrorDialogModel
        assertEquals(R.string.datatrans_sdk_error_title_payment, unavailable.titleResId)
        unavailable.action()
        assertNull(host.errorModel.value)
        assertEquals(Unit, host.closeEvent.value)

        // a dismissed error that is not fatal loads the view again
        KlarnaErrorDismissAction(fragment.paymentViewModel(), KlarnaPaymentsSDKError("Other", "", false))()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.datatrans_sdk_error_title_payment, (host.errorModel.value as ErrorDialogModel).titleResId)

        // This initialize call ends in the generic-title dialog, and its action fails the payment
        // with a TechnicalException for KLARNA.
        fragment.paymentView.initialize("", "app://return")
        shadowOf(Looper.getMainLooper()).idle()
        val fatal = host.errorModel.value as ErrorDialogModel
        assertEquals(R.string.datatrans_sdk_error_title_generic, fatal.titleResId)
        fatal.action()
        val error = ViewModelProvider(activity)[PaymentController::class.java].resultEvent.value!!.error as TechnicalException
        assertEquals(PaymentMethodType.KLARNA, error.paymentMethodType)

        // a view made again observes once: the host's error is cleared once after the current value
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val shown = recorded(host.errorModel)
        fragment.paymentViewModel().errorState.value = null
        // The first null is the value the recorder receives on observing and the second is the
        // single clear. A leftover observer from the detached view would add a third entry.
        assertEquals(listOf(null, null), shown)
    }
}
