/*
 * Builds the service's floating overlay windows as Compose views. One shared factory hooks each
 * `ComposeView` up to the service and the app theme, and five thin creators choose which screen it
 * shows. Each screen keeps its own remembered state holders. It hands long-running work (ticking,
 * countdowns, saving, gesture and hold handling) to helpers called from `LaunchedEffect` or
 * `pointerInput` blocks, and passes them those holders so they can read and write them. Settings
 * are read from `service.appSettings` during composition. Taps and finished holds call back into
 * the service to hide an overlay or record a choice.
 */
package com.example.service

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.example.ui.theme.Typography

/**
 * `ComposeView` looks up a lifecycle owner and a saved-state registry owner in its view tree. A
 * window added from a service has neither, so both are set to the service before `setContent`. The
 * view itself is passed into the content lambda.
 */
private fun composeOverlay(service: FloatingWellbeingService, content: @Composable (ComposeView) -> Unit): ComposeView =
    ComposeView(service).also { view ->
        view.setViewTreeLifecycleOwner(service)
        view.setViewTreeSavedStateRegistryOwner(service)
        view.setContent { MaterialTheme(typography = Typography) { content(view) } }
    }

/**
 * Only the widget screen uses the view it is given, forwarding it to the drag handler.
 */
internal fun createWidgetView(service: FloatingWellbeingService) = composeOverlay(service) { WidgetContent(service, it) }
internal fun createRedOverlayView(service: FloatingWellbeingService) = composeOverlay(service) { RedOverlayContent(service) }
internal fun createEyeCareView(service: FloatingWellbeingService) = composeOverlay(service) { EyeCareContent(service) }
internal fun createNudgeView(service: FloatingWellbeingService) = composeOverlay(service) { NudgeContent(service) }
/**
 * The package name is kept by the gatekeeper screen and used when the user picks the urgent-work
 * button.
 */
internal fun createGatekeeperView(service: FloatingWellbeingService, pkg: String) =
    composeOverlay(service) { GatekeeperContent(service, pkg) }

/**
 * Any name other than PINK or GREEN falls to the third color, so a stored value that matches
 * neither still draws a border.
 */
private fun neonColor(name: String) = when (name) {
    "PINK" -> Color(0xFFFF4081)
    "GREEN" -> Color(0xFF00E676)
    else -> Color(0xFF00E5FF)
}

/**
 * Draws the timer bubble and lets it be dragged. Elapsed seconds and position are local state
 * seeded once from the service. A ticker and the drag handler then write to them.
 */
@Composable
private fun WidgetContent(service: FloatingWellbeingService, view: ComposeView) {
    val settings = service.appSettings
    // `remember` copies `activeElapsedSeconds` only on first composition; later values arrive
    // through `tickElapsedSeconds` writing to this holder.
    val elapsed = remember { mutableStateOf(service.activeElapsedSeconds) }
    val widgetX = remember { mutableStateOf(settings.widgetX) }
    val widgetY = remember { mutableStateOf(settings.widgetY) }
    LaunchedEffect(Unit) { tickElapsedSeconds(service, elapsed) }
    // Saves a second after the widget last moved, so a drag and its snap are stored once.
    LaunchedEffect(widgetX.value, widgetY.value) {
        // On the first run the local values were just copied from `appSettings`, so they match and
        // nothing is saved. Each new position is a new key, which cancels a pending delay.
        if (widgetX.value != service.appSettings.widgetX || widgetY.value != service.appSettings.widgetY) {
            delay(1000)
            saveWidgetPosition(service, widgetX, widgetY)
        }
    }
    // Any shape name other than CIRCLE gets 16 dp rounded corners.
    val shape = if (settings.widgetShape == "CIRCLE") CircleShape else RoundedCornerShape(16.dp)
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f), shape)
            .border(2.dp, neonColor(settings.neonColor), shape)
            .pointerInput(settings.widgetSizePercent) { detectWidgetDrag(service, widgetX, widgetY, service.widgetParams.width, view) },
        contentAlignment = Alignment.Center
    ) {
        if (settings.showTimerText) {
            // Minutes come from whole division and are not capped: 125 seconds gives 2 and 5,
            // shown as "02:05", and 3600 gives "60:00".
            Text("%02d:%02d".format(elapsed.value / 60, elapsed.value % 60), color = Color.White, fontSize = 16.sp)
        }
    }
}

/**
 * Fills the screen with a red tint whose alpha is `dopamineIntensity`. All touch, ripple, particle
 * and warning state lives here, so the pointer and animation helpers can change it across
 * recompositions.
 */
@Composable
private fun RedOverlayContent(service: FloatingWellbeingService) {
    val settings = service.appSettings
    val scope = rememberCoroutineScope()
    val particles = remember { mutableStateListOf<FloatingWellbeingService.DopamineParticle>() }
    val pointerCount = remember { mutableStateOf(0) }
    val tapX = remember { mutableStateOf(0f) }
    val tapY = remember { mutableStateOf(0f) }
    val rippleRadius = remember { mutableStateOf(0f) }
    val warningJob = remember { mutableStateOf<Job?>(null) }
    val showWarning = remember { mutableStateOf(false) }
    val lastVibrateTime = remember { mutableStateOf(0L) }
    // Recomputed from the service's flags on every composition. As a `pointerInput` key, together
    // with `isHapticFrictionActive`, a change restarts the handler so it uses the new values.
    val needsTouchBlocking = service.isDoubleDragActive && !service.isDoubleDragUnblocked
    // Keyed on `Unit`, so particle and ripple animation starts once for the life of this view.
    LaunchedEffect(Unit) { initAndAnimate(particles, rippleRadius) }
    Box(
        Modifier
            .fillMaxSize()
            .background(if (settings.dopamineKillerEnabled) Color.Red.copy(alpha = settings.dopamineIntensity) else Color.Transparent)
            .pointerInput(needsTouchBlocking, service.isHapticFrictionActive) {
                handlePointerInput(
                    needsTouchBlocking, service, service.vibrator, scope, pointerCount, particles,
                    tapX, tapY, rippleRadius, warningJob, showWarning, lastVibrateTime
                )
            }
    ) {
        if (settings.dopamineKillerEnabled) {
            if (settings.dopamineEffectStyle == "PARTICLES") {
                Canvas(Modifier.fillMaxSize()) {
                    particles.forEach { p ->
                        val color = if (p.hue > 0) Color.hsv(p.hue.toFloat(), 1f, 1f) else Color(0x99FFCDD2)
                        val radius = if (p.radius > 0) p.radius.toFloat() else p.sizeDp.dp.toPx()
                        drawCircle(color, radius, Offset(p.x, p.y))
                    }
                    // A radius of zero means no ripple, so the ring is drawn only while it is
                    // above zero.
                    if (rippleRadius.value > 0f) {
                        drawCircle(Color.White.copy(alpha = 0.5f), rippleRadius.value, Offset(tapX.value, tapY.value), style = Stroke(4f))
                    }
                }
            }
            // The chip sits inside the enabled check, so it disappears with the tint.
            Box(
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 32.dp)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(50)),
                content = { OverlayPieces.focusModeChip() }
            )
        }
        // The warning is outside the enabled check, so it can appear while the tint is off.
        AnimatedVisibility(showWarning.value, Modifier.align(Alignment.Center), content = OverlayPieces.doubleDragWarningCard)
    }
}

/**
 * Shows a full-screen rest prompt with a number starting at 20. The number shown is whatever
 * `runEyeCareCountdown` last wrote to the holder.
 */
@Composable
private fun EyeCareContent(service: FloatingWellbeingService) {
    val countdown = remember { mutableStateOf(20) }
    LaunchedEffect(Unit) { runEyeCareCountdown(service, countdown) }
    Column(
        Modifier.fillMaxSize().background(Color(0xF0101820)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("استراحت چشم: به دوردست نگاه کن", color = Color.White, fontSize = 20.sp)
        Text("${countdown.value}", color = Color(0xFF00E5FF), fontSize = 48.sp)
    }
}

@Composable
private fun NudgeContent(service: FloatingWellbeingService) {
    // Shown until `refreshFarsiInternetNudge` writes a replacement into the holder.
    val message = remember { mutableStateOf("کمی از گوشی فاصله بگیر و نفس عمیق بکش.") }
    val visible = remember { mutableStateOf(false) }
    val isHolding = remember { mutableStateOf(false) }
    val holdProgress = remember { mutableStateOf(0f) }
    LaunchedEffect(Unit) { refreshFarsiInternetNudge(service, service.appSettings.nudgeTone, message) }
    // The card starts hidden; only `runFarsiNudge` sets `visible`.
    LaunchedEffect(Unit) { runFarsiNudge(service, visible) }
    // Keyed on `isHolding`, so every press or release cancels the running hold effect and starts
    // one with the new value. Hiding is passed as a lambda, so the hold helper only calls it and
    // never touches the service.
    LaunchedEffect(isHolding.value) { runActiveConsentHold({ service.hideFarsiNudge() }, isHolding, holdProgress) }
    AnimatedVisibility(visible.value) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .background(Color(0xEE1E293B), RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            Text(message.value, color = Color.White, fontSize = 14.sp)
            // Without active consent there is neither a progress bar nor a hold target in the
            // card.
            if (service.appSettings.activeConsentEnabled) {
                LinearProgressIndicator(progress = { holdProgress.value }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
                Row(
                    Modifier
                        .padding(top = 8.dp)
                        .background(Color(0xFFB71C1C), RoundedCornerShape(12.dp))
                        .pointerInput(Unit) { detectActiveConsentHold(isHolding) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    content = OverlayPieces.temporaryDismissLabel
                )
            }
        }
    }
}

/**
 * Asks why the app was opened. One button lets the user through at once; the other starts a delay
 * countdown that replaces both buttons.
 */
@Composable
private fun GatekeeperContent(service: FloatingWellbeingService, pkg: String) {
    val isCountingDown = remember { mutableStateOf(false) }
    val delayCountdown = remember { mutableStateOf(10) }
    // Runs once with false on first composition and again when the entertainment button sets it to
    // true. The helper gets both holders so it can update the number.
    LaunchedEffect(isCountingDown.value) { runIntentGatekeeperCountdown(service, pkg, isCountingDown, delayCountdown) }
    Column(
        Modifier.fillMaxSize().background(Color(0xF0000000)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("برای چه کاری این برنامه را باز کردی؟", color = Color.White, fontSize = 18.sp)
        if (isCountingDown.value) {
            Text("${delayCountdown.value}", color = Color.White, fontSize = 48.sp)
        } else {
            Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Records the package before hiding, so the service knows this package was already
                // asked about.
                Button(onClick = { service.lastAskedPackage = pkg; service.hideIntentGatekeeper() }, content = OverlayPieces.urgentWorkLabel)
                Button(onClick = { isCountingDown.value = true }, content = OverlayPieces.entertainmentLabel)
            }
        }
    }
}
