/*
 * Supplies the ViewModel factory for shared view models: the owner's default factory when the
 * parent fragment or activity provides one, else the fragment's own.
 */
package app.cardentry

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryLambda(
    private val ownerProducer: ParentFragmentOrActivityLambda,
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {

    /**
     * The as? cast yields null for an owner without a default factory, so the code falls back to
     * the fragment's factory instead of throwing.
     */
    override operator fun invoke(): ViewModelProvider.Factory = (ownerProducer() as? HasDefaultViewModelProviderFactory)
        ?.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory
}
