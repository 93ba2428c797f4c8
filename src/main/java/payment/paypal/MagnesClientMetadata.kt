/*
 * Configures the PayPal Magnes SDK for the live environment with remote config and beacon left
 * enabled, then collects and submits device data and returns the client metadata id from the
 * result. Setup is repeated on every call. An InvalidInputException is logged and yields null.
 */
package payment.paypal

import android.content.Context
import android.util.Log
import lib.android.paypal.com.magnessdk.Environment
import lib.android.paypal.com.magnessdk.InvalidInputException
import lib.android.paypal.com.magnessdk.MagnesResult
import lib.android.paypal.com.magnessdk.MagnesSDK
import lib.android.paypal.com.magnessdk.MagnesSettings
import lib.android.paypal.com.magnessdk.MagnesSource

/**
 * Paypal wrapper for the collection of the "PairingId" (Device Id)
 */
object MagnesClientMetadata {

    fun collectClientMetadata(context: Context, authID: String?): String? {
        val magnesSettings = MagnesSettings.Builder(context)
            .setMagnesEnvironment(Environment.LIVE)
            .disableRemoteConfig(false)
            .disableBeacon(false)
            .setMagnesSource(MagnesSource.DEFAULT)
            .build()

        MagnesSDK.getInstance().setUp(magnesSettings)

        val magnesResult: MagnesResult = try {
            MagnesSDK.getInstance().collectAndSubmit(context, authID, null)
        } catch (ex: InvalidInputException) {
            Log.e("DTPL", ex.localizedMessage)
            // This return leaves the whole function with null, not just the try expression.
            return null
        }

        return magnesResult.paypalClientMetaDataId
    }
}
