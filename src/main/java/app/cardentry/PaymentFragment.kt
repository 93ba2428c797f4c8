package app.cardentry

import app.base.BaseFragment

/** A payment screen hosted in a parent fragment or an activity. */
open class HostFragment : BaseFragment()

/** The card payment screen; its transaction comes from the host's controller. */
class PaymentFragment : HostFragment()
