package ch.datatrans.payment.creditcard

import android.text.Editable
import android.widget.EditText

/**
 * A text field that shows its placeholder while it is empty; s hears each edited text, a()
 * refreshes the placeholder.
 */
class PlaceholderTextField(val m: EditText, private val placeholder: String) {
    var s: ((Editable) -> Unit)? = null

    fun a() {
        m.hint = if (m.text.isEmpty()) placeholder else null
    }
}
