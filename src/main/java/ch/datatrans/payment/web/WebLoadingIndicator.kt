/*
 * Shows web page loading as a 0–100 progress bar whose advance is animated by one shared
 * FloatAnimator. trickle starts a new loading cycle and records startProgress. trickle,
 * slowTrickle and complete each cancel the running animator and move the bar to a share of the
 * distance left between startProgress and full. reset empties and hides the bar, and fadeOut
 * animates alpha to zero.
 */
package ch.datatrans.payment.web

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

import shared.AnimationEndListener
import shared.CompletionEndCallback
import shared.FloatAnimator
import shared.FloatAnimatorFactory
import shared.SlowTrickleEndCallback

internal class WebLoadingIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {
    @JvmField
    var animator: FloatAnimator? = null
    @JvmField
    var startProgress = 0f

    init {
        max = 100
    }

    // Sets the progress as a fraction between 0 and 1.
    private fun setProgress(progress: Float) {
        // toInt truncates, so 0.565 becomes 56.
        setProgress((progress * 100).toInt())
    }

    fun trickle() {
        alpha = 1f
        var progress = progress / 100f
        animator?.cancel()
        // A full bar means the previous load finished, so the new cycle starts from empty.
        if (progress == 1f) {
            progress = 0f
        }
        startProgress = progress
        this.progress = (progress * 100).toInt()
        animateProgress(0.13f, 1000, LinearInterpolator(), null)
    }

    fun slowTrickle() {
        animator?.cancel()
        animateProgress(0.2f, 1500, DecelerateInterpolator(), SlowTrickleEndCallback(this))
    }

    fun complete() {
        animator?.cancel()
        animateProgress(1f, 400, AccelerateDecelerateInterpolator(), CompletionEndCallback(this))
    }

    fun reset() {
        animator?.cancel()
        this.progress = 0
        alpha = 0f
    }

    fun animateProgress(targetValue: Float, duration: Long, interp: Interpolator, onEnd: (() -> Unit)?) {
        val from = progress / 100f
        // The target is a share of the remaining distance: with startProgress 0.5 and targetValue
        // 0.13, to = 0.5 + 0.5 × 0.13 = 0.565.
        val to = startProgress + (1f - startProgress) * targetValue
        animator = FloatAnimatorFactory.create(from, to).apply {
            addUpdateListener { valueAnimator -> setProgress(valueAnimator.animatedValue as Float) }
            this.duration = duration
            interpolator = interp
            addListener(AnimationEndListener(this, onEnd))
        }.also { it.start() }
    }

    fun fadeOut(interp: AccelerateDecelerateInterpolator, onEnd: (() -> Unit)?) {
        animator = FloatAnimatorFactory.create(alpha, 0f).apply {
            addUpdateListener { valueAnimator -> alpha = valueAnimator.animatedValue as Float }
            duration = 300
            interpolator = interp
            addListener(AnimationEndListener(this, onEnd))
        }.also { it.start() }
    }
}
