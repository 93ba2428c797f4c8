/*
 * Returns the ViewModelStore of the fragment from the FragmentProvider, read on each call.
 */
package app.cardentry

import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val ownerProducer: FragmentProvider
) : () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
