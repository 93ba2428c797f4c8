/*
 * Runs the PayPal token step and signals the hosting fragment through single events and the
 * authState LiveData. On creation it requests a token when the transaction has no existing alias,
 * and otherwise fires pairedEvent directly. The request sends a TokenRequest through the backend
 * client. On success it stores the transaction id, posts the token and fires refreshEvent. SSL and
 * network failures show dialogs whose retry reruns startAliasRequest. Any other failure shows an
 * authentication dialog that emits an AuthenticationException when dismissed.
 */
package payment.paypal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import response.TokenResponse
import backend.NetworkException
import app.payment.TokenRequest
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.exception.TransactionException
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import core.ErrorModelFactory
import di.ServiceLocator
import javax.net.ssl.SSLException
import kotlinx.coroutines.launch
import listener.PaymentEventListener
import model.PaymentAmount
import app.transaction.TransactionModel
import app.dialog.ErrorDialogModel
import app.dialog.ErrorModel
import app.livedata.SingleLiveEvent

class PayPalViewModel(val transactionModel: TransactionModel) : ViewModel(),
    PaymentEventListener {

    /**
     * Single live events.
     */
    val tokenEvent = SingleLiveEvent<String>()
    val pairedEvent = SingleLiveEvent<Unit>()
    val refreshEvent = SingleLiveEvent<String>()
    val pairingEvent = SingleLiveEvent<String>()
    val clearEvent = SingleLiveEvent<Unit>()
    val errorEvent = SingleLiveEvent<TransactionException>()

    /**
     * Error state for dialog to be displayed in the UI.
     */
    val authState = MutableLiveData<ErrorModel?>()

    init {
        fetchAliasToken()
    }

    fun fetchAliasToken() {
        if (transactionModel.existingAlias == null) {
            startAliasRequest()
        } else {
            // With an existing alias no token is requested, and the fragment goes straight to
            // device-data collection.
            pairedEvent.value = null
        }
    }

    fun startAliasRequest() {
        viewModelScope.launch {
            try {
                val alias = transactionModel.aliasRequest
                // A registration uses amount 0 with the alias request's currency, merchant id,
                // reference number, methods and options. A payment uses paymentAmount instead.
                // That !! is inside the try, so a null amount lands in the generic Exception
                // branch and shows the authentication dialog.
                val amount =
                    if (alias != null)
                        PaymentAmount(
                            0,
                            alias.currency,
                            alias.merchantId,
                            alias.referenceNumber,
                            alias.paymentMethodTypes,
                            alias.options,
                            ""
                        )
                    else
                        transactionModel.paymentAmount!!

                val client = ServiceLocator.backendClient()
                val response: TokenResponse = client.execute(
                    TokenRequest(client, amount, PaymentMethodType.PAY_PAL, transactionModel.options),
                    "Unable to request Token."
                )

                // The id is stored before the events fire, so the fragment and later error
                // handling see it.
                transactionModel.transactionId = response.transactionId
                // The token is posted to the main thread, while refreshEvent is set directly
                // because this coroutine already runs there.
                tokenEvent.postValue(response.token)
                refreshEvent.value = null

            } catch (e: SSLException) {
                // The retry reference reruns the whole request. Dismissing clears the dialog and
                // fires clearEvent, which the fragment turns into closing the host.
                authState.value = ErrorModelFactory.secureConnectionError(::startAliasRequest) {
                    authState.value = null
                    clearEvent.value = null
                }
            } catch (e: NetworkException) {
                authState.value = ErrorModelFactory.connectionError(::startAliasRequest) {
                    authState.value = null
                    clearEvent.value = null
                }
            } catch (e: Exception) {
                // Runs only when the user dismisses the dialog. It prefers the transaction id
                // carried by a BackendException and falls back to the stored one, which is null if
                // the failure came before a response.
                val dismiss: () -> Unit = {
                    authState.value = null
                    val id = (e as? BackendException)?.transactionId ?: transactionModel.transactionId
                    errorEvent.value = AuthenticationException(
                        e,
                        PaymentMethodType.PAY_PAL,
                        id
                    )
                }

                // The dialog wording depends on whether an existing alias is present; both
                // variants share the same dismiss action.
                authState.value = if (transactionModel.existingAlias != null) ErrorDialogModel(
                    titleResId = R.string.datatrans_sdk_error_title_generic,
                    messageResId = R.string.datatrans_sdk_error_message_authentication_failed,
                    action = dismiss
                ) else ErrorDialogModel(
                    titleResId = R.string.datatrans_sdk_error_title_registration_failed,
                    messageResId = R.string.datatrans_sdk_error_message_authentication_failed_short,
                    action = dismiss
                )
            }
        }
    }

    /**
     * The fragment hands this view model to the payment controller as its listener. Of the
     * callbacks, only a close reaches the fragment, via clearEvent.
     */
    override fun onClosed() {
        clearEvent.value = null
    }

    override fun onEvent(event: String?, parameters: MutableMap<String, Any>) {
        // ignore
    }

    override fun onError(error: BackendException) {
        // ignore
    }
}
