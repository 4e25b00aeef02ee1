/*
 * Starts pointer handling for the overlay. It returns at once unless touch blocking is needed or
 * haptic friction is active. Otherwise it opens an event-reading scope and passes every shared
 * state holder to trackPointerEvents, which loops until the scope is cancelled.
 */
package com.example.service

import android.os.Vibrator
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun PointerInputScope.handlePointerInput(
    needsTouchBlocking: Boolean,
    service: FloatingWellbeingService,
    vibrator: Vibrator,
    scope: CoroutineScope,
    pointerCount: MutableState<Int>,
    particles: SnapshotStateList<FloatingWellbeingService.DopamineParticle>,
    tapX: MutableState<Float>,
    tapY: MutableState<Float>,
    rippleRadius: MutableState<Float>,
    warningJob: MutableState<Job?>,
    showWarning: MutableState<Boolean>,
    lastVibrateTime: MutableState<Long>
) {
    // With neither feature on, no pointer events are read, so no particles, ripples, warnings or
    // vibrations occur.
    if (!needsTouchBlocking && !service.isHapticFrictionActive) return

    awaitPointerEventScope {
        trackPointerEvents(
            service = service,
            vibrator = vibrator,
            scope = scope,
            pointerCount = pointerCount,
            particles = particles,
            tapX = tapX,
            tapY = tapY,
            rippleRadius = rippleRadius,
            warningJob = warningJob,
            showWarning = showWarning,
            lastVibrateTime = lastVibrateTime
        )
    }
}
