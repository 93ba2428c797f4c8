/*
 * Runs a MELRIVEL payment screen by turning the one-shot events of a fragment-scoped
 * MelrivelPaymentViewModel into calls on the Melrivel SDK, the payment controller and the host
 * view model. The view model is built lazily by TransactionViewModelFactory from the controller's
 * transaction model. A token or registration code from the view model starts the matching SDK
 * call. Completion, failure, clearing and back events go to the controller or the host.
 * Observation starts in onActivityCreated, after the host is told the fragment is active, and
 * onDestroy resets that flag.
 */
package app.melrivel

import android.os.Bundle
import androidx.fragment.app.createViewModelLazy

import app.base.BaseFragment
import app.dialog.ErrorModel

import ch.datatrans.payment.exception.TransactionException
import ch.melrivel.payment.sdk.Melrivel

class MelrivelFragment : BaseFragment() {

    /**
     * The store is this fragment's own viewModelStore, so the view model lives as long as this
     * fragment, and the factory reads paymentController() only on first access.
     */
    private val viewModelLazy = createViewModelLazy(
        viewModelClass = MelrivelPaymentViewModel::class,
        storeProducer = { viewModelStore },
        factoryProducer = { TransactionViewModelFactory(paymentController().transactionModel) }
    )

    private val viewModel: MelrivelPaymentViewModel
        get() = viewModelLazy.value

    private val melrivel = Melrivel()

    companion object {
        const val initialIndex = 0
    }

    private fun onPaymentCodeReceived(code: String) {
        // The ViewModel is the result handler, so the MELRIVEL result reaches onResultAvailable.
        melrivel.payWithCode(code, viewModel, requireActivity())
    }

    private fun onRegistrationCodeReceived(code: String) {
        // The view model is again the result handler, so the registration outcome also arrives in
        // onResultAvailable.
        melrivel.registerForUOF(code, viewModel, requireActivity())
    }

    /**
     * The first viewModel access here builds the view model, whose init immediately starts the
     * token or registration request.
     */
    private fun observeViewModel() {
        viewModel.tokenEvent.observe(this, ::onPaymentCodeReceived)
        viewModel.registrationEvent.observe(this, ::onRegistrationCodeReceived)
        viewModel.completionEvent.observe(this, ::onTransactionReady)
        // A MELRIVEL error result ends here and only clears the controller's resultEvent, with no
        // dialog shown.
        viewModel.errorEvent.observe(this, ::onAuthCleared)
        viewModel.failureEvent.observe(this, ::onTransactionFailed)
        viewModel.dialogState.observe(this, ::onErrorModel)
        viewModel.backEvent.observe(this, ::onDismissed)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostViewModel().setFragmentActive(true)
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        hostViewModel().setFragmentActive(false)
    }

    private fun onTransactionReady(unit: Unit) {
        paymentController().proceed(viewModel.transactionModel)
    }

    private fun onAuthCleared(mode: Unit) {
        paymentController().resultEvent.value = null
    }

    private fun onDismissed(mode: Unit) {
        hostViewModel().close()
    }

    private fun onTransactionFailed(exception: TransactionException) {
        paymentController().fail(viewModel.transactionModel, exception)
    }

    /**
     * A null model means a dialog action has just dismissed the dialog, so the host's error is
     * cleared too.
     */
    private fun onErrorModel(errorModel: ErrorModel?) {
        if (errorModel != null) {
            hostViewModel().errorModel.value = errorModel
        } else {
            hostViewModel().clearError()
        }
    }
}
