package app.klarna

import android.os.Bundle
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels

import app.base.BaseFragment

import com.klarna.mobile.sdk.api.payments.KlarnaPaymentView

/**
 * Pays with Klarna: the session from the payment view model initialises the Klarna view, whose
 * callback drives both view models.
 */
class KlarnaPaymentFragment : BaseFragment() {
    var isLoaded = false
    lateinit var paymentView: KlarnaPaymentView
        private set

    private val paymentViewModelLazy = createViewModelLazy(
        PaymentViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = KlarnaViewModelProvider(this)
    )
    private val klarnaViewModelLazy = viewModels<KlarnaViewModel>()

    inner class TransactionProvider {
        fun transactionModel() = paymentController().transactionModel
    }

    inner class Component {
        val transactionProvider = TransactionProvider()
    }

    fun component() = Component()

    fun paymentViewModel() = paymentViewModelLazy.value

    fun klarnaViewModel() = klarnaViewModelLazy.value

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        paymentView = KlarnaPaymentView(requireContext())
        paymentView.registerPaymentViewCallback(KlarnaViewCallback(this))
        paymentViewModel().sessionEvent.observe(this) { parameters ->
            paymentView.category = parameters.categories
            paymentView.initialize(parameters.token, RETURN_URL)
        }
    }

    private companion object {
        const val RETURN_URL = "zipstall://klarna"
    }
}
