package com.example.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Runs a ten-second countdown while isCountingDown is set. When the countdown
 * finishes, stores the package as the last asked one and hides the
 * gatekeeper overlay.
 */
suspend fun runIntentGatekeeperCountdown(
    service: FloatingWellbeingService,
    pkg: String,
    isCountingDown: MutableState<Boolean>,
    delayCountdown: MutableState<Int>
) {
    // Returns without storing the package or hiding the overlay when no countdown was requested.
    if (!isCountingDown.value) return
    delayCountdown.value = 10
    // Ten one-second ticks, so the overlay hides about 10 s after the start. isCountingDown is not
    // rechecked inside the loop.
    while (delayCountdown.value > 0) {
        delay(1000L)
        delayCountdown.value--
    }
    service.lastAskedPackage = pkg
    service.hideIntentGatekeeper()
}
