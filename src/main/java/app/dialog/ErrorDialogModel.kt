package app.dialog

import util.ResourceText

/**
 * Something that went wrong, as the host shows it.
 */
abstract class ErrorModel

/**
 * An error dialog: its title and message (a resource, or a text with arguments), the action of its button and what dismissing it does.
 */
data class ErrorDialogModel(
    val titleResId: Int,
    val messageResId: Int = 0,
    val action: () -> Unit,
    val dismissAction: (() -> Unit)? = null,
    val message: ResourceText? = null
) : ErrorModel()
