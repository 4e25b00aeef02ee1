/*
 * Holds one process-wide Room database over the three entity tables and exposes its DAO.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [TargetApp::class, AppSettings::class, DailyUsage::class],
    version = 9,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: the volatile field is re-read under the lock, so concurrent
         * first calls build only one instance; only the application context is kept.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val appContext = context.applicationContext
                // When no migration matches, a version change drops and recreates every table, and
                // stored data is lost.
                val instance = Room.databaseBuilder(
                    appContext,
                    AppDatabase::class.java,
                    "wellbeing_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
