/*
 * Sends an HTTPS request with bearer and idempotency headers to the mobile transactions endpoint
 * and parses the JSON reply through the gateway. TLS settings are initialized before the
 * connection opens, so that a configured socket factory can replace the platform default. Status
 * codes 400 to 499 go to throwHttpError, and other codes are read as a normal response.
 */
package app.payment

import app.network.TlsSettings

import java.net.URL
import javax.net.ssl.HttpsURLConnection

class MobileTransactionCall(private val gateway: GatewayClient, private val accessToken: String, private val idempotencyKey: String) : Function0<JsonElement> {
    override fun invoke(): JsonElement {
        val endpoints = gateway.endpoints
        val url = URL(endpoints.baseUrl() + "v1/transactions/mobile/")
        val header = mapOf(
            "Authorization" to "Bearer $accessToken",
            "Idempotency-Key" to idempotencyKey,
        )
        TlsSettings.ensureInitialized()
        val connection = url.openConnection() as HttpsURLConnection
        val socketFactory = TlsSettings.socketFactory
        if (socketFactory != null) {
            connection.sslSocketFactory = socketFactory
        }
        for ((name, value) in header) {
            connection.setRequestProperty(name, value)
        }

        // Both timeouts are in milliseconds, so each is 30 seconds.
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        // Reading responseCode sends the request, so headers, socket factory and timeouts must be
        // set before this line.
        val apiHttpResponseCode: Int = connection.responseCode

        // Client errors are turned into an exception built from the error body
        if (apiHttpResponseCode in 400..499) {
            TlsSettings.throwHttpError(apiHttpResponseCode, connection.errorStream)
        }
        return gateway.parseResponse(connection.inputStream)
    }
}
