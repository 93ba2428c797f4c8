package app.payment

/**
 * An XML element built by nesting; toString renders it. An element without a tag is the document
 * itself and renders the XML declaration and its children.
 */
class XmlElement(private val tag: String? = null, private val attributes: Map<String, Any> = emptyMap()) {
    private val children = mutableListOf<XmlElement>()
    private var text: String? = null

    fun element(tag: String, attributes: Map<String, Any> = emptyMap(), init: (XmlElement) -> Unit): XmlElement {
        val child = XmlElement(tag, attributes)
        init(child)
        children.add(child)
        return child
    }

    fun textElement(tag: String, value: String?) {
        children.add(XmlElement(tag).also { it.text = value })
    }

    /** Each entry becomes an element named by its key. */
    fun appendMap(map: Map<String, Any>) {
        for ((name, value) in map) {
            textElement(name, value.toString())
        }
    }

    /** The extra entries go into one extras element, left out when there are none. */
    fun appendExtraMap(map: Map<String, Any>) {
        if (map.isNotEmpty()) {
            element("extras") { it.appendMap(map) }
        }
    }

    fun appendRegistrationData(data: Map<String, Any>, options: Map<String, Any>) {
        appendMap(data)
        if (options.isNotEmpty()) {
            element("options") { it.appendMap(options) }
        }
    }

    override fun toString(): String = StringBuilder().also { render(it) }.toString()

    private fun render(out: StringBuilder) {
        if (tag == null) {
            out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
            children.forEach { it.render(out) }
            return
        }
        out.append('<').append(tag)
        for ((name, value) in attributes) {
            out.append(' ').append(name).append("=\"").append(escapeXml(value.toString())).append('"')
        }
        out.append('>')
        text?.let { out.append(escapeXml(it)) }
        children.forEach { it.render(out) }
        out.append("</").append(tag).append('>')
    }
}

private fun escapeXml(value: String) = value.replace("&", "&amp;").replace("<", "&lt;")
    .replace(">", "&gt;").replace("\"", "&quot;")

/**
 * The text of the first element with this name, or null when there is none. An empty element is
 * null when optional and an XmlNodeException otherwise.
 */
fun String.extractXmlValue(name: String, optional: Boolean): String? {
    val match = Regex("<$name(\\s[^>]*)?(/>|>(.*?)</$name>)", RegexOption.DOT_MATCHES_ALL).find(this) ?: return null
    val value = match.groupValues[3].trim()
    if (value.isEmpty()) {
        if (optional) return null
        throw XmlNodeException()
    }
    return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
}
