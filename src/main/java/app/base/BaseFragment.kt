package app.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * A fragment of the library's payment screens; the controller and the host view model belong to
 * the activity that hosts them.
 */
abstract class BaseFragment : Fragment() {

    fun paymentController(): PaymentController = ViewModelProvider(requireActivity())[PaymentController::class.java]

    fun hostViewModel(): HostViewModel = ViewModelProvider(requireActivity())[HostViewModel::class.java]
}
