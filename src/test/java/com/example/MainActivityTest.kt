/*
 * Runs `MainActivity` end to end on Robolectric through its Compose semantics tree. Each test
 * seeds Room and the fake system services with the shared helpers, launches the activity, and
 * clicks controls found by label. It then polls with `waitUntil` until the screen or the stored
 * settings show the result. `setUp` drops the database singleton so every test starts from
 * defaults, and `tearDown` closes the activity.
 */
package com.example

import android.app.usage.UsageStatsManager
import android.provider.Settings
import android.view.View
import com.example.data.AppDatabase
import com.example.data.AppSettings
import com.example.service.FloatingWellbeingService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestNetworkStats::class, TestNetworkStatsList::class])
class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * A getter, so every access re-reads the database and `waitUntil` sees values saved after the
     * click.
     */
    private val settings get() = runBlocking { repository().getSettings() }

    @Before
    fun setUp() = resetDatabase()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        // Lets pending main-looper and Room work finish before the next test replaces the
        // database.
        advance(100)
    }

    /**
     * The tab label is clicked only once it is on screen. The extra 100 ms lets the chosen tab
     * compose before the screen is returned.
     */
    private fun launch(tab: String? = null): View {
        controller.setup()
        val screen = screen(controller.get())
        if (tab != null) {
            waitUntil { tab in texts(screen) }
            click(screen, tab)
        }
        advance(100)
        return screen
    }

    @Test
    fun onboardingRechecksPermissionsOnResumeAndFinishStartsTheService() {
        setPermissions(false)
        val screen = launch()
        waitUntil { texts(screen).isNotEmpty() }
        click(screen, "اجازه دادن")
        // `nextStartedActivity` consumes the recorded intent, proving the grant button opened
        // usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, app.nextStartedActivity.action)
        assertFalse(enabled(screen, "شروع"))

        setPermissions(true)
        // Pausing and resuming is what makes the activity check the newly granted permissions
        // again.
        controller.pause().resume()
        // Three rows end in a check mark, one for each permission `setPermissions` grants.
        waitUntil { texts(screen).count { it.endsWith("✓") } == 3 }
        click(screen, "شروع")
        waitUntil { settings.onboardingCompleted && "تنظیمات" in texts(screen) }
        // `peek` leaves the recorded service intent in place.
        waitUntil { app.peekNextStartedService()?.component?.className == FloatingWellbeingService::class.java.name }
    }

    @Test
    fun targetAppsAreSearchedAndTickedLeavingTheAppItselfOut() {
        launcherApp(TARGET, "Alpha")
        launcherApp(OTHER, "Beta")
        seed(AppSettings(onboardingCompleted = true))
        val screen = launch()
        waitUntil { texts(screen).containsAll(listOf("Alpha", "Beta")) }
        // Both launcher apps are stored before anything is ticked.
        assertEquals(2, runBlocking { AppDatabase.getDatabase(context).appDao().getTargetAppsList() }.size)
        // Typing goes to the first node that accepts text, and "alp" must match "Alpha" regardless
        // of case.
        type(screen, "alp")
        waitUntil { "Beta" !in texts(screen) }
        click(screen, "Alpha")
        waitUntil { runBlocking { repository().getSelectedTargetApps() }.map { it.packageName } == listOf(TARGET) }
    }

    @Test
    fun weeklyReportRefreshesFromTheSystem() {
        seed(AppSettings(onboardingCompleted = true), TARGET)
        val screen = launch("گزارش هفتگی")
        val now = System.currentTimeMillis()
        val usage = context.getSystemService(android.content.Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // 5 × 60,000 ms of foreground time is five minutes, which must show as today's row after
        // the refresh.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
            .setPackageName(TARGET).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setTotalTimeInForeground(5 * 60_000).build())
        click(screen, "به‌روزرسانی از سیستم")
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        waitUntil { "$today: 5 دقیقه" in texts(screen) }
    }

    @Test
    fun internetScreenShowsRangesTotalsPerAppAndResets() {
        install(TARGET, 10123)
        seed(AppSettings(onboardingCompleted = true), TARGET)
        val gb = 1024L * 1024 * 1024
        addTraffic(10123, 2 * gb)
        // Two GB now and one GB from 40 days ago give 2.00 GB for today and 3.00 GB for all time.
        // The cost figures, 20.0 and 30.0, scale with the bytes.
        addTraffic(10123, gb, at = System.currentTimeMillis() - 40L * 24 * 3600 * 1000)
        val screen = launch("اینترنت")
        waitUntil { "امروز: 2.00 GB (20.0 هزار تومان)" in texts(screen) && "همه: 3.00 GB (30.0 هزار تومان)" in texts(screen) }
        assert("$TARGET: 2.00 GB (20.0 هزار تومان)" in texts(screen))
        click(screen, "همه")
        waitUntil { "$TARGET: 3.00 GB (30.0 هزار تومان)" in texts(screen) }
        click(screen, "صفر کردن آمار")
        // After the reset, totals read 0 B and no per-app row is left.
        waitUntil { "همه: 0 B (0.0 هزار تومان)" in texts(screen) && texts(screen).none { it.startsWith(TARGET) } }
    }

    @Test
    fun settingsAreSavedAndSystemSwitchStopsTheService() {
        seed(AppSettings(onboardingCompleted = true))
        val screen = launch("تنظیمات")
        click(screen, "استراحت چشم")
        waitUntil { !settings.eyeCareEnabled }
        click(screen, "زیاد")
        waitUntil { settings.speedBrakeIntensity == "HIGH" }
        click(screen, "سیستم فعال")
        // Turning the system switch off must stop the service and store `systemActive` as false.
        waitUntil { app.nextStoppedService?.component?.className == FloatingWellbeingService::class.java.name }
        assertFalse(settings.systemActive)
        click(screen, "بازگشت به راهنمای شروع")
        waitUntil { "شروع" in texts(screen) }
    }
}
