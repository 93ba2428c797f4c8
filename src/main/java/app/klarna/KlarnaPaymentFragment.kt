/*
 * Builds a vertical layout of a Klarna payment view and a pay button, then wires the payment view
 * model's live data once the activity exists. The session initialises the view, and the amount and
 * readiness drive the button. Confirming authorizes, while navigation, errors, dismissal, failure
 * and retry reach the payment controller, the host view model or the view. onActivityCreated
 * relies on the views set in onCreateView.
 */
package app.klarna

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels

import app.base.BaseFragment

import ch.datatrans.payment.exception.TechnicalException
import ch.datatrans.payment.paymentmethods.PaymentMethodType

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView

/**
 * Pays with Klarna: the session from the payment view model initialises the Klarna view, whose
 * callback drives both view models; the pay button authorizes, and the view model's events reach
 * the payment controller and the host.
 */
class KlarnaPaymentFragment : BaseFragment() {
    var isLoaded = false
    /**
     * Set in onCreateView; reading it earlier throws.
     */
    lateinit var paymentView: KlarnaPaymentView
        private set
    lateinit var payButton: Button
        private set

    private val paymentViewModelLazy = createViewModelLazy(
        PaymentViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = KlarnaViewModelProvider(this)
    )
    /**
     * Scoped to this fragment, unlike the controller and host view model, which belong to the
     * activity.
     */
    private val klarnaViewModelLazy = viewModels<KlarnaViewModel>()

    fun paymentViewModel() = paymentViewModelLazy.value

    fun klarnaViewModel() = klarnaViewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        paymentView = KlarnaPaymentView(requireContext())
        payButton = Button(requireContext())
        // The null value still notifies observers; the confirmEvent observer does the authorizing.
        payButton.setOnClickListener { paymentViewModel().confirmEvent.value = null }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(paymentView)
            addView(payButton)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        paymentView.registerPaymentViewCallback(KlarnaViewCallback(this))
        val viewModel = paymentViewModel()
        viewModel.sessionEvent.observe(viewLifecycleOwner) { parameters ->
            paymentView.category = parameters.categories
            paymentView.initialize(parameters.token, RETURN_URL)
        }
        viewModel.amountText.observe(viewLifecycleOwner) { payButton.text = getString(it.resId, *it.args) }
        viewModel.readyState.observe(viewLifecycleOwner) { payButton.isEnabled = it }
        viewModel.confirmEvent.observe(viewLifecycleOwner) {
            // Not ready until Klarna answers; a declined authorization makes it ready again.
            viewModel.readyState.value = false
            paymentView.authorize(true, null)
        }
        // proceed stores the model and posts an outcome with no error to the controller's
        // resultEvent.
        viewModel.navigateEvent.observe(viewLifecycleOwner) { paymentController().proceed(viewModel.transactionModel) }
        viewModel.errorState.observe(viewLifecycleOwner) {
            // A null error clears the host's dialog instead of setting one.
            if (it != null) hostViewModel().errorModel.value = it else hostViewModel().clearError()
        }
        viewModel.dismissEvent.observe(viewLifecycleOwner) { hostViewModel().close() }
        viewModel.finishEvent.observe(viewLifecycleOwner) {
            val transactionModel = viewModel.transactionModel
            // Reports the failure as a Klarna TechnicalException carrying the transaction id,
            // which fail posts as the controller's outcome.
            paymentController().fail(transactionModel, TechnicalException("The Klarna payment failed.", null,
                PaymentMethodType.KLARNA, transactionModel.transactionId))
        }
        // Reloads the Klarna view so the user can try again after a non-fatal error.
        viewModel.retryEvent.observe(viewLifecycleOwner) { paymentView.load(null) }
    }

    private companion object {
        const val RETURN_URL = "zipstall://klarna"
    }
}
