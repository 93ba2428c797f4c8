/*
 * Returns the ViewModelStore of the parent fragment or the activity. It throws ClassCastException
 * if that owner is not a ViewModelStoreOwner.
 */
package app.cardentry

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreLambda(private val ownerProducer: ParentFragmentOrActivityLambda) :
    Function0<ViewModelStore> {

    override operator fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
