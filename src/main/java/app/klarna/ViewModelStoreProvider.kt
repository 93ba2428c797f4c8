/*
 * Resolves the view model store lazily: each call invokes the owner provider and returns that
 * fragment's current viewModelStore.
 */
package app.klarna

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(ownerProducer: FragmentOwnerProvider) : () -> ViewModelStore {
    private val ownerProducer: () -> Fragment = ownerProducer

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }

}
