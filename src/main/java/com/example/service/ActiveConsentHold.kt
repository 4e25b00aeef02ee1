/*
 * Runs one pass of a hold-to-confirm animation, driven by the holding flag that
 * awaitActiveConsentHold sets from touch events.
 */
package com.example.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// While held, progress fills over three seconds and dismisses when full; once released, it drains back to zero.
internal suspend fun runActiveConsentHold(
    onDismiss: () -> Unit,
    isHolding: MutableState<Boolean>,
    holdProgress: MutableState<Float>
) {
    if (activeConsentIsHolding(isHolding)) {
        val start = System.currentTimeMillis()
        while (
            activeConsentHoldProgress(holdProgress) < 1f &&
            activeConsentIsHolding(isHolding)
        ) {
            val elapsed = System.currentTimeMillis() - start
            // Progress comes from wall-clock time, not the loop count, so a late frame still lands
            // in the right place: 1500 ms elapsed gives 0.5.
            val next = (elapsed / 3000f).coerceIn(0f, 1f)
            setActiveConsentHoldProgress(holdProgress, next)
            // The pass that reaches 1f calls onDismiss once, and the loop condition then ends it.
            if (activeConsentHoldProgress(holdProgress) >= 1f) {
                onDismiss()
            }
            delay(30)
        }
    } else {
        while (activeConsentHoldProgress(holdProgress) > 0f && !activeConsentIsHolding(isHolding)) {
            setActiveConsentHoldProgress(
                holdProgress,
                (activeConsentHoldProgress(holdProgress) - 0.08f).coerceAtLeast(0f)
            )
            delay(16)
        }
    }
}
