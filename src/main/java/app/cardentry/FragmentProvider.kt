/*
 * Returns the wrapped fragment on every call, as a function value.
 */
package app.cardentry

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke() = fragment
}
