/*
 * Keeps the holding flag in step with touch: it is true from the first press until release or
 * cancel, then false, and this repeats for every new gesture.
 */
package com.example.service

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.awaitActiveConsentHold(isHolding: MutableState<Boolean>) {
    while (true) {
        awaitFirstDown()
        setActiveConsentIsHolding(isHolding, true)
        waitForUpOrCancellation()
        setActiveConsentIsHolding(isHolding, false)
    }
}
