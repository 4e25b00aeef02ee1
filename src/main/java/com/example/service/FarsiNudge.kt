/*
 * Shows the nudge for 4 seconds, or 20 with active consent enabled, then hides it and removes it
 * 400 ms later.
 */
package com.example.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun runFarsiNudge(
    service: FloatingWellbeingService,
    visible: MutableState<Boolean>
) {
    visible.value = true
    if (!service.appSettings.activeConsentEnabled) {
        delay(4000L)
    } else {
        delay(20000L)
    }
    visible.value = false
    delay(400L)
    service.hideFarsiNudge()
}
