package ch.datatrans.payment.exception

/**
 * The Melrivel app, which pays a Melrivel transaction, is not installed.
 */
class MELRIVELNotInstalledException : TransactionException("The Melrivel app is not installed.")
