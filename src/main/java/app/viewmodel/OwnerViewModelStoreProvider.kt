package app.viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import app.cardentry.FragmentProvider

class OwnerViewModelStoreProvider(
    val ownerProducer: FragmentProvider
) : () -> ViewModelStore {
    /**
     * Throws ClassCastException when the produced owner is not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
