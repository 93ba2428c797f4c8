/*
 * Calls the gateway client's request types directly against a GatewayServer and checks both the
 * parsed answers and the XML that the builders produce. Each call object is built from the
 * GatewayClient and its inputs, then invoked to run the request. Failures surface either as
 * BackendException, carrying the gateway's code, message, detail, transaction id and extras, or as
 * GatewayParseException when the answer lacks a field. The builder tests fill an empty XmlElement
 * and compare its string form, declaration included, so element order and escaping are fixed.
 */
package app.payment

import app.model.AuthorizationRequest
import app.registration.AliasRequest
import app.tokenrequest.RequestTokenLambda
import app.tokenrequest.TokenRequestInfo
import ch.datatrans.payment.exception.BackendException
import ch.datatrans.payment.paymentmethods.Card
import ch.datatrans.payment.paymentmethods.CardExpiryDate
import ch.datatrans.payment.paymentmethods.PaymentMethodType
import com.sun.net.httpserver.HttpServer
import di.ServiceLocator
import gateway.GatewayServer
import kotlinx.coroutines.runBlocking
import model.PaymentAmount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.net.InetSocketAddress

class GatewayCallsTest {
    private val server = GatewayServer()
    private val gateway = GatewayClient(server.baseUrl(), GatewaySettings("1100007006"))

    @After
    fun stop() = server.stop()

    /**
     * Cards default to a far-off expiry year, and passing a past year makes the server decline.
     */
    private fun card(number: String, year: Int = 2099) = Card(PaymentMethodType.PAY_PAL, number, CardExpiryDate(12, year), "123")

    /**
     * The amount lists the allowed methods, and an empty vararg gives an empty list.
     */
    private fun amount(vararg methods: PaymentMethodType) =
        PaymentAmount(1000, "CHF", "1100007006", "ref-1", methods.toList(), null, "CHF 10.00")

    @Test
    fun cardAliasCallAnswersAliasMaskedCardAndId() {
        // The alias comes back as 16 characters, and the card is masked down to its first six and
        // last four digits.
        val result = CardAliasCall(gateway, "ref-1", card("4242424242424242"), linkedMapOf("rate" to "1.0"))()

        assertEquals(16, result.alias.length)
        assertEquals("424242xxxxxx4242", result.maskedCard)
        assertTrue(result.transactionId!!.isNotEmpty())
    }

    @Test
    fun gatewayErrorFieldsBecomeABackendException() {
        try {
            // Expiry year 2001 is in the past, so the answer carries error fields instead of an
            // alias.
            CardAliasCall(gateway, "ref-1", card("4242424242424242", 2001), linkedMapOf())()
            fail()
        } catch (e: BackendException) {
            assertEquals(1403, e.code)
            assertEquals("declined", e.message)
            assertEquals("card expired", e.detail)
            assertTrue(e.transactionId!!.isNotEmpty())
            // The one field not mapped onto the exception's own properties lands in extras.
            assertEquals(mapOf("acqErrorCode" to "54"), e.extras)
        }
    }

    @Test
    fun answerWithoutAliasIsAParseError() {
        // A plain HTTP server on a free port answers every path with a masked card but no alias
        // element.
        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        plain.createContext("/") {
            val body = "<response><maskedCC>424242xxxxxx4242</maskedCC></response>".toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        plain.start()
        try {
            CardAliasCall(GatewayClient("http://127.0.0.1:${plain.address.port}/"), "ref-1", card("4242424242424242"), linkedMapOf())()
            fail()
        } catch (e: GatewayParseException) {
            // The missing alias surfaces as a NullPointerException wrapped in
            // GatewayParseException, not as a backend error.
            assertTrue(e.cause is NullPointerException)
        } finally {
            plain.stop(0)
        }
    }

    @Test
    fun directoryEnrollmentOnBothPaths() {
        // Builds the enrollment payload by running the directory 3D builder on a fresh element and
        // taking its string form.
        fun payload(cardNumber: String) = XmlElement().also {
            Directory3dServiceBuilder("1100007006", mapOf("cardno" to cardNumber), mapOf("amount" to 1000))(it)
        }.toString()

        // The boolean chooses the path. The 16-digit card on the first path is enrolled, while the
        // 15-digit card on the registration path is not, yet it still gets a transaction id.
        val acs = DirectoryEnrollmentCall(gateway, false, payload("4242424242424242"))()
        val registration = DirectoryEnrollmentCall(gateway, true, payload("371449635398431"))()

        assertTrue(acs.enrolled)
        assertFalse(registration.enrolled)
        assertTrue(registration.transactionId.isNotEmpty())
    }

    @Test
    fun mobileTransactionAnswersJsonOrRaisesTheHttpError() {
        // The token request supplies the token and the transaction id that the mobile
        // transaction's answer must echo.
        val token = TokenRequest(gateway, amount(), PaymentMethodType.PAY_PAL, null)()

        val answer = MobileTransactionCall(gateway, token.token!!, "key-1")().asJsonObject
        assertEquals(token.transactionId, answer.get("transactionId").asString)
        try {
            // An unknown token makes the gateway answer with an error, which becomes a
            // BackendException with code 1401.
            MobileTransactionCall(gateway, "unknown", "key-2")()
            fail()
        } catch (e: BackendException) {
            assertEquals(1401, e.code)
            assertEquals("unknown access token", e.detail)
        }
    }

    @Test
    fun buildersNestTheAuthorizationDocument() {
        val document = XmlElement()
        // The builder wraps the request in authorizationSplit version 4, puts the merchant id on
        // body, and places the map entries after the transaction id inside request.
        AuthorizationSplitBuilder(AuthorizationRequest("1100007006", "t-9"), mapOf("amount" to 500))(document)

        assertEquals(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><authorizationSplit version=\"4\"><body merchantId=\"1100007006\">" +
                "<transaction><request><uppTransactionId>t-9</uppTransactionId><amount>500</amount></request></transaction>" +
                "</body></authorizationSplit>",
            document.toString()
        )
    }

    @Test
    fun registrationBuildersWriteMapsInOrderWithChf() {
        val document = XmlElement()
        // Currency is written as CHF although nothing passes it. The alias request's map comes
        // before the language map, and the extras map goes under its own element with & escaped as
        // &amp;.
        StartRegistrationRootBuilder(AliasRequest("m-1", "ref-2", mapOf("type" to "MLV")), mapOf("lang" to "de"), mapOf("shop" to "a&b"))(document)

        assertEquals(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><StartRegistrationRequest><merchantId>m-1</merchantId>" +
                "<currency>CHF</currency><refno>ref-2</refno><type>MLV</type><lang>de</lang>" +
                "<extras><shop>a&amp;b</shop></extras></StartRegistrationRequest>",
            document.toString()
        )
    }

    @Test
    fun paymentPageUrlsFollowTheSandboxSetting() {
        // Without a scheme the URL uses https, and the sandbox flag adds the sandbox part of the
        // host.
        assertEquals("https://pay.sandbox.paygate.example/upp/merchant/successPage.jsp", PaymentPageUrls(null, true).successPageUrl)
        assertEquals("http://pay.paygate.example/upp/merchant/errorPage.jsp", PaymentPageUrls("http", false).errorPageUrl)
    }

    @Test
    fun requestTokenLambdaHandsTokenThenError() = runBlocking {
        ServiceLocator.gatewayBaseUrl = server.baseUrl()
        val answers = mutableListOf<Pair<String?, String?>>()

        // Each callback here gets either a token or an error message. Asking for KLARNA on an
        // amount that allows only PAY_PAL gives the not-allowed message.
        RequestTokenLambda(TokenRequestInfo(amount(PaymentMethodType.PAY_PAL), PaymentMethodType.PAY_PAL, null) { result, error -> answers.add(result to error) })()
        RequestTokenLambda(TokenRequestInfo(amount(PaymentMethodType.PAY_PAL), PaymentMethodType.KLARNA, null) { result, error -> answers.add(result to error) })()

        assertEquals(16, answers[0].first!!.length)
        assertNull(answers[0].second)
        assertNull(answers[1].first)
        assertEquals("Payment method KLARNA is not allowed for this transaction.", answers[1].second)
    }
}
