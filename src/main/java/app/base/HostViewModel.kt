package app.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.dialog.ErrorModel

/**
 * The state of the activity hosting the payment screens: whether a payment fragment is active,
 * the error it shows, and its request to close.
 */
class HostViewModel : ViewModel() {
    val fragmentActive = MutableLiveData(false)
    val errorModel = MutableLiveData<ErrorModel?>()
    val closeEvent = MutableLiveData<Unit?>()

    fun setFragmentActive(active: Boolean) {
        fragmentActive.value = active
    }

    fun clearError() {
        errorModel.value = null
    }

    fun close() {
        closeEvent.value = Unit
    }
}
