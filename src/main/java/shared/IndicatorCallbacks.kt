package shared

import android.view.animation.AccelerateDecelerateInterpolator

import ch.datatrans.payment.web.WebLoadingIndicator

/**
 * After complete: the full bar fades out, then the indicator is reset.
 */
internal class CompletionEndCallback(private val indicator: WebLoadingIndicator) : () -> Unit {
    override fun invoke() {
        indicator.fadeOut(AccelerateDecelerateInterpolator()) { indicator.reset() }
    }
}

/**
 * A slow trickle keeps creeping while the page loads: the next one starts from where this ended.
 */
internal class SlowTrickleEndCallback(private val indicator: WebLoadingIndicator) : () -> Unit {
    override fun invoke() {
        indicator.startProgress = indicator.progress / 100f
        indicator.slowTrickle()
    }
}
