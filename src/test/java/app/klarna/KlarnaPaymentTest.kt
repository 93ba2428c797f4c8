package app.klarna

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.base.PaymentController
import app.registration.AliasRequest
import app.transaction.TransactionModel
import ch.datatrans.payment.R
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import com.klarna.mobile.sdk.api.KlarnaLoggingLevel
import com.klarna.mobile.sdk.api.KlarnaMobileSDKCommon
import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView
import com.zallanix.zipstall.AppTestSupport
import di.ServiceLocator
import gateway.GatewayServer
import model.PaymentAmount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KlarnaPaymentTest {
    private val server = GatewayServer().also { ServiceLocator.gatewayBaseUrl = it.baseUrl() }
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val amount = PaymentAmount(900, "CHF", "1100007006", "ref-1", listOf(PaymentMethodType.KLARNA), null, "CHF 9.00")

    @After
    fun stop() = server.stop()

    private fun <T> recorded(event: LiveData<T>) = mutableListOf<T?>().also { list -> event.observeForever { list.add(it) } }

    private fun loadedFragment(): KlarnaPaymentFragment {
        ViewModelProvider(activity)[PaymentController::class.java].transactionModel = TransactionModel(amount)
        val fragment = KlarnaPaymentFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "klarna").commitNow()
        AppTestSupport.waitUntil { fragment.paymentViewModel().readyState.value == true }
        return fragment
    }

    @Test
    fun viewModelTurnsLoggingOffAndRefusesAliasRequests() {
        val viewModel = PaymentViewModelFactory(TransactionModel(aliasRequest = AliasRequest("m-1", "ref-1")))
            .create(PaymentViewModel::class.java)

        assertEquals(KlarnaLoggingLevel.Off, KlarnaMobileSDKCommon.loggingLevel)
        assertEquals(R.string.datatrans_sdk_error_message_generic, viewModel.errorState.value!!.messageResId)
        viewModel.errorState.value!!.action()
        assertNull(viewModel.errorState.value)
        assertNull(viewModel.amountText.value)

        viewModel.showPaymentMethodNotAvailable()
        val text = viewModel.errorState.value!!.message!!
        assertEquals("The payment method KLN is not available.", activity.getString(text.resId, *text.args))
    }

    @Test
    fun sessionLoadsTheViewAndAuthorizationSetsTheToken() {
        val fragment = loadedFragment()
        val loaded = recorded(fragment.klarnaViewModel().loadedEvent)
        fragment.paymentView.load(null)
        shadowOf(Looper.getMainLooper()).idle()
        val amountText = fragment.paymentViewModel().amountText.value!!
        assertEquals("Pay CHF 9.00", activity.getString(amountText.resId, *amountText.args))
        assertEquals(listOf(true), loaded)
        assertEquals(false, fragment.klarnaViewModel().loading.value)

        val viewModel = fragment.paymentViewModel()
        val navigations = recorded(viewModel.navigateEvent)
        viewModel.readyState.value = false
        fragment.paymentView.authorize(true, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, viewModel.readyState.value)
        assertNull(viewModel.transactionModel.authToken)

        KlarnaPaymentView.setNextApproval("klarna-token")
        fragment.paymentView.authorize(true, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("klarna-token", viewModel.transactionModel.authToken)
        assertEquals(1, navigations.size)
    }

    @Test
    fun unavailableCategoryClosesAndOtherErrorsDismiss() {
        val fragment = loadedFragment()
        val viewModel = fragment.paymentViewModel()
        val dismissed = recorded(viewModel.dismissEvent)
        val finished = recorded(viewModel.finishEvent)
        fragment.paymentView.category = null
        fragment.paymentView.load(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.datatrans_sdk_error_title_payment, viewModel.errorState.value!!.titleResId)
        viewModel.errorState.value!!.action()
        assertEquals(1, dismissed.size)

        fragment.paymentView.initialize("", "app://return")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.datatrans_sdk_error_title_generic, viewModel.errorState.value!!.titleResId)
        viewModel.errorState.value!!.action()
        assertNull(viewModel.errorState.value)
        assertEquals(1, finished.size)
    }
}
