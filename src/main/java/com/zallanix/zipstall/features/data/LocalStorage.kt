/*
 * Stores the user id and the backend base URL in the app's private SharedPreferences. userId reads
 * as -1 and baseUrl as null until they are set.
 */
package com.zallanix.zipstall.features.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

private const val ITEM_USER_ID = "ITEM_USER_ID"
private const val ITEM_BASE_URL = "ITEM_BASE_URL"

class LocalStorage(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("com.zallanix.zipstall", Context.MODE_PRIVATE)

    var userId: Int
        get() = prefs.getInt(ITEM_USER_ID, -1)
        set(value) = prefs.edit {
            putInt(ITEM_USER_ID, value)
        }

    var baseUrl: String?
        get() = prefs.getString(ITEM_BASE_URL, null)
        set(value) = prefs.edit {
            putString(ITEM_BASE_URL, value)
        }
}
