/*
 * Lazily resolves a ViewModelStore by calling the owner producer on every invoke and returning its
 * store.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelStore

import app.cardentry.FragmentProvider

class OwnerViewModelStoreProvider(
    val ownerProducer: FragmentProvider
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
