/*
 * Connects the Room-style AppDao to Android system services for usage and app data. It exposes the
 * DAO's flows and keeps a settings row, creating default settings on first read. It stores per-day
 * tracked seconds and merges UsageStatsManager foreground time of the selected apps into that
 * daily table. It rebuilds the list of launchable apps while keeping each app's checked state. It
 * also sums Wi-Fi and mobile bytes since a reset timestamp, both device-wide and per selected-list
 * app. In this class, target apps are only written by syncInstalledApps and
 * updateTargetAppSelection, so usage sync and per-app stats find apps only after the list has been
 * filled.
 */
package com.example.data

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds no mutable state of its own; every read and write goes through appDao or a system service
 * obtained from context.
 */
class AppRepository(private val context: Context, private val appDao: AppDao) {

    val targetAppsFlow: Flow<List<TargetApp>> = appDao.getTargetAppsFlow()
    val settingsFlow: Flow<AppSettings?> = appDao.getSettingsFlow()
    val weeklyUsageFlow: Flow<List<DailyUsage>> = appDao.getWeeklyUsageFlow()

    /**
     * On the first call no row exists, so a default AppSettings is persisted and returned, and
     * later calls read that stored row instead.
     */
    suspend fun getSettings(): AppSettings {
        val settings = appDao.getSettings()
        return if (settings == null) {
            val defaultSettings = AppSettings()
            appDao.saveSettings(defaultSettings)
            defaultSettings
        } else {
            settings
        }
    }

    suspend fun saveSettings(settings: AppSettings) {
        appDao.saveSettings(settings)
    }

    /**
     * Does a read, add and write on the IO dispatcher: a stored 120 seconds plus 30 becomes 150,
     * while a date with no row starts at 30.
     */
    suspend fun incrementDailyUsage(date: String, seconds: Int) {
        withContext(Dispatchers.IO) {
            val existing = appDao.getDailyUsage(date)
            val updated = existing?.copy(secondsTracked = existing.secondsTracked + seconds)
                ?: DailyUsage(date = date, secondsTracked = seconds)
            appDao.insertDailyUsage(updated)
        }
    }

    /**
     * Unlike incrementDailyUsage, this replaces whatever total was stored for the date.
     */
    suspend fun saveDailyUsage(date: String, seconds: Int) {
        withContext(Dispatchers.IO) {
            appDao.insertDailyUsage(DailyUsage(date = date, secondsTracked = seconds))
        }
    }

    /**
     * Returns quietly when the usage service is unavailable or no app is selected, and any
     * exception during the sync is printed and swallowed.
     */
    suspend fun syncRealUsageFromSystem() {
        withContext(Dispatchers.IO) {
            try {
                val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
                    ?: return@withContext

                // Fetch selected target app packages
                val selectedPackages = appDao.getSelectedTargetApps().map { it.packageName }.toSet()
                if (selectedPackages.isEmpty()) return@withContext

                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                
                // Set time range starting at midnight 8 days ago
                val cal = Calendar.getInstance()
                // The query window starts one day earlier than the oldest of the seven days
                // written below.
                cal.add(Calendar.DAY_OF_YEAR, -8)
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                val startTime = cal.timeInMillis
                val endTime = System.currentTimeMillis()

                // Query daily aggregated stats
                val stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime)
                val dateUsageMap = mutableMapOf<String, MutableMap<String, Int>>()

                stats?.forEach { app ->
                    val packageName = app.packageName
                    if (selectedPackages.contains(packageName)) {
                        // Each daily bucket is assigned to the date of its midpoint: a bucket from
                        // Monday 00:00 to Monday 18:00 has its midpoint at 09:00 and counts for
                        // Monday.
                        val midPoint = (app.firstTimeStamp + app.lastTimeStamp) / 2
                        val dateStr = sdf.format(Date(midPoint))
                        // Milliseconds are truncated to whole seconds, so 999 ms becomes 0 and is
                        // skipped by the check below.
                        val durationInSeconds = (app.totalTimeInForeground / 1000).toInt()
                        
                        if (durationInSeconds > 0) {
                            val dateMap = dateUsageMap.getOrPut(dateStr) { mutableMapOf() }
                            val existingTime = dateMap[packageName] ?: 0
                            // When several buckets of the same package land on the same date, the
                            // largest value is kept rather than their sum, so repeated buckets
                            // count once.
                            dateMap[packageName] = maxOf(existingTime, durationInSeconds)
                        }
                    }
                }

                // Save or update the daily usage table for the last 7 days
                (0 until 7).forEach { i ->
                    val curCal = Calendar.getInstance()
                    curCal.add(Calendar.DAY_OF_YEAR, -i)
                    val dayStr = sdf.format(curCal.time)
                    
                    // Adds up the per-app seconds of all selected apps for that day.
                    val displayTotalSeconds = dateUsageMap[dayStr]?.values?.sum() ?: 0
                    val existing = appDao.getDailyUsage(dayStr)
                    
                    // Keep the higher of the stored tracked time and the system total
                    val merged = if (existing != null) {
                        // The stored value never goes down: stored 500 against a system total of
                        // 300 stays 500, and stored 200 against 300 becomes 300.
                        maxOf(existing.secondsTracked, displayTotalSeconds)
                    } else {
                        displayTotalSeconds
                    }
                    appDao.insertDailyUsage(DailyUsage(date = dayStr, secondsTracked = merged))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun updateTargetAppSelection(packageName: String, isSelected: Boolean) {
        appDao.updateTargetAppSelection(packageName, isSelected)
    }

    suspend fun getSelectedTargetApps(): List<TargetApp> {
        return appDao.getSelectedTargetApps()
    }

    /**
     * Scans the device for all launchable apps and stores them via the DAO.
     */
    suspend fun syncInstalledApps() {
        withContext(Dispatchers.IO) {
            val pm = context.packageManager
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // Lists every activity that appears in the launcher; an app with several launcher
            // entries appears once per entry.
            val resolveInfoList = pm.queryIntentActivities(mainIntent, 0)

            val ownPackageName = context.packageName
            // Excludes this app itself. toMap collapses duplicate packages, and the label of the
            // last entry for a package wins.
            val installedApps = resolveInfoList
                .mapNotNull { resolveInfo ->
                    val packageName = resolveInfo.activityInfo.packageName
                    if (packageName == ownPackageName) {
                        null
                    } else {
                        val appName = resolveInfo.loadLabel(pm).toString()
                        packageName to appName
                    }
                }
                .toMap()

            // Fetch previous selected target apps to keep their checked states
            val previousTargets = appDao.getTargetAppsList().associateBy { it.packageName }

            val targetAppsToInsert = installedApps.map { (pkg, name) ->
                val isSelected = previousTargets[pkg]?.isSelected ?: false
                TargetApp(
                    packageName = pkg,
                    appName = name,
                    isSelected = isSelected
                )
            }

            // An empty scan skips the insert and leaves the stored list untouched.
            if (targetAppsToInsert.isNotEmpty()) {
                appDao.insertTargetApps(targetAppsToInsert)
            }
        }
    }

    /**
     * Adds received and sent bytes for Wi-Fi and mobile across the whole device. Each network is
     * guarded on its own, so if one query fails the other is still counted. An empty or inverted
     * range returns 0.
     */
    private fun getDeviceBytes(networkStatsManager: NetworkStatsManager, startTime: Long, endTime: Long): Long {
        if (startTime >= endTime) return 0L
        var totalBytes = 0L
        try {
            val bucketWifi = networkStatsManager.querySummaryForDevice(
                ConnectivityManager.TYPE_WIFI,
                null,
                startTime,
                endTime
            )
            totalBytes += bucketWifi.rxBytes + bucketWifi.txBytes
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val bucketMobile = networkStatsManager.querySummaryForDevice(
                ConnectivityManager.TYPE_MOBILE,
                null,
                startTime,
                endTime
            )
            totalBytes += bucketMobile.rxBytes + bucketMobile.txBytes
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return totalBytes
    }

    fun getUidBytes(networkStatsManager: NetworkStatsManager, uid: Int, startTime: Long, endTime: Long): Long {
        if (startTime >= endTime) return 0L
        var total = 0L
        // A single Bucket is reused: getNextBucket overwrites its fields on each loop, and they
        // are added to the total straight away.
        val bucket = NetworkStats.Bucket()
        try {
            val statsWifi = networkStatsManager.queryDetailsForUid(
                ConnectivityManager.TYPE_WIFI,
                null,
                startTime,
                endTime,
                uid
            )
            while (statsWifi.hasNextBucket()) {
                statsWifi.getNextBucket(bucket)
                total += bucket.rxBytes + bucket.txBytes
            }
            statsWifi.close()
        } catch (e: Exception) {}

        try {
            val statsMobile = networkStatsManager.queryDetailsForUid(
                ConnectivityManager.TYPE_MOBILE,
                null,
                startTime,
                endTime,
                uid
            )
            while (statsMobile.hasNextBucket()) {
                statsMobile.getNextBucket(bucket)
                total += bucket.rxBytes + bucket.txBytes
            }
            statsMobile.close()
        } catch (e: Exception) {}
        return total
    }

    /**
     * Builds four device totals that share currentTime as their end. rangeType only chooses the
     * start of the per-app list.
     */
    suspend fun getInternetStatsSummary(rangeType: String): InternetStatsSummary {
        return withContext(Dispatchers.IO) {
            val networkStatsManager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as? NetworkStatsManager
            val settings = appDao.getSettings() ?: AppSettings()
            val resetTimestamp = settings.internetResetTimestamp
            val currentTime = System.currentTimeMillis()

            // Time boundaries
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val midnight = calendar.timeInMillis
            // Every start is raised to the reset timestamp, so traffic before a reset is excluded:
            // with a reset at 10:00 today, today counts from 10:00 rather than midnight.
            val todayStart = maxOf(calendar.timeInMillis, resetTimestamp)

            // Moves the calendar back to the locale's first day of the current week, still at
            // midnight.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
            val weekStart = maxOf(calendar.timeInMillis, resetTimestamp)

            // Start from today again so the week start cannot shift into the previous month
            calendar.timeInMillis = midnight
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            val monthStart = maxOf(calendar.timeInMillis, resetTimestamp)

            // With no reset (timestamp 0), all time means from the epoch.
            val allTimeStart = maxOf(0L, resetTimestamp)

            var todayTotal = 0L
            var weekTotal = 0L
            var monthTotal = 0L
            var allTimeTotal = 0L

            if (networkStatsManager != null) {
                todayTotal = getDeviceBytes(networkStatsManager, todayStart, currentTime)
                weekTotal = getDeviceBytes(networkStatsManager, weekStart, currentTime)
                monthTotal = getDeviceBytes(networkStatsManager, monthStart, currentTime)
                allTimeTotal = getDeviceBytes(networkStatsManager, allTimeStart, currentTime)
            }

            // Any string other than the three listed, including null-like or misspelled values,
            // selects the all-time start.
            val listRangeStart = when (rangeType) {
                "TODAY" -> todayStart
                "WEEK" -> weekStart
                "MONTH" -> monthStart
                else -> allTimeStart
            }

            val appList = appDao.getTargetAppsList()
            val pm = context.packageManager
            val perAppList = mutableListOf<AppInternetUsage>()

            if (networkStatsManager != null) {
                for (app in appList) {
                    try {
                        // getApplicationInfo throws for a package that is not installed. The empty
                        // catch then skips that app, and apps with 0 bytes are also left out.
                        val uid = pm.getApplicationInfo(app.packageName, 0).uid
                        val bytes = getUidBytes(networkStatsManager, uid, listRangeStart, currentTime)
                        if (bytes > 0L) {
                            perAppList.add(AppInternetUsage(app.packageName, app.appName, bytes))
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // Orders the per-app list from the most bytes to the fewest.
            perAppList.sortByDescending { it.bytes }

            InternetStatsSummary(
                todayBytes = todayTotal,
                thisWeekBytes = weekTotal,
                thisMonthBytes = monthTotal,
                allTimeBytes = allTimeTotal,
                appUsages = perAppList
            )
        }
    }
}
