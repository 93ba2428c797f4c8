/*
 * Supplies a ViewModel factory by asking the owner from the FragmentProvider for its default
 * factory, falling back to the fragment's own default factory when the owner lacks
 * HasDefaultViewModelProviderFactory.
 */
package app.cardentry

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
    private val ownerProducer: FragmentProvider,
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerProducer()
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
