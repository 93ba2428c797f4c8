package shared

import android.animation.ValueAnimator

/**
 * A value animator running between two floats.
 */
class FloatAnimator(from: Float, to: Float) : ValueAnimator() {
    init {
        setFloatValues(from, to)
    }
}

object FloatAnimatorFactory {
    fun create(from: Float, to: Float) = FloatAnimator(from, to)
}
