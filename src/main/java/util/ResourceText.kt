package util

/**
 * A text resource with the arguments of its placeholders.
 */
class ResourceText(val resId: Int, vararg val args: Any)
