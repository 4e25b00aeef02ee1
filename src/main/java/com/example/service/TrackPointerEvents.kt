/*
 * Reads each pointer event and turns it into feedback. A press records the tap point, restarts the
 * ripple and adds particles. Two fingers during double-drag vibrate and request an unblock, and a
 * single finger starts the red warning. Movement under haptic friction gives throttled vibrations.
 * The warningJob handle is shared, and a new warning or reset coroutine is launched only when it
 * is null.
 */
package com.example.service

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.trackPointerEvents(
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
    while (true) {
        // The Initial pass delivers events here before child composables see them.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // This counts every change, pressed or not, while pointerCount counts only pressed ones;
        // the branches below use this total.
        val currentPointerCount = event.changes.size
        pointerCount.value = event.changes.count { it.pressed }

        if (event.changes.any { it.pressed }) {
            val primaryChange = event.changes.firstOrNull()
            if (primaryChange != null) {
                val pos = primaryChange.position
                tapX.value = pos.x
                tapY.value = pos.y
                rippleRadius.value = 1f
                // Six particles are offset by -30 to 29 px on each axis, with a size of 4 to 9 dp
                // and a hue of 10 to 21.
                for (i in 1..6) {
                    particles.add(
                        FloatingWellbeingService.DopamineParticle(
                            x = pos.x + Random.nextInt(-30, 30),
                            y = pos.y + Random.nextInt(-30, 30),
                            sizeDp = 4f + Random.nextFloat() * 5f,
                            hue = Random.nextInt(12) + 10
                        )
                    )
                }
                // The check runs after each burst of six, so at 84 entries the oldest 20 are
                // removed, leaving 64.
                if (particles.size > 80) {
                    particles.removeRange(0, 20)
                }
            }

            // Any pending warning is cancelled before vibrating, so the red overlay does not
            // linger once the unblock is requested.
            if (currentPointerCount >= 2 && service.isDoubleDragActive && !service.isDoubleDragUnblocked) {
                warningJob.value?.cancel()
                warningJob.value = null
                showWarning.value = false

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The waveform has no delay, a 25 ms buzz, a 30 ms gap and another 25 ms
                        // buzz; -1 means it does not repeat.
                        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0L, 25L, 30L, 25L), -1))
                    } else {
                        vibrator.vibrate(50L)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                service.triggerDoubleDragUnblock()
            } else if (currentPointerCount == 1 && !service.isDoubleDragUnblocked) {
                // A warning starts only if none is shown or pending; the job clears its own handle
                // when it finishes.
                if (!showWarning.value && warningJob.value == null) {
                    warningJob.value = scope.launch {
                        runRedOverlayWarningVibration(service, vibrator, pointerCount, showWarning)
                        warningJob.value = null
                    }
                }
            } else {
                // This covers unblocked states and multi-touch without double-drag.
                warningJob.value?.cancel()
                warningJob.value = null
                showWarning.value = false
            }
        } else {
            // After release, a shown warning gets one reset job unless one is already running.
            if (showWarning.value && warningJob.value == null) {
                warningJob.value = scope.launch {
                    resetRedOverlayWarning(showWarning, warningJob)
                }
            }
        }

        val now = System.currentTimeMillis()
        // A pointer counts as moving if it travelled more than 2 px since the previous event.
        val isMoving = event.changes.any { (it.position - it.previousPosition).getDistance() > 2f }

        // Vibration happens at most once per 85 ms; events at 0, 50 and 90 ms vibrate at 0 and 90.
        if (service.isHapticFrictionActive && isMoving && (now - lastVibrateTime.value >= 85L)) {
            lastVibrateTime.value = now
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The amplitude is 235 on the 1–255 scale.
                    vibrator.vibrate(VibrationEffect.createOneShot(30L, 235))
                } else {
                    vibrator.vibrate(30L)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This sits outside the pressed check, so a two-pointer event with all fingers lifted also
        // clears the warning and requests the unblock.
        if (service.isDoubleDragActive && currentPointerCount >= 2 && !service.isDoubleDragUnblocked) {
            warningJob.value?.cancel()
            warningJob.value = null
            showWarning.value = false
            service.triggerDoubleDragUnblock()
        }
    }
}
