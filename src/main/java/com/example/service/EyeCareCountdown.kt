/*
 * Counts the countdown state down by one each second until it reaches zero, then hides the
 * eye-care overlay.
 */
package com.example.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun runEyeCareCountdown(
    service: FloatingWellbeingService,
    countdown: MutableState<Int>
) {
    while (countdown.value > 0) {
        delay(1000)
        countdown.value -= 1
    }
    service.hideEyeCareOverlay()
}
