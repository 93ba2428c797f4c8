/*
 * Runs one Google Pay payment for a shared TransactionModel. Construction calls
 * requestPaymentData, which does one of three things: shows a configuration error, switches to the
 * saved-method path, or posts a PaymentDataRequest for the UI to launch. The UI then passes the
 * activity result to handleActivityResult, which reads the customer info and token from the
 * returned JSON and launches WalletRequestCoroutine. The GooglePayCallbacks overrides and every
 * failure surface only as LiveData values the UI observes; for events, a null value just marks
 * that they fired. Methods that assign .value rather than calling postValue must run on the main
 * thread.
 */
package app.card

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callbacks.GooglePayCallbacks
import app.callbacks.PaymentMethodHandler
import app.callbacks.RetryAction
import app.dialog.ErrorDialogModel
import app.di.DialogHelper
import app.livedata.SingleLiveEvent
import app.transaction.TransactionModel
import app.webprocess.PaymentMethodWebProcess
import ch.datatrans.payment.R
import ch.datatrans.payment.exception.AuthenticationException
import ch.datatrans.payment.exception.GooglePayTransactionException
import ch.datatrans.payment.exception.TechnicalException
import ch.datatrans.payment.paymentmethods.GooglePayCustomerInfo
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.gson.Gson
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class GooglePayViewModel(val transactionModel: TransactionModel) : ViewModel(), GooglePayCallbacks {

    val paymentDataRequest: SingleLiveEvent<PaymentDataRequest> = SingleLiveEvent()
    val savedMethodEvent: SingleLiveEvent<Any?> = SingleLiveEvent()
    val cancelEvent: SingleLiveEvent<Any?> = SingleLiveEvent()
    val authErrorEvent: SingleLiveEvent<AuthenticationException> = SingleLiveEvent()
    val errorDialog: MutableLiveData<ErrorDialogModel> = MutableLiveData()
    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    val webProcessEvent: SingleLiveEvent<PaymentMethodWebProcess> = SingleLiveEvent()

    /**
     * Set by handleActivityResult before WalletRequestCoroutine is launched with this view model,
     * so the token is in place when that block starts; it stays null until a token has been read.
     */
    var paymentToken: String? = null
    val transactionHandler: PaymentMethodHandler = PaymentMethodHandler(transactionModel, this)

    /**
     * This must stay after the property declarations, because initializers run in source order and
     * moving it up would post to LiveData fields that are still null.
     */
    init {
        requestPaymentData()
    }

    override fun showDialog(dialog: ErrorDialogModel) {
        errorDialog.postValue(dialog)
    }

    override fun onAuthenticationFailed(exception: AuthenticationException) {
        authErrorEvent.postValue(exception)
    }

    override fun onCancelled() {
        cancelEvent.value = null
    }

    /**
     * The parameter shadows the property. The reference is read from the argument, with empty
     * meaning null, and written into this view model's own model along with a GOOGLE_PAY saved
     * method before savedMethodEvent fires.
     */
    override fun selectGooglePay(transactionModel: TransactionModel) {
        val transactionRef = transactionModel.transactionRef ?: ""
        this.transactionModel.savedMethod = SavedPaymentMethod(PaymentMethodType.GOOGLE_PAY, "")
        this.transactionModel.transactionRef = transactionRef
        savedMethodEvent.value = null
    }

    /**
     * The first lambda given to buildDialog clears the dialog and reruns retryAction against this
     * view model, while the trailing one only clears it. Using postValue lets this be called off
     * the main thread.
     */
    override fun retryPayment(retryAction: RetryAction) {
        errorDialog.postValue(DialogHelper.buildDialog({
            errorDialog.postValue(null)
            retryAction.invoke(this)
        }) {
            errorDialog.postValue(null)
        })
    }

    override fun startWebProcess(paymentMethodWebProcess: PaymentMethodWebProcess) {
        webProcessEvent.postValue(paymentMethodWebProcess)
    }

    /**
     * Both dialog lambdas only clear the dialog, and because it assigns .value it needs the main
     * thread.
     */
    override fun launchGooglePay() {
        errorDialog.value = DialogHelper.buildDialog({
            errorDialog.value = null
        }) {
            errorDialog.value = null
        }
    }

    /**
     * There are three exits. With no google_pay config it shows an error. With an existing saved
     * method, that method is replaced by a GOOGLE_PAY one, the reference is emptied and
     * savedMethodEvent fires, with no request built. Otherwise a request is built from the config
     * and the amount.
     */
    fun requestPaymentData() {
        val googlePayConfig = transactionModel.options.google_pay
        if (googlePayConfig == null) {
            showError(message = "Google Pay payments have to be configured via the TransactionOptions.")
            return
        }
        if (transactionModel.savedMethod != null) {
            transactionModel.savedMethod = SavedPaymentMethod(PaymentMethodType.GOOGLE_PAY, "")
            transactionModel.transactionRef = ""
            savedMethodEvent.value = null
            return
        }
        try {
            val requestBuilder = GooglePayRequestBuilder(googlePayConfig)
            // A null amount throws NullPointerException here, and the JSONException handler does
            // not catch it.
            val request = PaymentDataRequest.fromJson(requestBuilder.buildRequest(transactionModel.amount!!).toString())
            paymentDataRequest.postValue(request)
        } catch (e: JSONException) {
            e.printStackTrace()
            showError()
        }
    }

    /**
     * Marks loading before branching. RESULT_OK needs the Intent, and null data or a missing
     * paymentMethodData.tokenizationData.token ends in showError. RESULT_CANCELED fires
     * cancelEvent, RESULT_ERROR reports the status code, and any other code throws
     * IllegalStateException.
     */
    suspend fun handleActivityResult(resultCode: Int, data: Intent?) {
        loadingState.postValue(true)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val paymentData = if (data != null) PaymentData.getFromIntent(data) else null
                val paymentToken: String? = paymentData?.let {
                    val paymentJSON = it.toJson()
                    // The whole payment JSON is mapped to GooglePayCustomerInfo and handed to the
                    // configured callback, if there is one, before the token is read.
                    val customerInfo = Gson().fromJson(paymentJSON, GooglePayCustomerInfo::class.java)
                    try {
                        transactionModel.options.google_pay?.customerInfoCallback?.onCustomerInfoReceived(customerInfo)
                    } catch (ex: GooglePayTransactionException) {
                        errorDialog.value = ErrorDialogModel(
                                R.string.datatrans_sdk_error_title_generic,
                                R.string.datatrans_sdk_error_message_generic,
                                WalletStartFailureLambda(this@GooglePayViewModel, ex)
                        )
                        // Because let is inline, this returns from handleActivityResult itself: a
                        // rejected customer info shows the dialog, and no token is stored or sent.
                        return
                    }
                    try {
                        val payment = JSONObject(paymentJSON)
                        payment.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                }
                if (paymentToken != null) {
                    this.paymentToken = paymentToken
                    viewModelScope.launch(block = WalletRequestCoroutine(this@GooglePayViewModel))
                } else {
                    showError()
                }
            }
            Activity.RESULT_CANCELED -> cancelEvent.value = null
            AutoResolveHelper.RESULT_ERROR -> {
                val status = data?.let { AutoResolveHelper.getStatusFromIntent(it) }
                // With no Intent the code is -1; for example, status code 10 gives the message
                // "Google Pay Error, error code: 10".
                showError(code = status?.statusCode ?: -1)
            }
            else -> error("Unexpected result from Google Pay request received")
        }
    }

    /**
     * Builds the message from message plus an optional code suffix and wraps it in a
     * TechnicalException tagged with GOOGLE_PAY and the current transaction reference. It then
     * picks the dialog texts by whether transactionModel.authentication is set; both variants get
     * the same AuthenticationFailureLambda action.
     */
    private fun showError(message: String? = "Google Pay Error", code: Int? = null) {
        val errorMessage = "$message${code?.let { ", error code: $it" } ?: ""}"
        val exception = TechnicalException(errorMessage, null, PaymentMethodType.GOOGLE_PAY, transactionModel.transactionRef)
        val errorAction = AuthenticationFailureLambda(this, exception)
        errorDialog.value = if (transactionModel.authentication != null) {
            ErrorDialogModel(
                    R.string.datatrans_sdk_error_title_generic,
                    R.string.datatrans_sdk_error_message_authentication_failed,
                    errorAction
            )
        } else {
            ErrorDialogModel(
                    R.string.datatrans_sdk_error_title_registration_failed,
                    R.string.datatrans_sdk_error_message_authentication_failed_short,
                    errorAction
            )
        }
    }
}
