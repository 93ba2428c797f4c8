// Stand-in for the Klarna mobile SDK's payment view (com.klarna.mobile.sdk.api.payments), a
// payment service that is not served. It initialises with a client token, loads a category and
// authorizes; answers reach the callback on the main thread. Nothing is approved unless a test's
// own call (setNextApproval) sets an approval with its token.
package com.klarna.mobile.sdk.api.payments

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

interface KlarnaPaymentViewCallback {
    fun onInitialized(view: KlarnaPaymentView)
    fun onLoaded(view: KlarnaPaymentView)
    fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean)
    fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean?)
    fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?)
    fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?)
    fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentsSDKError)
}

class KlarnaPaymentsSDKError(val name: String, val message: String, val isFatal: Boolean) {
    companion object {
        const val INVALID_CLIENT_TOKEN = "InvalidClientTokenError"
        const val PAYMENT_METHOD_UNAVAILABLE = "PaymentMethodUnavailableError"
    }
}

class KlarnaPaymentView(context: Context) : FrameLayout(context) {
    var category: String? = null
    private val callbacks = mutableListOf<KlarnaPaymentViewCallback>()
    private val main = Handler(Looper.getMainLooper())
    private var initialized = false

    fun registerPaymentViewCallback(callback: KlarnaPaymentViewCallback) {
        callbacks.add(callback)
    }

    fun initialize(clientToken: String, returnURL: String) {
        initialized = clientToken.isNotEmpty()
        answer {
            if (initialized) it.onInitialized(this)
            else it.onErrorOccurred(this, KlarnaPaymentsSDKError(KlarnaPaymentsSDKError.INVALID_CLIENT_TOKEN, "No client token.", true))
        }
    }

    fun load(sessionData: String?) {
        answer {
            if (initialized && !category.isNullOrEmpty()) it.onLoaded(this)
            else it.onErrorOccurred(this, KlarnaPaymentsSDKError(KlarnaPaymentsSDKError.PAYMENT_METHOD_UNAVAILABLE, "No payment category.", false))
        }
    }

    fun authorize(autoFinalize: Boolean, sessionData: String?) {
        val token = nextApproval
        nextApproval = null
        answer { it.onAuthorized(this, token != null, token, if (token != null) !autoFinalize else null) }
    }

    private fun answer(call: (KlarnaPaymentViewCallback) -> Unit) {
        main.post { callbacks.forEach(call) }
    }

    companion object {
        private var nextApproval: String? = null

        /** For tests only: the next authorization is approved with this token. */
        fun setNextApproval(authToken: String) {
            nextApproval = authToken
        }
    }
}
