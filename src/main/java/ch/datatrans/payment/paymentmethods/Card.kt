/*
 * Holds a card's brand, number, expiry and optional CVV, and renders them into the aliasCCRequest
 * XML from which the gateway registers an alias. The tree nests root, body, alias and request, and
 * the tag-less document's toString adds the XML declaration.
 */
package ch.datatrans.payment.paymentmethods

import app.payment.GatewaySettings
import app.payment.XmlElement

import java.io.Serializable

/**
 * Month and year are kept as given; buildAliasXml pads and shortens them.
 */
data class CardExpiryDate(val month: Int, val year: Int) : Serializable

/**
 * A card as entered, to be registered for an alias.
 */
data class Card(
    val type: PaymentMethodType,
    val number: String,
    val expiryDate: CardExpiryDate,
    val cvv: String?
) {
    /**
     * The alias request document: the merchant's body with the card and the conversion values.
     */
    fun buildAliasXml(reference: String, settings: GatewaySettings, conversionValues: Map<String, String>): String {
        val document = XmlElement()
        document.element("aliasCCRequest", mapOf("version" to 1)) { root ->
            root.element("body", mapOf("merchantId" to settings.merchantId)) { body ->
                body.element("alias") { alias ->
                    alias.element("request") { request ->
                        request.textElement("refno", reference)
                        // This is the enum constant's name, for example VISA, not the gateway code
                        // VIS.
                        request.textElement("paymentMethod", type.name)
                        request.textElement("cardno", number)
                        // Two digits, so month 3 gives 03.
                        request.textElement("expm", "%02d".format(expiryDate.month))
                        // Only the last two digits of the year are kept, so 2027 gives 27 and 2005
                        // gives 05.
                        request.textElement("expy", "%02d".format(expiryDate.year % 100))
                        // No cvv element is written when the CVV is null.
                        cvv?.let { request.textElement("cvv", it) }
                        // The conversion values follow the card fields, each as an element named
                        // by its key.
                        request.appendMap(conversionValues)
                    }
                }
            }
        }
        return document.toString()
    }
}
