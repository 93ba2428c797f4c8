package app.viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProvider(
    val ownerProducer: OwnerProducer
) : () -> ViewModelStore {
    /**
     * Throws ClassCastException when the produced owner is not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
