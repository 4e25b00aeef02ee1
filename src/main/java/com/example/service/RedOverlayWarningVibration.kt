package com.example.service

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Checks the pointer count after a short delay and, when only a single
 * pointer is down and double drag is not unblocked, sets the showWarning
 * state and triggers a warning vibration.
 */
suspend fun runRedOverlayWarningVibration(
    service: FloatingWellbeingService,
    vibrator: Vibrator,
    pointerCount: MutableState<Int>,
    showWarning: MutableState<Boolean>
) {
    // Wait briefly before checking how many pointers are down
    delay(200)
    
    // Only a lone pointer still down after 200 ms warns. Two or more pointers, or an unblocked
    // double drag, leave showWarning as it is.
    if (pointerCount.value == 1 && !service.isDoubleDragUnblocked) {
        showWarning.value = true
        // Warning pulse (Short-Off-Short)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Waits 0 ms, buzzes 25, pauses 30, buzzes 25. A repeat index of -1 plays it once.
                vibrator.vibrate(
                    VibrationEffect.createWaveform(longArrayOf(0, 25, 30, 25), -1)
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(40L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
