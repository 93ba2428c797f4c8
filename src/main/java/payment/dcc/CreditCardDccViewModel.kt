/*
 * Holds the state of the currency choice screen. Two DccAmountModel offers exist, one for the
 * card's currency and one for the merchant's, and after either setter runs exactly one of them is
 * active. Each setter posts its enabled flag. When switched on, it formats that offer's minor-unit
 * amount as a localized currency string into formattedDccAmount. Values are sent with postValue,
 * so the setters may run on any thread and observers get them on the main thread.
 */
package payment.dcc

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import money.Money
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.min

class CreditCardDccViewModel : ViewModel() {
    var creditCardModel: CreditCardModel? = null
    var dccModel: CreditCardDCCModel? = null

    /**
     * Both must be assigned before either setter runs, because reading an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    lateinit var merchantDCCModel: DccAmountModel
    lateinit var cardDCCModel: DccAmountModel

    val formattedDccAmount = MutableLiveData<String>()
    val dccAmountShown = MutableLiveData<Boolean>()
    val cardDccSelected = MutableLiveData<Boolean>()
    val merchantDccSelected = MutableLiveData<Boolean>()
    val dccEligible = MutableLiveData<Boolean>()
    val cardDccEnabled = MutableLiveData<Boolean>()
    val merchantDccEnabled = MutableLiveData<Boolean>()
    val dccStatusChanged = MutableLiveData<Boolean>()

    fun setCardDcc(status: Boolean) {
        // The card and merchant active flags are always set opposite to each other. Passing false
        // only flips them and posts false, leaving formattedDccAmount and dccAmountShown as they
        // were.
        this.merchantDCCModel.active = !status
        this.cardDCCModel.active = status
        this.cardDccEnabled.postValue(status)

        if (status) {
            val currencyCode = this.cardDCCModel.currency
            val amount = this.cardDCCModel.amount
            val transactionAmount = Money(amount, currencyCode)
            // The amount is treated as minor units: if fractionDigits() gives 2, then 12345
            // becomes 123.45 before formatting.
            val formattedAmount = BigDecimal.valueOf(transactionAmount.amount)
                .movePointLeft(transactionAmount.fractionDigits()).toString()
            val amountDouble = formattedAmount.toDouble()
            val res: Resources = Resources.getSystem()
            // The locale comes from the system configuration and falls back to Locale.getDefault()
            // when that list has no entry.
            val locale =
                ConfigurationCompat.getLocales(res.configuration)[0] ?: Locale.getDefault()
            val currencyFormat = NumberFormat.getCurrencyInstance(locale).apply {
                val instance = Currency.getInstance(transactionAmount.currency)
                currency = instance
                // The minimum is the smaller of the currency's default and the amount's digits.
                // For example, a default of 2 with 3 digits shows between 2 and 3 decimals.
                minimumFractionDigits = min(instance.defaultFractionDigits, transactionAmount.fractionDigits())
                maximumFractionDigits = transactionAmount.fractionDigits()
            }
            val transactionString = currencyFormat.format(amountDouble)
            formattedDccAmount.postValue(transactionString)
            dccAmountShown.postValue(true)
        }
    }

    fun setMerchantDcc(status: Boolean) {
        this.merchantDCCModel.active = status
        this.cardDCCModel.active = !status
        this.merchantDccEnabled.postValue(status)

        // These are the same steps as setCardDcc, applied to the merchant offer and
        // merchantDccEnabled.
        if (status) {
            val currencyCode = this.merchantDCCModel.currency
            val amount = this.merchantDCCModel.amount
            val transactionAmount = Money(amount, currencyCode)
            val formattedAmount = BigDecimal.valueOf(transactionAmount.amount)
                .movePointLeft(transactionAmount.fractionDigits()).toString()
            val amountDouble = formattedAmount.toDouble()
            val res: Resources = Resources.getSystem()
            val locale =
                ConfigurationCompat.getLocales(res.configuration)[0] ?: Locale.getDefault()
            val currencyFormat = NumberFormat.getCurrencyInstance(locale).apply {
                val instance = Currency.getInstance(transactionAmount.currency)
                currency = instance
                minimumFractionDigits = min(instance.defaultFractionDigits, transactionAmount.fractionDigits())
                maximumFractionDigits = transactionAmount.fractionDigits()
            }
            val transactionString = currencyFormat.format(amountDouble)
            formattedDccAmount.postValue(transactionString)
            dccAmountShown.postValue(true)
        }
    }
}
