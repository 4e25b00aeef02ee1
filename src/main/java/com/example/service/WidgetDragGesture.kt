/*
 * Moves the floating widget with the finger, clamping it so a sizePx square stays on screen and
 * pushing each new position to the window manager at once. On release, a coroutine in the service
 * scope springs x to whichever side edge is nearer the widget's centre, then writes the final
 * position into the layout params. While haptic friction is on, drags fire short vibrations, at
 * most one per 75 ms.
 */
package com.example.service

import android.os.Build
import android.os.VibrationEffect
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.launch

/**
 * Pointer-input handler for the draggable floating widget. Tracks drag
 * movement within the screen bounds, settles the widget when the drag ends,
 * and vibrates if haptic friction is active.
 */
suspend fun PointerInputScope.detectWidgetDrag(
    service: FloatingWellbeingService,
    widgetX: MutableState<Int>,
    widgetY: MutableState<Int>,
    sizePx: Int,
    view: ComposeView
) {
    // Declared outside the callbacks so the throttle time lasts across drag events, and zero lets
    // the first qualifying drag vibrate at once.
    var lastWidgetVibrateTime = 0L
    detectDragGestures(
        onDragEnd = {
            // Settle drag: glide the widget to the nearer left/right edge
            service.serviceScope.launch {
                val dm = service.resources.displayMetrics
                val width = service.widgetParams.width
                // Compares the widget's centre with the screen's centre: on a 1080 px screen with
                // width 200, x 300 gives centre 400, under 540, so it goes to 0, while x 500 gives
                // 600 and goes to 880.
                val targetX = if (widgetX.value + width / 2f < dm.widthPixels / 2f) 0f else (dm.widthPixels - width).toFloat()
                // animate suspends until the spring settles, so the params below receive the final
                // x.
                animate(
                    initialValue = widgetX.value.toFloat(),
                    targetValue = targetX,
                    animationSpec = spring(
                        dampingRatio = Spring.DampingRatioLowBouncy,
                        stiffness = Spring.StiffnessLow
                    )
                ) { value, _ -> widgetX.value = value.toInt() }
                service.widgetParams.x = widgetX.value
                service.widgetParams.y = widgetY.value
            }
        },
        onDrag = { change, dragAmount ->
            change.consume()
            widgetX.value += dragAmount.x.toInt()
            widgetY.value += dragAmount.y.toInt()

            // Constrain to viewport bounds
            val dm = service.resources.displayMetrics
            widgetX.value = widgetX.value.coerceIn(0, dm.widthPixels - sizePx)
            widgetY.value = widgetY.value.coerceIn(0, dm.heightPixels - sizePx)

            service.widgetParams.x = widgetX.value
            service.widgetParams.y = widgetY.value

            try {
                // A failed layout update is logged and the drag goes on, with the state and params
                // already holding the new position.
                service.windowManager.updateViewLayout(view, service.widgetParams)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Haptic Friction during physical drag
            if (service.isHapticFrictionActive) {
                val currentTime = System.currentTimeMillis()
                // Drag events come every few milliseconds, so this caps the pulses at one per 75
                // ms.
                if (currentTime - lastWidgetVibrateTime >= 75L) {
                    lastWidgetVibrateTime = currentTime
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            service.vibrator.vibrate(
                                VibrationEffect.createOneShot(20L, 180) // subtle mechanical scroll wheel crawl
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            service.vibrator.vibrate(20L)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    )
}
