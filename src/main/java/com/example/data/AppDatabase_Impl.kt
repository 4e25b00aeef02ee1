/*
 * Implements AppDatabase for Room by creating, dropping and checking the three tables and by
 * supplying the DAO. When the database opens, Room calls the open delegate built here. That
 * delegate creates tables on a fresh file, drops them on a destructive reset, and then validates
 * every table against the expected layout before use. The invalidation tracker covers the same
 * three table names, so Flow queries learn of writes. The DAO is built once and reused.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Warnings for unchecked casts and deprecated Room calls are silenced for the whole class.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on first access and then shared, so every appDao() call returns the same instance bound
   * to this database.
   */
  private val appDaoLazy: Lazy<AppDao> = lazy {
    AppDao_Impl(this)
  }

  /**
   * Room asks for this delegate when it opens the file; the delegate handles schema creation,
   * reset and validation.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 9 must equal the version in the @Database annotation. The first identity hash is the
    // one also written into room_master_table when tables are created, and Room compares the
    // stored value against it to notice a changed schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(9,
        "1c3272987df51dae62aa091348d62722", "af0bb5b9053680b530363babc2c1d210") {
      // Runs on a new, empty database; IF NOT EXISTS keeps each statement harmless when a table is
      // already there.
      public override fun createAllTables(connection: SQLiteConnection) {
        // packageName is the primary key, so inserting an app that is already present replaces its
        // row under the DAO's REPLACE strategy.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `target_apps` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`packageName`))")
        // One wide row of 43 columns keyed by id. Every column is NOT NULL, so each settings value
        // must be supplied on insert. Only opacity, the internet cost and dopamineIntensity are
        // REAL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_settings` (`id` INTEGER NOT NULL, `widgetX` INTEGER NOT NULL, `widgetY` INTEGER NOT NULL, `widgetSizePercent` INTEGER NOT NULL, `opacity` REAL NOT NULL, `showTimerText` INTEGER NOT NULL, `playSound` INTEGER NOT NULL, `vibrate` INTEGER NOT NULL, `eyeCareEnabled` INTEGER NOT NULL, `onboardingCompleted` INTEGER NOT NULL, `systemActive` INTEGER NOT NULL, `testModeActive` INTEGER NOT NULL, `soundUriString` TEXT NOT NULL, `neonColor` TEXT NOT NULL, `dailyGoalMinutes` INTEGER NOT NULL, `vibratePattern` TEXT NOT NULL, `timerIntervalMs` INTEGER NOT NULL, `autoStartOnBoot` INTEGER NOT NULL, `dndActive` INTEGER NOT NULL, `dndStartHour` INTEGER NOT NULL, `dndStartMinute` INTEGER NOT NULL, `dndEndHour` INTEGER NOT NULL, `dndEndMinute` INTEGER NOT NULL, `showGlowEffect` INTEGER NOT NULL, `insideColor` TEXT NOT NULL, `widgetEffect` TEXT NOT NULL, `widgetShape` TEXT NOT NULL, `dynamicTextColor` INTEGER NOT NULL, `nudgeTone` TEXT NOT NULL, `intentGatekeeperEnabled` INTEGER NOT NULL, `activeConsentEnabled` INTEGER NOT NULL, `dopamineKillerEnabled` INTEGER NOT NULL, `disruptiveSoundEnabled` INTEGER NOT NULL, `penaltyAccumulationEnabled` INTEGER NOT NULL, `doubleDragEnabled` INTEGER NOT NULL, `scrollSpeedBrakeEnabled` INTEGER NOT NULL, `hapticFrictionEnabled` INTEGER NOT NULL, `internetCostPerGbThousandToman` REAL NOT NULL, `internetResetTimestamp` INTEGER NOT NULL, `disruptiveSoundStyle` TEXT NOT NULL, `dopamineEffectStyle` TEXT NOT NULL, `dopamineIntensity` REAL NOT NULL, `speedBrakeIntensity` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Keyed by the date text, so there is at most one row per date.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_usage` (`date` TEXT NOT NULL, `secondsTracked` INTEGER NOT NULL, PRIMARY KEY(`date`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Records the identity hash beside the tables, so a later open can tell whether the file
        // was built for this schema.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1c3272987df51dae62aa091348d62722')")
      }

      // Drops only the three entity tables and leaves room_master_table in place. On a destructive
      // reset, createAllTables then rebuilds them empty and rewrites the hash.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `target_apps`")
        connection.execSQL("DROP TABLE IF EXISTS `app_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_usage`")
      }

      // Nothing extra is done after first creation.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts table-change tracking on each open, so Flow queries re-run after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before migrations run; none of these three tables
      // is declared as an FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // Nothing extra is done after a migration finishes.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected description of each table, reads the actual one from the connection,
      // and returns failure with both descriptions at the first mismatch. Tables are checked in
      // the order target_apps, app_settings, daily_usage, so a bad earlier table hides problems in
      // later ones.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsTargetApps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are the name, declared type, not-null flag, position in the primary key (1 for
        // the sole key column, 0 otherwise) and default value. These must match the CREATE
        // statement above exactly, or every open fails.
        _columnsTargetApps.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetApps.put("appName", TableInfo.Column("appName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetApps.put("isSelected", TableInfo.Column("isSelected", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The foreign-key and index sets are empty, matching DDL that declares neither.
        val _foreignKeysTargetApps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTargetApps: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTargetApps: TableInfo = TableInfo("target_apps", _columnsTargetApps,
            _foreignKeysTargetApps, _indicesTargetApps)
        // Reads the table's real column, key and index layout from SQLite through this connection.
        val _existingTargetApps: TableInfo = read(connection, "target_apps")
        // Any difference, such as a missing column or a changed type, produces a failed result
        // that makes the open fail with the Expected and Found text.
        if (!_infoTargetApps.equals(_existingTargetApps)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |target_apps(com.example.data.TargetApp).
              | Expected:
              |""".trimMargin() + _infoTargetApps + """
              |
              | Found:
              |""".trimMargin() + _existingTargetApps)
        }
        // The expected app_settings layout lists all 43 columns in the same form. Adding a column
        // to the CREATE statement without an entry here, or the reverse, makes validation fail.
        val _columnsAppSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("widgetX", TableInfo.Column("widgetX", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("widgetY", TableInfo.Column("widgetY", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("widgetSizePercent", TableInfo.Column("widgetSizePercent",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // opacity is REAL both here and in the DDL; a type mismatch in either place counts as a
        // difference.
        _columnsAppSettings.put("opacity", TableInfo.Column("opacity", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("showTimerText", TableInfo.Column("showTimerText", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("playSound", TableInfo.Column("playSound", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("vibrate", TableInfo.Column("vibrate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("eyeCareEnabled", TableInfo.Column("eyeCareEnabled", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("onboardingCompleted", TableInfo.Column("onboardingCompleted",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("systemActive", TableInfo.Column("systemActive", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("testModeActive", TableInfo.Column("testModeActive", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("soundUriString", TableInfo.Column("soundUriString", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("neonColor", TableInfo.Column("neonColor", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dailyGoalMinutes", TableInfo.Column("dailyGoalMinutes", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("vibratePattern", TableInfo.Column("vibratePattern", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("timerIntervalMs", TableInfo.Column("timerIntervalMs", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("autoStartOnBoot", TableInfo.Column("autoStartOnBoot", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dndActive", TableInfo.Column("dndActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dndStartHour", TableInfo.Column("dndStartHour", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dndStartMinute", TableInfo.Column("dndStartMinute", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dndEndHour", TableInfo.Column("dndEndHour", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dndEndMinute", TableInfo.Column("dndEndMinute", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("showGlowEffect", TableInfo.Column("showGlowEffect", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("insideColor", TableInfo.Column("insideColor", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("widgetEffect", TableInfo.Column("widgetEffect", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("widgetShape", TableInfo.Column("widgetShape", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dynamicTextColor", TableInfo.Column("dynamicTextColor", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("nudgeTone", TableInfo.Column("nudgeTone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("intentGatekeeperEnabled",
            TableInfo.Column("intentGatekeeperEnabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("activeConsentEnabled", TableInfo.Column("activeConsentEnabled",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dopamineKillerEnabled", TableInfo.Column("dopamineKillerEnabled",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("disruptiveSoundEnabled",
            TableInfo.Column("disruptiveSoundEnabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("penaltyAccumulationEnabled",
            TableInfo.Column("penaltyAccumulationEnabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("doubleDragEnabled", TableInfo.Column("doubleDragEnabled", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("scrollSpeedBrakeEnabled",
            TableInfo.Column("scrollSpeedBrakeEnabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("hapticFrictionEnabled", TableInfo.Column("hapticFrictionEnabled",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Like opacity and dopamineIntensity, this is one of the three REAL columns.
        _columnsAppSettings.put("internetCostPerGbThousandToman",
            TableInfo.Column("internetCostPerGbThousandToman", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("internetResetTimestamp", TableInfo.Column("internetResetTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("disruptiveSoundStyle", TableInfo.Column("disruptiveSoundStyle",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dopamineEffectStyle", TableInfo.Column("dopamineEffectStyle",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dopamineIntensity", TableInfo.Column("dopamineIntensity", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("speedBrakeIntensity", TableInfo.Column("speedBrakeIntensity",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppSettings: TableInfo = TableInfo("app_settings", _columnsAppSettings,
            _foreignKeysAppSettings, _indicesAppSettings)
        // Example: if a file's app_settings lacks speedBrakeIntensity, it reads back 42 columns
        // against the 43 expected, so the check below fails.
        val _existingAppSettings: TableInfo = read(connection, "app_settings")
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_settings(com.example.data.AppSettings).
              | Expected:
              |""".trimMargin() + _infoAppSettings + """
              |
              | Found:
              |""".trimMargin() + _existingAppSettings)
        }
        val _columnsDailyUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // date is the only key column, hence primary-key position 1, mirroring PRIMARY
        // KEY(`date`).
        _columnsDailyUsage.put("date", TableInfo.Column("date", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyUsage.put("secondsTracked", TableInfo.Column("secondsTracked", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyUsage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyUsage: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyUsage: TableInfo = TableInfo("daily_usage", _columnsDailyUsage,
            _foreignKeysDailyUsage, _indicesDailyUsage)
        val _existingDailyUsage: TableInfo = read(connection, "daily_usage")
        if (!_infoDailyUsage.equals(_existingDailyUsage)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |daily_usage(com.example.data.DailyUsage).
              | Expected:
              |""".trimMargin() + _infoDailyUsage + """
              |
              | Found:
              |""".trimMargin() + _existingDailyUsage)
        }
        // Reached only when all three tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Watches the three tables by name. The shadow-table and view maps are empty because no FTS
   * tables or views exist here.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "target_apps", "app_settings",
        "daily_usage")
  }

  /**
   * Deletes the rows of all three tables. false tells Room there are no foreign keys to handle,
   * consistent with the empty foreign-key sets above.
   */
  public override fun clearAllTables() {
    super.performClear(false, "target_apps", "app_settings", "daily_usage")
  }

  /**
   * Lists the converter classes the DAO needs, so Room can match them against converters added
   * when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AppDao::class, AppDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty: no auto-migration specs exist, and createAutoMigrations below returns none either. A
   * version change therefore relies on the destructive fallback set in getDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built, shared DAO.
   */
  public override fun appDao(): AppDao = appDaoLazy.value
}
