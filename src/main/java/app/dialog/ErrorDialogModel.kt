package app.dialog

/**
 * Something that went wrong, as the host shows it.
 */
abstract class ErrorModel

/**
 * An error dialog: its title and message, the action of its button and what dismissing it does.
 */
data class ErrorDialogModel(
    val titleResId: Int,
    val messageResId: Int,
    val action: () -> Unit,
    val dismissAction: (() -> Unit)? = null
) : ErrorModel()
