/*
 * Hosts the PayPal flow by wiring PayPalViewModel events to device-data collection and to the
 * payment controller. It marks itself active on the host from onCreate until onDestroy. tokenEvent
 * submits device data with the token. pairedEvent collects a device id into pairingId and then
 * fires pairingEvent, which proceeds the controller. refreshEvent writes the view model's
 * transaction model back and restarts the controller. Errors and dialog state are forwarded to the
 * host view model.
 */
package payment.paypal

import android.os.Bundle
import androidx.fragment.app.createViewModelLazy
import app.base.BaseFragment
import ch.datatrans.payment.exception.TransactionException
import app.dialog.ErrorModel

/**
 * Payment fragment
 */
internal class PaymentFragment : BaseFragment() {

    /**
     * The view model gets a copy of the controller's model. Its changes reach the controller only
     * through refreshTransaction, proceed or fail.
     */
    private val viewModelLazy = createViewModelLazy(
        PayPalViewModel::class,
        { viewModelStore },
        factoryProducer = {
            PayPalViewModelFactory(
                paymentController().transactionModel.copy()
            )
        }
    )
    private val viewModel get() = viewModelLazy.value

    private fun observeViewModel() {
        viewModel.tokenEvent.observe(this) { collectDeviceData(it) }
        viewModel.pairedEvent.observe(this) { onMetadataCollected(it) }
        viewModel.refreshEvent.observe(this) { refreshTransaction(it) }
        viewModel.pairingEvent.observe(this) { onTransactionChanged(it) }
        viewModel.clearEvent.observe(this) { onCloseRequested(it) }
        viewModel.errorEvent.observe(this) { onTransactionError(it) }
        viewModel.authState.observe(this) { onErrorModel(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostViewModel().setFragmentActive(true)
        // Observers are bound to the fragment's lifecycle, so events are delivered only while it
        // is active.
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        hostViewModel().setFragmentActive(false)
    }

    private fun collectDeviceData(authId: String) {
        // The returned id is discarded; only the collection and submission with the token matter
        // here.
        MagnesClientMetadata.collectClientMetadata(requireContext(), authId)
    }

    private fun onMetadataCollected(any: Unit) {
        val deviceId: String? = MagnesClientMetadata.collectClientMetadata(requireContext(), null)

        // A null or empty id leaves pairingId unchanged, but pairingEvent still fires, so the flow
        // proceeds without it.
        if (deviceId != null && deviceId.isNotEmpty()) {
            viewModel.transactionModel.pairingId = deviceId
        }
        viewModel.pairingEvent.value = null
    }

    private fun refreshTransaction(authId: String?) {
        paymentController().transactionModel = viewModel.transactionModel
        // Passing the view model makes it the controller's listener, so a controller close reaches
        // onClosed.
        paymentController().start(viewModel)
    }

    private fun onCloseRequested(any: Unit) {
        hostViewModel().close()
    }

    private fun onTransactionChanged(any: String) {
        // handle transaction event
        paymentController().proceed(viewModel.transactionModel)
    }

    private fun onTransactionError(error: TransactionException) {
        paymentController().fail(viewModel.transactionModel, error)
    }

    private fun onErrorModel(errorModel: ErrorModel?) {
        // A null model means the dialog was dismissed, so the host's error is cleared instead of
        // set.
        if (errorModel != null) {
            hostViewModel().errorModel.value = errorModel
        } else {
            hostViewModel().clearError()
        }
    }
}
