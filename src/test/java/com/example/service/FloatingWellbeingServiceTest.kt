/*
 * Exercises FloatingWellbeingService under Robolectric, with network statistics shadowed so
 * traffic can be staged. Each test resets the database, seeds settings and a foreground app
 * through start, creates the service and then moves time forward with advance or advanceUntil. It
 * checks the overlays, stored usage and settings, vibrator, tones and notification the service
 * produces. A shared controller holds the service between start and tearDown.
 */
package com.example.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.ToneGenerator
import android.view.MotionEvent
import android.view.WindowManager
import androidx.compose.runtime.mutableStateOf
import com.example.OTHER
import com.example.TARGET
import com.example.TestNetworkStats
import com.example.addTraffic
import com.example.TestNetworkStatsList
import com.example.advance
import com.example.advanceUntil
import com.example.bringToFront
import com.example.click
import com.example.context
import com.example.install
import com.example.press
import com.example.repository
import com.example.resetDatabase
import com.example.seed
import com.example.texts
import com.example.touch
import com.example.waitUntil
import com.example.data.AppDatabase
import com.example.data.AppSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToneGenerator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The nudge tests rely on these shadows to supply the per-uid traffic that addTraffic stages,
 * since the expected text quotes those byte counts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestNetworkStats::class, TestNetworkStatsList::class])
class FloatingWellbeingServiceTest {

    /**
     * JUnit builds a new test instance for every test, so each test gets its own controller; start
     * calls create on it and tearDown destroys it.
     */
    private val controller = Robolectric.buildService(FloatingWellbeingService::class.java)

    @Before
    fun setUp() = resetDatabase()

    // Nothing may stay queued on the main looper, which Robolectric empties between tests.
    @After
    fun tearDown() {
        controller.destroy()
        advance(100)
    }

    /**
     * Eye care defaults to off so its overlay cannot appear partway through an unrelated test.
     * Settings are seeded and TARGET brought to front before create, so the service sees a target
     * app in front from its first tick. The wait holds until the loaded settings equal the seeded
     * ones and the target list is filled; the extra second lets the first tick run.
     */
    private fun start(settings: AppSettings = AppSettings(eyeCareEnabled = false)): FloatingWellbeingService {
        seed(settings, TARGET)
        bringToFront(TARGET)
        val service = controller.create().get()
        waitUntil { service.appSettings == settings && service.targetPackages.isNotEmpty() }
        advance(1000)
        return service
    }

    /**
     * True when FLAG_NOT_TOUCHABLE is cleared. For example, flags holding 0x10 give 0x10 and 0 is
     * false, so touches pass through. The !! throws if no red overlay is shown, so call it only
     * while one exists.
     */
    private fun blocksTouches(service: FloatingWellbeingService) =
        (service.redOverlayView!!.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0

    @Test
    fun countsSecondsOfTargetAppIntoToday() {
        val service = start()
        advance(3000)
        // Checks for at least 2 rather than 3, leaving one tick of slack at the start.
        assertTrue(service.activeElapsedSeconds >= 2)
        // The key uses yyyy-MM-dd in Locale.US so it matches the daily row written for today.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val dao = AppDatabase.getDatabase(context).appDao()
        // Passes only once the stored seconds equal the in-memory counter, which shows the count
        // reaches the database.
        waitUntil { runBlocking { dao.getDailyUsage(today) }?.secondsTracked == service.activeElapsedSeconds }

        bringToFront(OTHER)
        advance(1500)
        // The 1500 ms above gives the service time to see OTHER in front; from then on the counter
        // must stay frozen.
        val counted = service.activeElapsedSeconds
        advance(3000)
        assertEquals(counted, service.activeElapsedSeconds)
    }

    @Test
    fun widgetShowsTimerStyledBySettingsAndSavesItsDraggedPosition() {
        val service = start(AppSettings(eyeCareEnabled = false, widgetX = 10, widgetY = 20, widgetSizePercent = 100, opacity = 0.5f))
        val widget = service.widgetView!!
        assertTrue(widget.isAttachedToWindow)
        assertEquals(0.5f, service.widgetParams.alpha)
        // At widgetSizePercent 100 the width is 160 dp; at density 2.0 that is 320 px.
        assertEquals((160 * context.resources.displayMetrics.density).toInt(), service.widgetParams.width)
        waitUntil { texts(widget).any { it.startsWith("00:0") } }

        touch(widget, MotionEvent.ACTION_DOWN, 20f, 20f)
        // The drag moves 40 px right and 100 px down in five steps. The test expects the saved
        // widgetY to pass 60 while widgetX is stored as 0, not 10 plus the drag.
        for (step in 1..5) touch(widget, MotionEvent.ACTION_MOVE, 20f + step * 8, 20f + step * 20)
        touch(widget, MotionEvent.ACTION_UP, 60f, 120f)
        advance(3000)
        waitUntil { runBlocking { repository().getSettings() }.widgetY > 60 }
        assertEquals(0, runBlocking { repository().getSettings() }.widgetX)

        bringToFront(OTHER)
        advance(1500)
        assertFalse(widget.isAttachedToWindow)
    }

    @Test
    fun gatekeeperAsksOnEntryAndEntertainmentWaitsTenSeconds() {
        val service = start(AppSettings(eyeCareEnabled = false, intentGatekeeperEnabled = true))
        val gate = service.gatekeeperView!!
        waitUntil { texts(gate).isNotEmpty() }
        // Clicks the option with this escaped label. After 1.5 s the gate shows a 9, and it is
        // removed by 11 s in total.
        click(gate, "\u0633\u0631\u06af\u0631\u0645\u06cc")
        advance(1500)
        assertTrue(texts(gate).contains("9"))
        advance(9500)
        assertNull(service.gatekeeperView)
        // lastAskedPackage records the app already answered for, which is why returning to TARGET
        // below shows no gate.
        assertEquals(TARGET, service.lastAskedPackage)

        // The app already answered for is not asked again; another target is, and urgent work lets it in at once.
        bringToFront(OTHER)
        advance(1500)
        bringToFront(TARGET)
        advance(1500)
        assertNull(service.gatekeeperView)
        // Seeding OTHER as a second target makes it eligible for the gate when it comes to front.
        seed(service.appSettings, TARGET, OTHER)
        bringToFront(OTHER)
        advanceUntil { service.gatekeeperView != null }
        waitUntil { texts(service.gatekeeperView!!).isNotEmpty() }
        // The gate must be gone right after this click, with no time advanced.
        click(service.gatekeeperView!!, "\u06a9\u0627\u0631 \u0636\u0631\u0648\u0631\u06cc")
        assertNull(service.gatekeeperView)
        assertEquals(OTHER, service.lastAskedPackage)
    }

    @Test
    fun eyeCareOverlayCountsDownAndHidesItself() {
        val service = start(AppSettings(eyeCareEnabled = true))
        assertNull(service.eyeCareView)
        // Sets the counter one second below the interval so the next tick reaches it and opens the
        // overlay.
        service.activeElapsedSeconds = FloatingWellbeingService.EYE_CARE_INTERVAL_SECONDS - 1
        advanceUntil { service.eyeCareView != null }
        val eyeCare = service.eyeCareView!!
        waitUntil { texts(eyeCare).contains("20") }
        // The overlay shows 20 and must be gone 21 s later.
        advance(21_000)
        assertNull(service.eyeCareView)
        assertFalse(eyeCare.isAttachedToWindow)
    }

    @Test
    fun nudgeShowsInternetCostInToneAndHoldingDismissesIt() {
        // Uid 10123 ties TARGET to the staged traffic. 600 × 1024 × 1024 bytes divided by 1024² is
        // 600.0, the MB figure expected in the nudge.
        install(TARGET, 10123)
        addTraffic(10123, 600L * 1024 * 1024)
        val service = start(AppSettings(eyeCareEnabled = false, nudgeTone = "ANGRY", activeConsentEnabled = true))
        service.activeElapsedSeconds = FloatingWellbeingService.NUDGE_INTERVAL_SECONDS - 1
        advanceUntil { service.nudgeView != null }
        val nudge = service.nudgeView!!
        waitUntil { texts(nudge).any { "600.0 MB" in it && "5.9" in it && "\uD83E\uDD2C" in it } }
        advance(15_000)
        // Still shown at 15 s, so the nudge outlasts this point without a dismissal.
        assertTrue(nudge.isAttachedToWindow)
        // Holding the dismiss control for three seconds (of the wall clock, which the hold reads) hides the
        // nudge before its twenty seconds are up.
        press(nudge, "\u0631\u062f \u06a9\u0631\u062f\u0646 \u0645\u0648\u0642\u062a")
        // Moves the looper clock and the wall clock together in 100 ms steps, for at most 40 steps
        // (4 s). It stops early once the nudge is gone.
        for (step in 1..40) {
            if (service.nudgeView == null) break
            advance(100)
            Thread.sleep(100)
        }
        assertNull(service.nudgeView)
    }

    @Test
    fun nudgeMessageRules() {
        install(TARGET, 10123)
        val service = start()
        // The function under test writes into this state. The "before" sentinel shows whether it
        // left the message unchanged.
        val message = mutableStateOf("before")
        // No traffic since midnight: the message stays.
        runBlocking { refreshFarsiInternetNudge(service, "FORMAL", message) }
        assertEquals("before", message.value)
        // Under a thousand toman the cost is in whole toman.
        addTraffic(10123, 10L * 1024 * 1024)
        runBlocking { refreshFarsiInternetNudge(service, "FORMAL", message) }
        assertTrue(message.value, message.value.startsWith("\u06cc\u0627\u062f\u0622\u0648\u0631\u06cc") && "98 \u062a\u0648\u0645\u0627\u0646" in message.value)
        // A cost of zero per GB turns the nudge's figures off.
        service.appSettings = service.appSettings.copy(internetCostPerGbThousandToman = 0.0)
        message.value = "before"
        runBlocking { refreshFarsiInternetNudge(service, "FORMAL", message) }
        assertEquals("before", message.value)
    }

    @Test
    fun redOverlayWarnsOneFingerAndTwoFingersUnblockForAWhile() {
        val service = start(AppSettings(eyeCareEnabled = false, dopamineKillerEnabled = true, doubleDragEnabled = true))
        val overlay = service.redOverlayView!!
        assertTrue(blocksTouches(service))
        waitUntil { texts(overlay).any { it.startsWith("\u062d\u0627\u0644\u062a \u0641\u0648\u06a9\u0648\u0633") } }

        touch(overlay, MotionEvent.ACTION_DOWN, 100f, 100f)
        advance(300)
        // A press held 300 ms must produce this exact vibration pattern along with the warning.
        assertTrue(longArrayOf(0, 25, 30, 25).contentEquals(shadowOf(service.vibrator).pattern))
        val warned = { texts(overlay).any { it.startsWith("\u0642\u0627\u0646\u0648\u0646 \u062f\u0648 \u0627\u0646\u06af\u0634\u062a\u06cc") } }
        assertTrue(warned())
        // Lifting the finger hides the warning after a while; a tap shorter than the wait gives none; a held press warns again.
        touch(overlay, MotionEvent.ACTION_UP, 100f, 100f)
        advance(3000)
        assertFalse(warned())
        // Down and up with no time between them is the short tap that must produce no warning.
        touch(overlay, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(overlay, MotionEvent.ACTION_UP, 100f, 100f)
        advance(3000)
        assertFalse(warned())
        touch(overlay, MotionEvent.ACTION_DOWN, 100f, 100f)
        advance(300)
        assertTrue(warned())

        // The action code packs pointer index 1 into the upper bits: 5 or (1 shl 8) gives 261, a
        // second finger going down.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 200f, 200f)
        advance(100)
        assertTrue(service.isDoubleDragUnblocked)
        assertFalse(blocksTouches(service))
        // With 100 ms already passed, advancing the full unblock time goes past its end, so the
        // overlay must block touches again.
        advance(FloatingWellbeingService.DOUBLE_DRAG_UNBLOCK_MS)
        assertFalse(service.isDoubleDragUnblocked)
        assertTrue(blocksTouches(service))
    }

    @Test
    fun hapticFrictionTicksWhileAFingerMovesOnTheOverlay() {
        val service = start(AppSettings(eyeCareEnabled = false, hapticFrictionEnabled = true))
        assertTrue(blocksTouches(service))
        touch(service.redOverlayView!!, MotionEvent.ACTION_DOWN, 100f, 100f)
        // A finger going down alone does not vibrate; the 40 px move below must trigger a 30 ms
        // tick.
        assertFalse(shadowOf(service.vibrator).isVibrating)
        touch(service.redOverlayView!!, MotionEvent.ACTION_MOVE, 100f, 140f)
        assertEquals(30L, shadowOf(service.vibrator).milliseconds)
    }

    @Test
    fun speedBrakeBlocksTouchesInSpellsWhileTargetIsInFront() {
        val service = start(AppSettings(eyeCareEnabled = false, scrollSpeedBrakeEnabled = true, speedBrakeIntensity = "HIGH"))
        // The speed brake starts unblocked. The loop then counts 100 ms steps until the first
        // blocking spell ends.
        assertFalse(blocksTouches(service))
        advanceUntil { blocksTouches(service) }
        var blockedMillis = 0
        while (blocksTouches(service)) {
            advance(100)
            blockedMillis += 100
        }
        assertTrue("HIGH blocks for over a second, was $blockedMillis ms", blockedMillis >= 1000)

        bringToFront(OTHER)
        advance(1500)
        // The overlay is removed once the target app is no longer in front.
        assertNull(service.redOverlayView)
    }

    @Test
    fun disruptiveSoundRepeatsChosenToneOnlyWhileTargetIsInFront() {
        start(AppSettings(eyeCareEnabled = false, disruptiveSoundEnabled = true, disruptiveSoundStyle = "SUP_ERROR"))
        advance(3000)
        val tones = ShadowToneGenerator.getPlayedTones()
        // At least two tones must play within 3 s, all of the chosen style.
        assertTrue(tones.size >= 2)
        assertTrue(tones.all { it.type() == ToneGenerator.TONE_SUP_ERROR })

        bringToFront(OTHER)
        advance(1500)
        // This count is taken after the switch away; no new tones may follow.
        val played = ShadowToneGenerator.getPlayedTones().size
        advance(3000)
        assertEquals(played, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun notificationShowsStatusAndMinutesAndPauseRemovesTheWidget() {
        val service = start()
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // On a missing notification or extra, toString on null yields "null", so the string checks
        // fail instead of throwing.
        fun extra(key: String) = notifications.getNotification(FloatingWellbeingService.NOTIFICATION_ID)?.extras?.getCharSequence(key).toString()
        assertEquals(FloatingWellbeingService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        // At 119 seconds the next tick reaches 120, and the text is expected to start with "2 "
        // (minutes).
        service.activeElapsedSeconds = 119
        advanceUntil { extra(Notification.EXTRA_TEXT).startsWith("2 ") }
        assertTrue(extra(Notification.EXTRA_TITLE).endsWith("\u0641\u0639\u0627\u0644"))

        // Settings saved through the repository must reach the running service. Pausing it changes
        // the notification title and removes the widget.
        runBlocking { repository().saveSettings(service.appSettings.copy(systemActive = false)) }
        waitUntil { extra(Notification.EXTRA_TITLE).endsWith("\u0645\u062a\u0648\u0642\u0641") }
        assertNull(service.widgetView)
    }
}
