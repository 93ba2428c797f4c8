/*
 * Resolves the owner for shared view models: the parent fragment if there is one, else the
 * activity. requireActivity throws when the fragment is not attached.
 */
package app.cardentry

internal class ParentFragmentOrActivityLambda(val fragment: HostFragment) : Function0<Any> {

    override operator fun invoke(): Any = fragment.parentFragment ?: fragment.requireActivity()
}
