package shared

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Calls onEnd once the animation runs to its end; a cancelled animation ends without it.
 */
class AnimationEndListener(private val animator: Animator, private val onEnd: (() -> Unit)?) :
    AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        if (!cancelled) {
            onEnd?.invoke()
        }
    }
}
