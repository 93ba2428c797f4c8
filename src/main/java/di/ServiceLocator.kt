package di

import app.payment.GatewayClient

/**
 * Hands out the library's one gateway client, made for the gateway's base URL setting.
 */
object ServiceLocator {
    @JvmStatic
    var gatewayBaseUrl = "https://api.sandbox.paygate.example/"
        set(value) {
            field = value
            client = GatewayClient(value)
        }
    private var client = GatewayClient(gatewayBaseUrl)

    fun backendClient() = client
}
