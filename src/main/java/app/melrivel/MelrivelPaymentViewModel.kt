/*
 * Starts a MELRIVEL payment or alias registration as soon as it is constructed, and reports to its
 * owner only through LiveData. Without an alias request, a TokenRequest fetches a token that
 * arrives in onTokenReceived and goes out on tokenEvent. With one, a backend registration runs
 * through the RequestExecutor and posts its token to registrationEvent. The SDK result then
 * reaches onResultAvailable. Each dialog this view model builds sets dialogState to a model whose
 * action first clears dialogState and then acts, and unrecoverable problems end in failureEvent.
 */
package app.melrivel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.callback.ConnectionRetry
import app.callback.PaymentResultListener
import app.callback.RequestExecutor
import app.callback.ResultRetry
import app.callback.ServiceRetry
import app.dialog.ErrorDialogModel
import app.dialog.ErrorModel
import app.checkout.RetryErrorModel
import app.di.DialogHelper
import di.ServiceLocator
import app.livedata.SingleLiveEvent
import app.payment.MelrivelRegistrationRequest
import app.tokenrequest.TokenRequest
import app.tokenrequest.TokenRequestListener
import app.transaction.TransactionModel

import ch.datatrans.payment.R
import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.exception.MELRIVELNotInstalledException
import ch.datatrans.payment.exception.TechnicalException
import ch.datatrans.payment.exception.TransactionException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.melrivel.payment.sdk.MelrivelPayResult
import ch.melrivel.payment.sdk.MelrivelPayResultHandler

/**
 * Drives a MELRIVEL payment, or a registration when an alias is present, and receives the MELRIVEL
 * result and the retry and error callbacks itself.
 */
class MelrivelPaymentViewModel(val transactionModel: TransactionModel) : ViewModel(),
    MelrivelPayResultHandler, TokenRequestListener, PaymentResultListener {

    /**
     * The executor gets viewModelScope and this view model, which implements the retry and error
     * callbacks below.
     */
    private val retryManager = RequestExecutor(viewModelScope, this)
    val tokenEvent = SingleLiveEvent<String>()
    val registrationEvent = SingleLiveEvent<String>()
    val completionEvent = SingleLiveEvent<Unit>()
    val errorEvent = SingleLiveEvent<Unit>()
    val backEvent = SingleLiveEvent<Unit>()
    val failureEvent = SingleLiveEvent<TransactionException>()
    /**
     * Unlike the single events, dialogState is plain LiveData, so a re-attached observer gets the
     * current dialog again until an action sets it back to null.
     */
    val dialogState = MutableLiveData<ErrorModel>()

    init {
        initRegistration()
    }

    /**
     * A result retry dialog ends by emitting backEvent, which makes the fragment close the host.
     */
    override fun notifyResult(retry: ResultRetry) {
        dialogState.value = DialogHelper.resultRetryModel(retry) {
            dialogState.value = null
            backEvent.value = null
        }
    }

    /**
     * Any result other than the three handled ones becomes a TechnicalException carrying its
     * ordinal, for example "Error code: 5", and goes through notifyError. Because it is a
     * TechnicalException, the dialog action passes it to failureEvent unchanged.
     */
    override fun onResultAvailable(result: MelrivelPayResult) {
        when (result) {
            // Without an alias, MELRIVEL success finishes the flow directly; with one, a completion
            // request still has to run.
            MelrivelPayResult.TW_B_SUCCESS -> if (transactionModel.aliasRequest == null) {
                completionEvent.value = null
            } else {
                // Passes true as the recoverable flag, unlike the registration request.
                retryManager.execute(true, PaymentCompletionRequest(this))
            }
            MelrivelPayResult.TW_B_ERROR -> errorEvent.value = null
            // Fails the transaction only when the user acts on the dialog, not when the result
            // arrives.
            MelrivelPayResult.TW_B_APP_NOT_INSTALLED -> dialogState.value = ErrorDialogModel(
                titleResId = R.string.datatrans_sdk_error_title_generic,
                messageResId = R.string.datatrans_sdk_error_message_melrivel_not_installed,
                action = {
                    dialogState.value = null
                    failureEvent.value = MELRIVELNotInstalledException()
                }
            )
            else -> notifyError(
                TechnicalException(
                    "Invalid MELRIVEL error. Error code: ${result.ordinal}",
                    null,
                    PaymentMethodType.MELRIVEL,
                    transactionModel.transactionId
                )
            )
        }
    }

    /**
     * Only a connection retry re-runs the request: the action calls retry() instead of going back.
     */
    override fun notifyStatus(retry: ConnectionRetry) {
        dialogState.value = RetryErrorModel(
            R.string.datatrans_sdk_error_title_generic,
            R.string.datatrans_sdk_error_message_connection_retry
        ) {
            dialogState.value = null
            retry()
        }
    }

    override fun notifyEvent(retry: ServiceRetry) {
        dialogState.value = DialogHelper.serviceRetryModel(retry) {
            dialogState.value = null
            backEvent.value = null
        }
    }

    /**
     * The title and message depend only on whether authentication is set. Both actions publish the
     * failure with the BackendException's transaction id, or the model's id when that is null or
     * the error is no BackendException.
     */
    override fun notifyError(e: Exception) {
        dialogState.value = if (transactionModel.authentication != null) {
            ErrorDialogModel(
                titleResId = R.string.datatrans_sdk_error_title_generic,
                messageResId = R.string.datatrans_sdk_error_message_authentication_failed,
                action = {
                    dialogState.value = null
                    failureEvent.value = (e as? BackendException)?.transactionId.orUnknown()
                        .transactionException(e)
                }
            )
        } else {
            ErrorDialogModel(
                titleResId = R.string.datatrans_sdk_error_title_registration_failed,
                messageResId = R.string.datatrans_sdk_error_message_authentication_failed_short,
                action = {
                    dialogState.value = null
                    failureEvent.value = (e as? BackendException)?.transactionId.orUnknown()
                        .transactionException(e)
                }
            )
        }
    }

    /**
     * A TechnicalException is passed on as is; any other exception is wrapped in an
     * AuthenticationException with the receiver as transaction id.
     */
    private fun String?.transactionException(e: Exception): TransactionException {
        return if (e is TechnicalException) {
            e
        } else {
            AuthenticationException(e, PaymentMethodType.MELRIVEL, this)
        }
    }

    /**
     * Falls back to the model's transaction id, which may itself be null.
     */
    private fun String?.orUnknown(): String? {
        return this ?: transactionModel.transactionId
    }

    private fun initRegistration() {
        if (transactionModel.aliasRequest == null) {
            // Requires paymentAmount on the payment path; a null amount throws here, inside the
            // constructor.
            TokenRequest(
                executor = retryManager,
                listener = this,
                paymentAmount = transactionModel.paymentAmount!!,
                customerInfo = transactionModel.customerInfo,
                paymentMethodType = PaymentMethodType.MELRIVEL
            ).request()
        } else {
            // The transaction id is stored before the token is posted, so it is already set when
            // the fragment starts the SDK registration; postValue allows the lambda to run off the
            // main thread.
            retryManager.execute(
                recoverable = false,
                request = {
                    val service = ServiceLocator.backendClient()
                    val response = service.execute(
                        MelrivelRegistrationRequest(
                            executor = service,
                            aliasRequest = transactionModel.aliasRequest!!,
                            extras = transactionModel.customerInfo.extras
                        ),
                        message = "Unable to start MELRIVEL registration."
                    )
                    transactionModel.transactionId = response.transactionId
                    registrationEvent.postValue(response.token)
                }
            )
        }
    }

    /**
     * Same order as registration: the id is recorded before the token goes out, so later
     * completion or failure handling sees it.
     */
    override fun onTokenReceived(token: String, transactionId: String) {
        transactionModel.transactionId = transactionId
        tokenEvent.postValue(token)
    }

}
