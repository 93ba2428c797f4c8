/*
 * Records a use of a saved payment method in the submitter's DCC repository. With a saved token,
 * true is stored under the alias key. Otherwise the alias's record gets today's formatted date and
 * a count raised by one, and is saved back as JSON under the same key.
 */
package app.cardentry

import app.dcc.DccRepository
import app.payment.SavedPaymentData
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod
import com.google.gson.Gson
import java.util.Calendar

suspend fun saveSavedPaymentMethod(
    savedData: SavedPaymentData?,
    viewModel: CardSubmitter,
    savedPaymentMethod: SavedPaymentMethod
) {
    with(viewModel.dccRepository) {
        val alias = savedPaymentMethod.alias
        if (savedData != null && savedData.token != null)
            storage.save(DccRepository.keyFor(alias), true)
        else
            // Otherwise record the date and count of this use
            fetch(alias).run {
                date = dateFormatter.format(Calendar.getInstance().time)
                count++
                storage.save(DccRepository.keyFor(alias), Gson().toJson(this), true)
            }
    }
}
