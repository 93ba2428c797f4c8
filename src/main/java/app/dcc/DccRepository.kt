package app.dcc

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale

/** Gives the library what it needs of the app's context. */
class ContextResourceProvider(private val context: Context) {
    fun preferences(): SharedPreferences = context.getSharedPreferences("ch.datatrans.payment.dcc", Context.MODE_PRIVATE)
}

class DccStorage(private val preferences: SharedPreferences) {
    fun save(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun save(key: String, value: String, commit: Boolean) {
        val editor = preferences.edit().putString(key, value)
        if (commit) editor.commit() else editor.apply()
    }

    fun read(key: String): String? = preferences.all[key] as? String
}

/** When a saved card was last used, and how often. */
data class DccUsage(var date: String? = null, var count: Int = 0)

/**
 * Remembers, per saved card, whether it has a token or how it was used.
 */
class DccRepository(preferences: SharedPreferences) {
    val storage = DccStorage(preferences)
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun fetch(alias: String): DccUsage =
        storage.read(keyFor(alias))?.let { Gson().fromJson(it, DccUsage::class.java) } ?: DccUsage()

    companion object {
        fun keyFor(alias: String) = "dcc_$alias"
    }
}
