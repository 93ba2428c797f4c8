package app.klarna

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.livedata.SingleLiveEvent

/**
 * The Klarna view's state: loading until it first loads.
 */
class KlarnaViewModel : ViewModel() {
    val loadedEvent = SingleLiveEvent<Boolean>()
    val loading = MutableLiveData(true)

    fun setLoading(loading: Boolean) {
        this.loading.postValue(loading)
    }
}
