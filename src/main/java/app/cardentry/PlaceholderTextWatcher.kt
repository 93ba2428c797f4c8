/*
 * After each edit, cuts a placeholder field's input off at the cursor, then notifies the field's
 * listener and refreshes its placeholder.
 */
package app.cardentry

import android.text.Editable
import android.text.TextWatcher
import ch.datatrans.payment.creditcard.PlaceholderTextField

class PlaceholderTextWatcher(
    private val field: PlaceholderTextField
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(input: Editable) {
        // Drop everything after the cursor
        val cursor = field.editText.selectionStart
        // When the cursor is 0, or -1 with no selection, nothing is removed. For example, "12345"
        // with the cursor at 3 becomes "123".
        if (cursor > 0)
            input.delete(cursor, input.length)

        // The listener receives the already truncated text.
        field.textListener?.invoke(input)
        field.updatePlaceholder()
    }
}
