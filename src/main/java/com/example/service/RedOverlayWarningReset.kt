package com.example.service

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Resets the red overlay multi-touch warning flag and its coroutine job
 * after a 2500ms delay, so the warning text disappears after a brief flash.
 */
suspend fun resetRedOverlayWarning(
    showWarning: MutableState<Boolean>,
    warningJob: MutableState<Job?>
) {
    // If cancelled during this delay, neither the flag nor the job is reset.
    delay(2500)
    showWarning.value = false
    warningJob.value = null
}
