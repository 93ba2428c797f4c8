package app.network

import ch.datatrans.payment.exception.BackendException

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.InputStream
import java.io.InputStreamReader
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * The TLS setup of gateway connections and the reading of their HTTP errors.
 */
object TlsSettings {
    /** Null until initialized, or when TLS 1.2 is not available: then the platform default. */
    var socketFactory: SSLSocketFactory? = null
        private set
    private var initialized = false

    @Synchronized
    fun ensureInitialized() {
        if (!initialized) {
            socketFactory = runCatching { SSLContext.getInstance("TLSv1.2").apply { init(null, null, null) }.socketFactory }.getOrNull()
            initialized = true
        }
    }

    /**
     * Turns an error answer into the gateway's exception: its error fields when the body is JSON,
     * the HTTP status otherwise.
     */
    fun throwHttpError(code: Int, errorStream: InputStream?): Nothing {
        val body = errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
        val error = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            ?: throw BackendException("HTTP error $code", body.ifEmpty { null }, code, null, linkedMapOf())
        throw BackendException(
            error.text("errorMessage") ?: "HTTP error $code",
            error.text("errorDetail"),
            error.text("errorCode")?.toIntOrNull() ?: code,
            error.text("transactionId"),
            linkedMapOf()
        )
    }

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
}
