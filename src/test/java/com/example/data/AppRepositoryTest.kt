/*
 * Checks `AppRepository` against a real Room database and Robolectric's fake usage, package and
 * network services, one rule per test. The rules covered are settings defaults, adding versus
 * overwriting daily seconds, app-list resync, usage sync from the system, the internet reset
 * cut-off, and per-app traffic order. `setUp` clears the database singleton and the traffic list,
 * so each test starts empty.
 */
package com.example.data

import android.app.usage.UsageStatsManager
import android.content.Context
import com.example.OTHER
import com.example.TARGET
import com.example.TestNetworkStats
import com.example.TestNetworkStatsList
import com.example.addTraffic
import com.example.context
import com.example.install
import com.example.launcherApp
import com.example.repository
import com.example.resetDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestNetworkStats::class, TestNetworkStatsList::class])
class AppRepositoryTest {
    /**
     * A getter, so each use goes through `getDatabase` and reaches the database opened after the
     * reset.
     */
    private val dao get() = AppDatabase.getDatabase(context).appDao()
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @Before
    fun setUp() = resetDatabase()

    @Test
    fun settingsDefaultsAreSavedOnFirstRead() = runBlocking {
        assertNull(dao.getSettings())
        // The first read finds no row, returns defaults and also stores them, as the next line
        // checks.
        assertEquals(AppSettings(), repository().getSettings())
        assertEquals(AppSettings(), dao.getSettings())
    }

    @Test
    fun incrementAddsToTheDayWhileSaveOverwritesIt() = runBlocking {
        val repo = repository()
        // Incrementing adds 5 then 7 for 12; saving 3 then replaces the total instead of adding.
        repo.incrementDailyUsage(today, 5)
        repo.incrementDailyUsage(today, 7)
        assertEquals(12, dao.getDailyUsage(today)?.secondsTracked)
        repo.saveDailyUsage(today, 3)
        assertEquals(3, dao.getDailyUsage(today)?.secondsTracked)
    }

    @Test
    fun resyncKeepsTheSelectionAndNeverOffersTheAppItself() = runBlocking {
        launcherApp(TARGET, "Alpha")
        val repo = repository()
        repo.syncInstalledApps()
        repo.updateTargetAppSelection(TARGET, true)
        launcherApp(OTHER, "Beta")
        repo.syncInstalledApps()
        // The resync keeps Alpha ticked and adds Beta unticked.
        assertEquals(listOf(TargetApp(TARGET, "Alpha", true), TargetApp(OTHER, "Beta", false)), dao.getTargetAppsList())
    }

    @Test
    fun systemSyncKeepsTheLargerOfStoredAndSystemTime() = runBlocking {
        val repo = repository()
        val usage = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
            .setPackageName(TARGET).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setTotalTimeInForeground(300_000).build())
        repo.syncRealUsageFromSystem()
        // Without any ticked target app the sync writes no daily row.
        assertNull("nothing is written without picks", dao.getDailyUsage(today))

        dao.insertTargetApps(listOf(TargetApp(TARGET, "Alpha", true)))
        repo.saveDailyUsage(today, 600)
        repo.syncRealUsageFromSystem()
        // The system reports 300 s. A stored 600 is larger and stays; after saving 100, the sync
        // raises it to 300.
        assertEquals(600, dao.getDailyUsage(today)?.secondsTracked)
        repo.saveDailyUsage(today, 100)
        repo.syncRealUsageFromSystem()
        assertEquals(300, dao.getDailyUsage(today)?.secondsTracked)
    }

    @Test
    fun resetTimeClampsEveryRange() = runBlocking {
        install(TARGET, 10123)
        dao.insertTargetApps(listOf(TargetApp(TARGET, "Alpha", true)))
        // The traffic is 2 s old and the reset is 1 s old, so every range starts after the traffic
        // and all totals are zero.
        addTraffic(10123, 1000, at = System.currentTimeMillis() - 2000)
        val repo = repository()
        repo.saveSettings(AppSettings(internetResetTimestamp = System.currentTimeMillis() - 1000))
        for (range in listOf("TODAY", "WEEK", "MONTH", "ALL")) {
            assertEquals(InternetStatsSummary(0, 0, 0, 0, emptyList()), repo.getInternetStatsSummary(range))
        }
    }

    @Test
    fun perAppListIsSortedByBytesAndLeavesIdleAppsOut() = runBlocking {
        install(TARGET, 10123)
        install(OTHER, 10124)
        install("com.idle.app", 10125)
        dao.insertTargetApps(listOf(TargetApp(TARGET, "Alpha", false), TargetApp(OTHER, "Beta", false), TargetApp("com.idle.app", "Idle", false)))
        addTraffic(10123, 1000)
        addTraffic(10124, 5000)
        val summary = repository().getInternetStatsSummary("TODAY")
        // Apps are listed by bytes, largest first, and the idle app with 0 bytes is left out.
        // `todayBytes` is the device total of 1000 + 5000.
        assertEquals(listOf(AppInternetUsage(OTHER, "Beta", 5000), AppInternetUsage(TARGET, "Alpha", 1000)), summary.appUsages)
        assertEquals(6000, summary.todayBytes)
    }
}
