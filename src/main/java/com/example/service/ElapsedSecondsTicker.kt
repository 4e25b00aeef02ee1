/*
 * Copies the service's active elapsed seconds into Compose state every 500 ms until the coroutine
 * is cancelled.
 */
package com.example.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun tickElapsedSeconds(
    service: FloatingWellbeingService,
    elapsedSecondsState: MutableState<Int>
) {
    while (true) {
        syncElapsedSeconds(elapsedSecondsState, service.activeElapsedSeconds)
        delay(500)
    }
}
