/*
 * Exercises the card-entry pieces one at a time under Robolectric. It covers the brand rules of
 * CardNumberState, the width of DividerSpan, how PlaceholderTextWatcher trims text and restores
 * the hint, and the small submitter actions that clear or set fields on one CardPaymentViewModel.
 * It also covers the record kept for a saved payment method and the lambdas that choose a
 * view-model store owner. JUnit makes a new instance per test, so each test gets its own activity
 * and view model. The actions change that view model in place, so a test sets the fields it checks
 * before it runs an action.
 */
package app.cardentry

import android.graphics.Paint
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dcc.ContextResourceProvider
import app.dcc.DccRepository
import app.payment.GatewaySettings
import app.payment.SavedPaymentData
import app.transaction.TransactionModel
import app.viewmodel.OwnerViewModelStoreProvider
import app.viewmodel.StateHolderFactory
import app.viewmodel.ViewModelParams
import ch.datatrans.payment.R
import ch.datatrans.payment.creditcard.PlaceholderTextField
import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payment.dcc.CreditCardDCCModel
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class CardEntryTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The saved-method test writes preferences through this view model and reads them back through
     * a second ContextResourceProvider on the same activity.
     */
    private val viewModel = CardPaymentViewModel(TransactionModel(), ContextResourceProvider(activity))

    /**
     * Builds a number state whose only candidate brand is VISA, so the length and uniqueness rules
     * come from that brand alone.
     */
    private fun visa(number: String) = CardNumberState(number, CardTypeInfo(listOf(PaymentMethodType.VISA)))

    @Test
    fun numberStateFollowsTheBrandRules() {
        assertTrue(visa("4242424242424242").isLengthValid)
        assertTrue(visa("4242424242424242").hasUniqueBrand.value)
        // Twelve digits fail the length rule, while sixteen pass it.
        assertFalse(visa("424242424242").isLengthValid)
        assertEquals(R.string.datatrans_sdk_unknown_card_hint, CardNumberState.EMPTY.numberHint.value)
        // With no digits, the state shows the unknown-card hint and the length range is exactly
        // 16.
        assertEquals(16..16, CardNumberState.EMPTY.cardType.getNumberLength().lengthRange)
        // Nine digits of a single brand give the incorrect-number hint, yet four digits give none,
        // so a short prefix is not yet reported as wrong.
        assertEquals(R.string.datatrans_sdk_incorrect_number_hint, visa("424242424").numberHint.value)
        assertNull(visa("4242").numberHint.value)
        // Two candidate brands give no hint either, here at seven digits.
        assertNull(CardNumberState("5555555", CardTypeInfo(listOf(PaymentMethodType.VISA, PaymentMethodType.MASTER_CARD))).numberHint.value)
    }

    @Test
    fun dividerSpanAndPlaceholderWatcher() {
        val paint = Paint()
        // The span's size is the measured text plus the 12 passed in, rounded, so for "1234" the
        // "/" itself adds no measured width.
        assertEquals((paint.measureText("1234") + 12).roundToInt(), DividerSpan("/", 12).getSize(paint, "1234", 0, 4, null))

        val text = EditText(activity)
        val field = PlaceholderTextField(text, "MM/YY")
        val heard = mutableListOf<String>()
        field.textListener = { heard.add(it.toString()) }
        // With "12345" in the field and the cursor at 2, the watcher leaves "12", and the field's
        // listener is called exactly once, with that value.
        text.setText("12345")
        text.setSelection(2)
        PlaceholderTextWatcher(field).afterTextChanged(text.text)
        assertEquals("12", text.text.toString())
        assertEquals(listOf("12"), heard)
        // Emptying the field puts the placeholder back as the hint.
        text.setText("")
        PlaceholderTextWatcher(field).afterTextChanged(text.text)
        assertEquals("MM/YY", text.hint)
    }

    @Test
    fun submitterActions() {
        // Each of the three clearing actions must reset both pending fields, so both are refilled
        // before every run.
        for (action in listOf(ClearStateAction(viewModel), ClearAllStateAction(viewModel), ResetStateAction(viewModel))) {
            viewModel.pendingResult.value = SavedPaymentMethod(PaymentMethodType.VISA, "a")
            viewModel.pendingError.value = IllegalStateException()
            action()
            assertNull(viewModel.pendingResult.value)
            assertNull(viewModel.pendingError.value)
        }
        viewModel.paymentMethodInfo.paymentMethodType = PaymentMethodType.VISA
        // The given error is wrapped in an AuthenticationException that carries the transaction id
        // passed to the action, here "t-1".
        SetAuthExceptionAction(viewModel, IllegalStateException("declined"), "t-1")()
        assertEquals("t-1", (viewModel.exceptionEvent.value as AuthenticationException).transactionId)
        viewModel.cvvEventLive.value = "cvv"
        // The null reaches the field through the main looper, so it is checked only after the
        // looper has been idled.
        PostNullAction(viewModel)()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(viewModel.cvvEventLive.value)
    }

    @Test
    fun savedMethodStoresTheTokenFlagOrCountsItsUse() = runBlocking {
        val preferences = ContextResourceProvider(activity).preferences()
        // A saved method that comes with token data stores a true flag under the key that
        // DccRepository derives from its alias.
        saveSavedPaymentMethod(SavedPaymentData("tok"), viewModel, SavedPaymentMethod(PaymentMethodType.VISA, "a1"))
        assertTrue(preferences.getBoolean(DccRepository.keyFor("a1"), false))

        // Without a token, whether the data is null or holds null, each call counts one use. Two
        // calls on "a2" leave a JSON record with count 2 and today's date in the repository's
        // format.
        saveSavedPaymentMethod(null, viewModel, SavedPaymentMethod(PaymentMethodType.VISA, "a2"))
        saveSavedPaymentMethod(SavedPaymentData(null), viewModel, SavedPaymentMethod(PaymentMethodType.VISA, "a2"))
        val usage = JSONObject(preferences.getString(DccRepository.keyFor("a2"), null)!!)
        assertEquals(2, usage.getInt("count"))
        assertEquals(viewModel.dccRepository.dateFormatter.format(java.util.Date()), usage.getString("date"))
    }

    @Test
    fun ownersAreTheParentFragmentOrTheActivity() {
        val parent = Fragment()
        val host = HostFragment()
        val child = HostFragment()
        // Parent and host sit directly in the activity, while child goes into parent's child
        // manager, giving one case of each kind of owner.
        activity.supportFragmentManager.beginTransaction().add(parent, "parent").add(host, "host").commitNow()
        parent.childFragmentManager.beginTransaction().add(child, "child").commitNow()

        // A fragment added straight to the activity has no parent fragment, so both its store and
        // its default factory come from the activity.
        assertSame(activity.viewModelStore, ViewModelStoreLambda(ParentFragmentOrActivityLambda(host))())
        assertSame(activity.defaultViewModelProviderFactory, DefaultViewModelFactoryLambda(ParentFragmentOrActivityLambda(host), host)())
        // A nested fragment resolves to its parent fragment's store.
        assertSame(parent.viewModelStore, OwnerViewModelStoreLambda(ParentFragmentOrActivityLambda(child))())
        // OwnerViewModelStoreProvider over a FragmentProvider uses the fragment's own store, not
        // its parent's.
        assertSame(host.viewModelStore, OwnerViewModelStoreProvider(FragmentProvider(host))())

        val params = ViewModelParams(null, GatewaySettings("m-1"), CreditCardDCCModel(), visa("4242"), "Card")
        // StateHolderFactory returns exactly what its lambda produces.
        assertEquals(params, StateHolderFactory { params }())
    }
}
