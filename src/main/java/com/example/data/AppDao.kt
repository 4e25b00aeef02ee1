/*
 * Declares the Room queries over target_apps, the single app_settings row and daily_usage. Queries
 * that return a Flow emit again whenever their table changes. The suspend ones read or write once
 * and must be called from a coroutine.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    // Target Apps
    @Query("SELECT * FROM target_apps")
    fun getTargetAppsFlow(): Flow<List<TargetApp>>

    @Query("SELECT * FROM target_apps WHERE isSelected = 1")
    suspend fun getSelectedTargetApps(): List<TargetApp>

    @Query("SELECT * FROM target_apps")
    suspend fun getTargetAppsList(): List<TargetApp>

    /**
     * REPLACE overwrites any existing row with the same packageName, including its isSelected
     * value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTargetApps(apps: List<TargetApp>)

    /**
     * Changes nothing when no row has this packageName; it never inserts one.
     */
    @Query("UPDATE target_apps SET isSelected = :isSelected WHERE packageName = :packageName")
    suspend fun updateTargetAppSelection(packageName: String, isSelected: Boolean)

    // Settings
    @Query("SELECT * FROM app_settings WHERE id = 1")
    fun getSettingsFlow(): Flow<AppSettings?>

    /**
     * Returns null until a settings row with id 1 has been saved.
     */
    @Query("SELECT * FROM app_settings WHERE id = 1")
    suspend fun getSettings(): AppSettings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSettings(settings: AppSettings)

    // Daily Usage Stats
    @Query("SELECT * FROM daily_usage ORDER BY date DESC LIMIT 7")
    fun getWeeklyUsageFlow(): Flow<List<DailyUsage>>

    @Query("SELECT * FROM daily_usage WHERE date = :date")
    suspend fun getDailyUsage(date: String): DailyUsage?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDailyUsage(usage: DailyUsage)
}
