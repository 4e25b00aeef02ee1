package com.example.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.graphics.PixelFormat
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.IBinder
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import com.example.data.AppDatabase
import com.example.data.AppRepository
import com.example.data.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Foreground service that follows the app in front and, while a target app is there, counts its
 * seconds and shows the floating widget and the overlays that the settings switch on. The overlays'
 * composables live in ServiceOverlays.kt, so this file holds no composable lambda.
 */
class FloatingWellbeingService : Service(), LifecycleOwner, SavedStateRegistryOwner {

    /** A rising particle on the red overlay: from the start-up field (speed, radius) or a tap (sizeDp, hue). */
    class DopamineParticle(x: Float, y: Float, val speed: Float = 0f, val radius: Int = 0, val sizeDp: Float = 0f, val hue: Int = 0) {
        var x by mutableFloatStateOf(x)
        var y by mutableFloatStateOf(y)
    }

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    lateinit var repository: AppRepository
    // The main thread's dispatcher with its frame clock, which the widget's snap animation needs.
    val serviceScope = CoroutineScope(SupervisorJob() + AndroidUiDispatcher.Main)
    lateinit var windowManager: WindowManager
    lateinit var vibrator: Vibrator
    lateinit var widgetParams: WindowManager.LayoutParams

    var appSettings by mutableStateOf(AppSettings())
    var targetPackages: Set<String> = emptySet()
    var currentForegroundPackage = ""
    var activeElapsedSeconds = 0
    var lastAskedPackage = ""
    var isDoubleDragActive by mutableStateOf(false)
    var isDoubleDragUnblocked by mutableStateOf(false)
    var isHapticFrictionActive by mutableStateOf(false)
    private var isSpeedBraking = false
    private var targetWasInFront = false

    internal var widgetView: View? = null
    internal var redOverlayView: View? = null
    internal var eyeCareView: View? = null
    internal var nudgeView: View? = null
    internal var gatekeeperView: View? = null
    private var unblockJob: Job? = null
    private var speedBrakeJob: Job? = null
    private var disruptiveSoundJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        savedStateController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        repository = AppRepository(this, AppDatabase.getDatabase(this).appDao())
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        widgetParams = overlayParams(0, 0).apply {
            gravity = Gravity.TOP or Gravity.START
        }
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "سلامت دیجیتال", NotificationManager.IMPORTANCE_LOW)
        )
        startForeground(NOTIFICATION_ID, buildNotification())
        serviceScope.launch { repository.settingsFlow.collect(SettingsCollector(this@FloatingWellbeingService)) }
        serviceScope.launch { repository.targetAppsFlow.collect(TargetPackagesCollector(this@FloatingWellbeingService)) }
        serviceScope.launch {
            while (isActive) {
                trackForeground()
                delay(1000)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        serviceScope.cancel()
        listOf(widgetView, redOverlayView, eyeCareView, nudgeView, gatekeeperView).forEach { removeOverlay(it) }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    /** The package of the last activity brought to the front in the past minute, or the one known before. */
    private fun readForegroundPackage(): String {
        val usageStatsManager = getSystemService(USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        val events = usageStatsManager.queryEvents(now - 60_000, now)
        val event = UsageEvents.Event()
        var pkg = currentForegroundPackage
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) pkg = event.packageName
        }
        return pkg
    }

    private suspend fun trackForeground() {
        val pkg = readForegroundPackage()
        val changed = pkg != currentForegroundPackage
        currentForegroundPackage = pkg
        // The picks can arrive after the first look at the app in front, so a change of either counts.
        val inFront = isTargetInFront()
        if (changed || inFront != targetWasInFront) {
            targetWasInFront = inFront
            onForegroundChanged()
        }
        if (!inFront) return
        activeElapsedSeconds++
        repository.incrementDailyUsage(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), 1)
        if (appSettings.eyeCareEnabled && activeElapsedSeconds % EYE_CARE_INTERVAL_SECONDS == 0) showEyeCareOverlay()
        if (activeElapsedSeconds % NUDGE_INTERVAL_SECONDS == 0) showFarsiNudge()
        if (activeElapsedSeconds % 60 == 0) updateNotificationStatus()
    }

    private fun onForegroundChanged() {
        hideIntentGatekeeper()
        updateWidgetProperties()
        checkRedOverlay()
        updateRedOverlayFlags()
        if (isScrollSpeedBrakeActive()) startSpeedBrakeLoop() else stopSpeedBrakeLoop()
        if (isDisruptiveSoundActive()) startDisruptiveSound() else stopDisruptiveSound()
        if (isTargetInFront() && appSettings.intentGatekeeperEnabled && currentForegroundPackage != lastAskedPackage) {
            showIntentGatekeeper(currentForegroundPackage)
        }
    }

    private fun isTargetInFront() = appSettings.systemActive && currentForegroundPackage in targetPackages

    fun updateWidgetProperties() {
        val sizePx = (resources.displayMetrics.density * WIDGET_BASE_DP * appSettings.widgetSizePercent / 100).toInt()
        widgetParams.x = appSettings.widgetX
        widgetParams.y = appSettings.widgetY
        widgetParams.width = sizePx
        widgetParams.height = sizePx
        widgetParams.alpha = appSettings.opacity
        val view = widgetView
        when {
            isTargetInFront() && view == null -> widgetView = addOverlay(createWidgetView(this), widgetParams)
            !isTargetInFront() && view != null -> { removeOverlay(view); widgetView = null }
            view != null -> windowManager.updateViewLayout(view, widgetParams)
        }
    }

    fun checkRedOverlay() {
        val s = appSettings
        val needed = isTargetInFront() &&
            (s.dopamineKillerEnabled || s.doubleDragEnabled || s.hapticFrictionEnabled || s.scrollSpeedBrakeEnabled)
        if (needed && redOverlayView == null) {
            redOverlayView = addOverlay(createRedOverlayView(this), overlayParams(
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            ))
        } else if (!needed && redOverlayView != null) {
            removeOverlay(redOverlayView)
            redOverlayView = null
        }
    }

    /** The overlay takes touches while the double-drag rule blocks, haptic friction listens, or the brake holds. */
    fun updateRedOverlayFlags() {
        isDoubleDragActive = appSettings.doubleDragEnabled && isTargetInFront()
        isHapticFrictionActive = appSettings.hapticFrictionEnabled && isTargetInFront()
        val view = redOverlayView ?: return
        val params = view.layoutParams as WindowManager.LayoutParams
        val touchable = (isDoubleDragActive && !isDoubleDragUnblocked) || isHapticFrictionActive || isSpeedBraking
        params.flags = if (touchable) {
            params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        } else {
            params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        }
        windowManager.updateViewLayout(view, params)
    }

    fun triggerDoubleDragUnblock() {
        isDoubleDragUnblocked = true
        updateRedOverlayFlags()
        unblockJob?.cancel()
        unblockJob = serviceScope.launch {
            delay(DOUBLE_DRAG_UNBLOCK_MS)
            isDoubleDragUnblocked = false
            updateRedOverlayFlags()
        }
    }

    fun isScrollSpeedBrakeActive() = appSettings.scrollSpeedBrakeEnabled && isTargetInFront()

    fun isDisruptiveSoundActive() = appSettings.disruptiveSoundEnabled && isTargetInFront()

    /** Every two seconds the overlay blocks touches for a spell that grows with the brake's intensity. */
    fun startSpeedBrakeLoop() {
        if (speedBrakeJob?.isActive == true) return
        speedBrakeJob = serviceScope.launch {
            while (isActive) {
                delay(2000)
                isSpeedBraking = true
                updateRedOverlayFlags()
                delay(when (appSettings.speedBrakeIntensity) { "LOW" -> 300L; "HIGH" -> 1200L; else -> 600L })
                isSpeedBraking = false
                updateRedOverlayFlags()
            }
        }
    }

    fun stopSpeedBrakeLoop() {
        speedBrakeJob?.cancel()
        speedBrakeJob = null
        if (isSpeedBraking) {
            isSpeedBraking = false
            updateRedOverlayFlags()
        }
    }

    /** Plays ToneGenerator's TONE_<disruptiveSoundStyle> every 1.5 s; an unknown style plays TONE_CDMA_PIP. */
    fun startDisruptiveSound() {
        if (disruptiveSoundJob?.isActive == true) return
        disruptiveSoundJob = serviceScope.launch {
            val tone = runCatching {
                ToneGenerator::class.java.getField("TONE_" + appSettings.disruptiveSoundStyle).getInt(null)
            }.getOrDefault(ToneGenerator.TONE_CDMA_PIP)
            val generator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
            try {
                while (isActive) {
                    generator.startTone(tone, 300)
                    delay(1500)
                }
            } finally {
                generator.release()
            }
        }
    }

    fun stopDisruptiveSound() {
        disruptiveSoundJob?.cancel()
        disruptiveSoundJob = null
    }

    private fun showEyeCareOverlay() {
        if (eyeCareView == null) eyeCareView = addOverlay(createEyeCareView(this), overlayParams())
    }

    fun hideEyeCareOverlay() {
        removeOverlay(eyeCareView)
        eyeCareView = null
    }

    private fun showFarsiNudge() {
        if (nudgeView == null) {
            nudgeView = addOverlay(createNudgeView(this), overlayParams(height = WindowManager.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.TOP })
        }
    }

    fun hideFarsiNudge() {
        removeOverlay(nudgeView)
        nudgeView = null
    }

    private fun showIntentGatekeeper(pkg: String) {
        gatekeeperView = addOverlay(createGatekeeperView(this, pkg), overlayParams())
    }

    fun hideIntentGatekeeper() {
        removeOverlay(gatekeeperView)
        gatekeeperView = null
    }

    private fun overlayParams(
        width: Int = WindowManager.LayoutParams.MATCH_PARENT,
        height: Int = WindowManager.LayoutParams.MATCH_PARENT,
        flags: Int = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    ) = WindowManager.LayoutParams(
        width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT
    )

    private fun addOverlay(view: View, params: WindowManager.LayoutParams): View {
        windowManager.addView(view, params)
        return view
    }

    private fun removeOverlay(view: View?) {
        if (view?.isAttachedToWindow == true) windowManager.removeView(view)
    }

    fun getUidBytesForService(networkStatsManager: NetworkStatsManager, uid: Int, startTime: Long, endTime: Long): Long =
        repository.getUidBytes(networkStatsManager, uid, startTime, endTime)

    fun formatBytesForService(bytes: Long): String = formatBytes(bytes)

    fun updateNotificationStatus() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification())
    }

    private fun buildNotification(): Notification {
        val status = if (appSettings.systemActive) "فعال" else "متوقف"
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_recent_history)
            .setContentTitle("سلامت دیجیتال: $status")
            .setContentText("${activeElapsedSeconds / 60} دقیقه در برنامه‌های هدف")
            .setOngoing(true)
            .build()
    }

    companion object {
        const val CHANNEL_ID = "wellbeing_status"
        const val NOTIFICATION_ID = 1
        const val EYE_CARE_INTERVAL_SECONDS = 20 * 60
        const val NUDGE_INTERVAL_SECONDS = 5 * 60
        const val DOUBLE_DRAG_UNBLOCK_MS = 4000L
        const val WIDGET_BASE_DP = 160

        /** Binary units, as the nudge's cost: 1536 bytes are "1.5 KB". */
        fun formatBytes(bytes: Long): String = when {
            bytes >= 1L shl 30 -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024))
            bytes >= 1L shl 20 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
            bytes >= 1L shl 10 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
            else -> "$bytes B"
        }
    }
}
