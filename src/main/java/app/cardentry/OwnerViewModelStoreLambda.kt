/*
 * Returns the ViewModelStore of the parent fragment, or of the activity when there is no parent.
 */
package app.cardentry

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerViewModelStoreLambda(private val ownerProducer: ParentFragmentOrActivityLambda) :
    Function0<ViewModelStore> {

    /**
     * This hard cast throws ClassCastException if the owner is not a ViewModelStoreOwner.
     */
    override operator fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
