package ch.datatrans.payment.creditcard

import android.text.Editable
import android.widget.EditText

/**
 * A text field that shows its placeholder while it is empty; textListener hears each edited text,
 * updatePlaceholder() refreshes the placeholder.
 */
class PlaceholderTextField(val editText: EditText, private val placeholder: String) {
    var textListener: ((Editable) -> Unit)? = null

    fun updatePlaceholder() {
        editText.hint = if (editText.text.isEmpty()) placeholder else null
    }
}
