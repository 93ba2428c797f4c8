package app.payment

import app.network.TlsSettings
import backend.NetworkException

import com.google.gson.JsonParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

typealias JsonElement = com.google.gson.JsonElement

/**
 * Where the gateway's pages lie; the base URL ends with a slash.
 */
class GatewayEndpoints(private val baseUrl: String) {
    fun baseUrl() = baseUrl

    fun resolve(path: String) = baseUrl + path
}

data class GatewaySettings(val merchantId: String = "")

/**
 * The library's one client of the payment gateway: XML and JSON posts to the base URL.
 */
class GatewayClient(baseUrl: String, val settings: GatewaySettings = GatewaySettings()) {
    val endpoints = GatewayEndpoints(baseUrl)

    /**
     * Runs a request off the main thread; a failed connection becomes a NetworkException with
     * this message, a TLS failure stays as it is.
     */
    suspend fun <T> execute(request: () -> T, message: String): T = withContext(Dispatchers.IO) {
        try {
            request()
        } catch (e: PaymentException) {
            val cause = e.cause
            throw if (cause is SSLException) cause else NetworkException(message, cause ?: e)
        }
    }

    /**
     * Posts the payload and answers the body; an HTTP error becomes the gateway's exception and an
     * I/O failure a PaymentException.
     */
    fun postRequest(path: String, payload: String, contentType: String): String {
        try {
            TlsSettings.ensureInitialized()
            val connection = URL(path).openConnection() as HttpURLConnection
            if (connection is HttpsURLConnection) {
                TlsSettings.socketFactory?.let { connection.sslSocketFactory = it }
            }
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            connection.setRequestProperty("Content-Type", "$contentType; charset=UTF-8")
            connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code >= 400) {
                TlsSettings.throwHttpError(code, connection.errorStream)
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: IOException) {
            throw PaymentException("The gateway request failed.", e)
        }
    }

    fun parseResponse(inputStream: InputStream): JsonElement =
        inputStream.use { JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)) }
}
