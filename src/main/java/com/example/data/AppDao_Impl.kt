/*
 * Stores and reads three kinds of rows through the RoomDatabase passed in: target apps with a
 * selected flag, a single settings row, and tracked seconds per date. Writes hand an object to an
 * insert adapter, which fills numbered placeholders from the object's fields inside a write
 * transaction. Reads prepare a statement, find each column by name, step rows into new objects and
 * close the statement in a finally block. Each read has two forms: a Flow that Room runs again
 * after writes to its table, and a suspend call that reads once. Booleans are stored as 1 or 0 and
 * Float fields as doubles.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The suppressed warnings cover the underscore-prefixed locals and casts used throughout the
 * class; suppressing them has no effect at run time.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "CAST_NEVER_SUCCEEDS")
public class AppDao_Impl(
  private val __db: RoomDatabase,
) : AppDao {
  /**
   * Writes one TargetApp per row into target_apps; the insert methods below share this single
   * adapter, and each call supplies its own connection.
   */
  private val insertAdapterOfTargetApp: EntityInsertAdapter<TargetApp> = object :
      EntityInsertAdapter<TargetApp>() {
    // With OR REPLACE, an insert that clashes with an existing row's key or unique constraint
    // deletes that row and writes the new one instead of failing, so inserting the same app twice
    // leaves one row holding the later values.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `target_apps` (`packageName`,`appName`,`isSelected`) VALUES (?,?,?)"

    // Placeholder numbers start at 1 and follow the column list in the query above, so packageName
    // goes to 1, appName to 2 and isSelected to 3; reordering one side without the other stores
    // values in the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: TargetApp) {
      statement.bindText(1, entity.packageName)
      statement.bindText(2, entity.appName)
      // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers below turn
      // any nonzero value back into true.
      val _tmp: Int = if (entity.isSelected) 1 else 0
      statement.bindLong(3, _tmp.toLong())
    }
  }

  /**
   * Writes a whole AppSettings object as one row of app_settings, with every field in its own
   * column.
   */
  private val insertAdapterOfAppSettings: EntityInsertAdapter<AppSettings> = object :
      EntityInsertAdapter<AppSettings>() {
    // The column list and the placeholder list both hold 43 entries, and bind below fills indexes
    // 1 through 43 in the same order; a new settings field has to be added here, in bind, and in
    // both settings readers, or the counts stop matching.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `app_settings` (`id`,`widgetX`,`widgetY`,`widgetSizePercent`,`opacity`,`showTimerText`,`playSound`,`vibrate`,`eyeCareEnabled`,`onboardingCompleted`,`systemActive`,`testModeActive`,`soundUriString`,`neonColor`,`dailyGoalMinutes`,`vibratePattern`,`timerIntervalMs`,`autoStartOnBoot`,`dndActive`,`dndStartHour`,`dndStartMinute`,`dndEndHour`,`dndEndMinute`,`showGlowEffect`,`insideColor`,`widgetEffect`,`widgetShape`,`dynamicTextColor`,`nudgeTone`,`intentGatekeeperEnabled`,`activeConsentEnabled`,`dopamineKillerEnabled`,`disruptiveSoundEnabled`,`penaltyAccumulationEnabled`,`doubleDragEnabled`,`scrollSpeedBrakeEnabled`,`hapticFrictionEnabled`,`internetCostPerGbThousandToman`,`internetResetTimestamp`,`disruptiveSoundStyle`,`dopamineEffectStyle`,`dopamineIntensity`,`speedBrakeIntensity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Each index matches the position of its column in the query above; nothing is checked by name
    // here, so a shifted index silently writes a value into the neighbouring column.
    protected override fun bind(statement: SQLiteStatement, entity: AppSettings) {
      // The id is written as given, but both settings readers ask only for id = 1, so a row saved
      // with any other id never reaches them.
      statement.bindLong(1, entity.id.toLong())
      statement.bindLong(2, entity.widgetX.toLong())
      statement.bindLong(3, entity.widgetY.toLong())
      statement.bindLong(4, entity.widgetSizePercent.toLong())
      // The Float is widened to Double for storage and narrowed back on read; for example 0.8f
      // becomes 0.800000011920929 here and toFloat on read gives 0.8f again, so the value returns
      // unchanged.
      statement.bindDouble(5, entity.opacity.toDouble())
      // The boolean fields from here on all use the same 1-or-0 encoding, each with its own
      // temporary, and are bound as longs.
      val _tmp: Int = if (entity.showTimerText) 1 else 0
      statement.bindLong(6, _tmp.toLong())
      val _tmp_1: Int = if (entity.playSound) 1 else 0
      statement.bindLong(7, _tmp_1.toLong())
      val _tmp_2: Int = if (entity.vibrate) 1 else 0
      statement.bindLong(8, _tmp_2.toLong())
      val _tmp_3: Int = if (entity.eyeCareEnabled) 1 else 0
      statement.bindLong(9, _tmp_3.toLong())
      val _tmp_4: Int = if (entity.onboardingCompleted) 1 else 0
      statement.bindLong(10, _tmp_4.toLong())
      val _tmp_5: Int = if (entity.systemActive) 1 else 0
      statement.bindLong(11, _tmp_5.toLong())
      val _tmp_6: Int = if (entity.testModeActive) 1 else 0
      statement.bindLong(12, _tmp_6.toLong())
      // Text fields are bound directly with no conversion, so the reader gets back exactly the
      // string that was stored.
      statement.bindText(13, entity.soundUriString)
      statement.bindText(14, entity.neonColor)
      // Int fields such as this one are widened to Long because the statement binds integers only
      // as longs; widening never changes the value.
      statement.bindLong(15, entity.dailyGoalMinutes.toLong())
      statement.bindText(16, entity.vibratePattern)
      statement.bindLong(17, entity.timerIntervalMs.toLong())
      val _tmp_7: Int = if (entity.autoStartOnBoot) 1 else 0
      statement.bindLong(18, _tmp_7.toLong())
      val _tmp_8: Int = if (entity.dndActive) 1 else 0
      statement.bindLong(19, _tmp_8.toLong())
      statement.bindLong(20, entity.dndStartHour.toLong())
      statement.bindLong(21, entity.dndStartMinute.toLong())
      statement.bindLong(22, entity.dndEndHour.toLong())
      statement.bindLong(23, entity.dndEndMinute.toLong())
      val _tmp_9: Int = if (entity.showGlowEffect) 1 else 0
      statement.bindLong(24, _tmp_9.toLong())
      statement.bindText(25, entity.insideColor)
      statement.bindText(26, entity.widgetEffect)
      statement.bindText(27, entity.widgetShape)
      val _tmp_10: Int = if (entity.dynamicTextColor) 1 else 0
      statement.bindLong(28, _tmp_10.toLong())
      statement.bindText(29, entity.nudgeTone)
      val _tmp_11: Int = if (entity.intentGatekeeperEnabled) 1 else 0
      statement.bindLong(30, _tmp_11.toLong())
      val _tmp_12: Int = if (entity.activeConsentEnabled) 1 else 0
      statement.bindLong(31, _tmp_12.toLong())
      val _tmp_13: Int = if (entity.dopamineKillerEnabled) 1 else 0
      statement.bindLong(32, _tmp_13.toLong())
      val _tmp_14: Int = if (entity.disruptiveSoundEnabled) 1 else 0
      statement.bindLong(33, _tmp_14.toLong())
      val _tmp_15: Int = if (entity.penaltyAccumulationEnabled) 1 else 0
      statement.bindLong(34, _tmp_15.toLong())
      val _tmp_16: Int = if (entity.doubleDragEnabled) 1 else 0
      statement.bindLong(35, _tmp_16.toLong())
      val _tmp_17: Int = if (entity.scrollSpeedBrakeEnabled) 1 else 0
      statement.bindLong(36, _tmp_17.toLong())
      val _tmp_18: Int = if (entity.hapticFrictionEnabled) 1 else 0
      statement.bindLong(37, _tmp_18.toLong())
      // This field is already a Double, so it is bound as is, with no widening step as for
      // opacity.
      statement.bindDouble(38, entity.internetCostPerGbThousandToman)
      // The timestamp is already a Long and goes in without conversion, so all 64 bits are kept;
      // the readers also take it back with getLong alone.
      statement.bindLong(39, entity.internetResetTimestamp)
      statement.bindText(40, entity.disruptiveSoundStyle)
      statement.bindText(41, entity.dopamineEffectStyle)
      // Same widening as opacity: the Float is stored as a double and narrowed back to Float by
      // the readers.
      statement.bindDouble(42, entity.dopamineIntensity.toDouble())
      statement.bindText(43, entity.speedBrakeIntensity)
    }
  }

  /**
   * Writes one DailyUsage row per call into daily_usage, replacing any row it clashes with.
   */
  private val insertAdapterOfDailyUsage: EntityInsertAdapter<DailyUsage> = object :
      EntityInsertAdapter<DailyUsage>() {
    // Only two columns exist here, date as text and secondsTracked as an integer.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `daily_usage` (`date`,`secondsTracked`) VALUES (?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DailyUsage) {
      statement.bindText(1, entity.date)
      // secondsTracked is an Int, widened to Long to fit the integer binding.
      statement.bindLong(2, entity.secondsTracked.toLong())
    }
  }

  /**
   * performSuspending with read-only false and transaction true runs the insert on a writer
   * connection inside a transaction, so the whole list commits together; an empty list inserts
   * nothing, and an exception part-way through rolls the transaction back.
   */
  public override suspend fun insertTargetApps(apps: List<TargetApp>): Unit = performSuspending(__db,
      false, true) { _connection ->
    insertAdapterOfTargetApp.insert(_connection, apps)
  }

  /**
   * The settings object is written inside a write transaction; because of OR REPLACE, saving again
   * with the same id replaces every column of the earlier row rather than merging fields.
   */
  public override suspend fun saveSettings(settings: AppSettings): Unit = performSuspending(__db,
      false, true) { _connection ->
    insertAdapterOfAppSettings.insert(_connection, settings)
  }

  /**
   * The stored seconds are replaced rather than added: if a date's row holds 300 and a DailyUsage
   * for that date with 60 is inserted and clashes with it, the row afterwards holds 60, so callers
   * must pass the running total.
   */
  public override suspend fun insertDailyUsage(usage: DailyUsage): Unit = performSuspending(__db,
      false, true) { _connection ->
    insertAdapterOfDailyUsage.insert(_connection, usage)
  }

  /**
   * Collectors receive the current list at once and a new list after each write to target_apps,
   * including writes made through insertTargetApps and updateTargetAppSelection.
   */
  public override fun getTargetAppsFlow(): Flow<List<TargetApp>> {
    // Under SQLite's default binary collation the sort compares character codes, so capital
    // letters sort before lowercase ones: "Zoo" comes before "apple".
    val _sql: String = "SELECT * FROM target_apps ORDER BY appName ASC"
    // The false argument runs the query outside a transaction; the array names the only table
    // whose changes make the flow query again.
    return createFlow(__db, false, arrayOf("target_apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even when a column lookup or a row
      // conversion throws.
      try {
        // Columns are found by name in the SELECT * result, so their order in the table does not
        // matter, but a missing column throws before any row is read.
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _result: MutableList<TargetApp> = mutableListOf()
        // step returns false once the rows run out, so an empty table yields an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: TargetApp
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpIsSelected: Boolean
          val _tmp: Int
          // The stored integer is narrowed to Int and then compared with 0, so 1 or any other
          // nonzero value gives true.
          _tmp = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          _tmpIsSelected = _tmp != 0
          _item = TargetApp(_tmpPackageName,_tmpAppName,_tmpIsSelected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the same rows in the same order as getTargetAppsFlow, but only once, returning a
   * snapshot that later writes do not change.
   */
  public override suspend fun getTargetAppsList(): List<TargetApp> {
    val _sql: String = "SELECT * FROM target_apps ORDER BY appName ASC"
    // The true argument marks the work as read-only and the false one runs it outside a
    // transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _result: MutableList<TargetApp> = mutableListOf()
        while (_stmt.step()) {
          val _item: TargetApp
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpIsSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          _tmpIsSelected = _tmp != 0
          _item = TargetApp(_tmpPackageName,_tmpAppName,_tmpIsSelected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The query has no ORDER BY, so the order of the returned list is whatever SQLite produces and
   * can differ from the alphabetical order of the other two readers.
   */
  public override suspend fun getSelectedTargetApps(): List<TargetApp> {
    // The filter matches only rows storing exactly 1; the writers in this class store only 1 or 0,
    // so every selected app is found.
    val _sql: String = "SELECT * FROM target_apps WHERE isSelected = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _result: MutableList<TargetApp> = mutableListOf()
        // An empty result, meaning no selected apps, returns an empty list.
        while (_stmt.step()) {
          val _item: TargetApp
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpIsSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          _tmpIsSelected = _tmp != 0
          _item = TargetApp(_tmpPackageName,_tmpAppName,_tmpIsSelected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits null while no settings row with id 1 exists, then the full settings object after each
   * write to app_settings.
   */
  public override fun getSettingsFlow(): Flow<AppSettings?> {
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1"
    // Re-runs on any change to app_settings, including rows with other ids, even though only id 1
    // is read.
    return createFlow(__db, false, arrayOf("app_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // All 43 columns are found before stepping, so a column that is missing from the table
        // fails the whole read instead of yielding a partly filled object.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWidgetX: Int = getColumnIndexOrThrow(_stmt, "widgetX")
        val _columnIndexOfWidgetY: Int = getColumnIndexOrThrow(_stmt, "widgetY")
        val _columnIndexOfWidgetSizePercent: Int = getColumnIndexOrThrow(_stmt, "widgetSizePercent")
        val _columnIndexOfOpacity: Int = getColumnIndexOrThrow(_stmt, "opacity")
        val _columnIndexOfShowTimerText: Int = getColumnIndexOrThrow(_stmt, "showTimerText")
        val _columnIndexOfPlaySound: Int = getColumnIndexOrThrow(_stmt, "playSound")
        val _columnIndexOfVibrate: Int = getColumnIndexOrThrow(_stmt, "vibrate")
        val _columnIndexOfEyeCareEnabled: Int = getColumnIndexOrThrow(_stmt, "eyeCareEnabled")
        val _columnIndexOfOnboardingCompleted: Int = getColumnIndexOrThrow(_stmt,
            "onboardingCompleted")
        val _columnIndexOfSystemActive: Int = getColumnIndexOrThrow(_stmt, "systemActive")
        val _columnIndexOfTestModeActive: Int = getColumnIndexOrThrow(_stmt, "testModeActive")
        val _columnIndexOfSoundUriString: Int = getColumnIndexOrThrow(_stmt, "soundUriString")
        val _columnIndexOfNeonColor: Int = getColumnIndexOrThrow(_stmt, "neonColor")
        val _columnIndexOfDailyGoalMinutes: Int = getColumnIndexOrThrow(_stmt, "dailyGoalMinutes")
        val _columnIndexOfVibratePattern: Int = getColumnIndexOrThrow(_stmt, "vibratePattern")
        val _columnIndexOfTimerIntervalMs: Int = getColumnIndexOrThrow(_stmt, "timerIntervalMs")
        val _columnIndexOfAutoStartOnBoot: Int = getColumnIndexOrThrow(_stmt, "autoStartOnBoot")
        val _columnIndexOfDndActive: Int = getColumnIndexOrThrow(_stmt, "dndActive")
        val _columnIndexOfDndStartHour: Int = getColumnIndexOrThrow(_stmt, "dndStartHour")
        val _columnIndexOfDndStartMinute: Int = getColumnIndexOrThrow(_stmt, "dndStartMinute")
        val _columnIndexOfDndEndHour: Int = getColumnIndexOrThrow(_stmt, "dndEndHour")
        val _columnIndexOfDndEndMinute: Int = getColumnIndexOrThrow(_stmt, "dndEndMinute")
        val _columnIndexOfShowGlowEffect: Int = getColumnIndexOrThrow(_stmt, "showGlowEffect")
        val _columnIndexOfInsideColor: Int = getColumnIndexOrThrow(_stmt, "insideColor")
        val _columnIndexOfWidgetEffect: Int = getColumnIndexOrThrow(_stmt, "widgetEffect")
        val _columnIndexOfWidgetShape: Int = getColumnIndexOrThrow(_stmt, "widgetShape")
        val _columnIndexOfDynamicTextColor: Int = getColumnIndexOrThrow(_stmt, "dynamicTextColor")
        val _columnIndexOfNudgeTone: Int = getColumnIndexOrThrow(_stmt, "nudgeTone")
        val _columnIndexOfIntentGatekeeperEnabled: Int = getColumnIndexOrThrow(_stmt,
            "intentGatekeeperEnabled")
        val _columnIndexOfActiveConsentEnabled: Int = getColumnIndexOrThrow(_stmt,
            "activeConsentEnabled")
        val _columnIndexOfDopamineKillerEnabled: Int = getColumnIndexOrThrow(_stmt,
            "dopamineKillerEnabled")
        val _columnIndexOfDisruptiveSoundEnabled: Int = getColumnIndexOrThrow(_stmt,
            "disruptiveSoundEnabled")
        val _columnIndexOfPenaltyAccumulationEnabled: Int = getColumnIndexOrThrow(_stmt,
            "penaltyAccumulationEnabled")
        val _columnIndexOfDoubleDragEnabled: Int = getColumnIndexOrThrow(_stmt, "doubleDragEnabled")
        val _columnIndexOfScrollSpeedBrakeEnabled: Int = getColumnIndexOrThrow(_stmt,
            "scrollSpeedBrakeEnabled")
        val _columnIndexOfHapticFrictionEnabled: Int = getColumnIndexOrThrow(_stmt,
            "hapticFrictionEnabled")
        val _columnIndexOfInternetCostPerGbThousandToman: Int = getColumnIndexOrThrow(_stmt,
            "internetCostPerGbThousandToman")
        val _columnIndexOfInternetResetTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "internetResetTimestamp")
        val _columnIndexOfDisruptiveSoundStyle: Int = getColumnIndexOrThrow(_stmt,
            "disruptiveSoundStyle")
        val _columnIndexOfDopamineEffectStyle: Int = getColumnIndexOrThrow(_stmt,
            "dopamineEffectStyle")
        val _columnIndexOfDopamineIntensity: Int = getColumnIndexOrThrow(_stmt, "dopamineIntensity")
        val _columnIndexOfSpeedBrakeIntensity: Int = getColumnIndexOrThrow(_stmt, "speedBrakeIntensity")
        val _result: AppSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          // Integer columns come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits, matching the Int values that bind widened.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpWidgetX: Int
          _tmpWidgetX = _stmt.getLong(_columnIndexOfWidgetX).toInt()
          val _tmpWidgetY: Int
          _tmpWidgetY = _stmt.getLong(_columnIndexOfWidgetY).toInt()
          val _tmpWidgetSizePercent: Int
          _tmpWidgetSizePercent = _stmt.getLong(_columnIndexOfWidgetSizePercent).toInt()
          val _tmpOpacity: Float
          // The stored double is narrowed back to Float, undoing the widening done in bind.
          _tmpOpacity = _stmt.getDouble(_columnIndexOfOpacity).toFloat()
          val _tmpShowTimerText: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfShowTimerText).toInt()
          // Each boolean column is read the same way: any nonzero stored value becomes true and 0
          // becomes false.
          _tmpShowTimerText = _tmp != 0
          val _tmpPlaySound: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPlaySound).toInt()
          _tmpPlaySound = _tmp_1 != 0
          val _tmpVibrate: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfVibrate).toInt()
          _tmpVibrate = _tmp_2 != 0
          val _tmpEyeCareEnabled: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfEyeCareEnabled).toInt()
          _tmpEyeCareEnabled = _tmp_3 != 0
          val _tmpOnboardingCompleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfOnboardingCompleted).toInt()
          _tmpOnboardingCompleted = _tmp_4 != 0
          val _tmpSystemActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfSystemActive).toInt()
          _tmpSystemActive = _tmp_5 != 0
          val _tmpTestModeActive: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfTestModeActive).toInt()
          _tmpTestModeActive = _tmp_6 != 0
          val _tmpSoundUriString: String
          _tmpSoundUriString = _stmt.getText(_columnIndexOfSoundUriString)
          val _tmpNeonColor: String
          _tmpNeonColor = _stmt.getText(_columnIndexOfNeonColor)
          val _tmpDailyGoalMinutes: Int
          _tmpDailyGoalMinutes = _stmt.getLong(_columnIndexOfDailyGoalMinutes).toInt()
          val _tmpVibratePattern: String
          _tmpVibratePattern = _stmt.getText(_columnIndexOfVibratePattern)
          val _tmpTimerIntervalMs: Int
          _tmpTimerIntervalMs = _stmt.getLong(_columnIndexOfTimerIntervalMs).toInt()
          val _tmpAutoStartOnBoot: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfAutoStartOnBoot).toInt()
          _tmpAutoStartOnBoot = _tmp_7 != 0
          val _tmpDndActive: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfDndActive).toInt()
          _tmpDndActive = _tmp_8 != 0
          val _tmpDndStartHour: Int
          _tmpDndStartHour = _stmt.getLong(_columnIndexOfDndStartHour).toInt()
          val _tmpDndStartMinute: Int
          _tmpDndStartMinute = _stmt.getLong(_columnIndexOfDndStartMinute).toInt()
          val _tmpDndEndHour: Int
          _tmpDndEndHour = _stmt.getLong(_columnIndexOfDndEndHour).toInt()
          val _tmpDndEndMinute: Int
          _tmpDndEndMinute = _stmt.getLong(_columnIndexOfDndEndMinute).toInt()
          val _tmpShowGlowEffect: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfShowGlowEffect).toInt()
          _tmpShowGlowEffect = _tmp_9 != 0
          val _tmpInsideColor: String
          _tmpInsideColor = _stmt.getText(_columnIndexOfInsideColor)
          val _tmpWidgetEffect: String
          _tmpWidgetEffect = _stmt.getText(_columnIndexOfWidgetEffect)
          val _tmpWidgetShape: String
          _tmpWidgetShape = _stmt.getText(_columnIndexOfWidgetShape)
          val _tmpDynamicTextColor: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDynamicTextColor).toInt()
          _tmpDynamicTextColor = _tmp_10 != 0
          val _tmpNudgeTone: String
          _tmpNudgeTone = _stmt.getText(_columnIndexOfNudgeTone)
          val _tmpIntentGatekeeperEnabled: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfIntentGatekeeperEnabled).toInt()
          _tmpIntentGatekeeperEnabled = _tmp_11 != 0
          val _tmpActiveConsentEnabled: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfActiveConsentEnabled).toInt()
          _tmpActiveConsentEnabled = _tmp_12 != 0
          val _tmpDopamineKillerEnabled: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfDopamineKillerEnabled).toInt()
          _tmpDopamineKillerEnabled = _tmp_13 != 0
          val _tmpDisruptiveSoundEnabled: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfDisruptiveSoundEnabled).toInt()
          _tmpDisruptiveSoundEnabled = _tmp_14 != 0
          val _tmpPenaltyAccumulationEnabled: Boolean
          val _tmp_15: Int
          _tmp_15 = _stmt.getLong(_columnIndexOfPenaltyAccumulationEnabled).toInt()
          _tmpPenaltyAccumulationEnabled = _tmp_15 != 0
          val _tmpDoubleDragEnabled: Boolean
          val _tmp_16: Int
          _tmp_16 = _stmt.getLong(_columnIndexOfDoubleDragEnabled).toInt()
          _tmpDoubleDragEnabled = _tmp_16 != 0
          val _tmpScrollSpeedBrakeEnabled: Boolean
          val _tmp_17: Int
          _tmp_17 = _stmt.getLong(_columnIndexOfScrollSpeedBrakeEnabled).toInt()
          _tmpScrollSpeedBrakeEnabled = _tmp_17 != 0
          val _tmpHapticFrictionEnabled: Boolean
          val _tmp_18: Int
          _tmp_18 = _stmt.getLong(_columnIndexOfHapticFrictionEnabled).toInt()
          _tmpHapticFrictionEnabled = _tmp_18 != 0
          val _tmpInternetCostPerGbThousandToman: Double
          // Read directly as a Double, matching how bind stored it with no conversion.
          _tmpInternetCostPerGbThousandToman = _stmt.getDouble(_columnIndexOfInternetCostPerGbThousandToman)
          val _tmpInternetResetTimestamp: Long
          // Read as a full Long with no narrowing, unlike the Int fields above.
          _tmpInternetResetTimestamp = _stmt.getLong(_columnIndexOfInternetResetTimestamp)
          val _tmpDisruptiveSoundStyle: String
          _tmpDisruptiveSoundStyle = _stmt.getText(_columnIndexOfDisruptiveSoundStyle)
          val _tmpDopamineEffectStyle: String
          _tmpDopamineEffectStyle = _stmt.getText(_columnIndexOfDopamineEffectStyle)
          val _tmpDopamineIntensity: Float
          _tmpDopamineIntensity = _stmt.getDouble(_columnIndexOfDopamineIntensity).toFloat()
          val _tmpSpeedBrakeIntensity: String
          _tmpSpeedBrakeIntensity = _stmt.getText(_columnIndexOfSpeedBrakeIntensity)
          // Arguments are passed by position, so their order must match the AppSettings
          // constructor exactly; swapping two fields of the same type, such as the start and end
          // hours, would still compile.
          _result = AppSettings(_tmpId,_tmpWidgetX,_tmpWidgetY,_tmpWidgetSizePercent,_tmpOpacity,_tmpShowTimerText,_tmpPlaySound,_tmpVibrate,_tmpEyeCareEnabled,_tmpOnboardingCompleted,_tmpSystemActive,_tmpTestModeActive,_tmpSoundUriString,_tmpNeonColor,_tmpDailyGoalMinutes,_tmpVibratePattern,_tmpTimerIntervalMs,_tmpAutoStartOnBoot,_tmpDndActive,_tmpDndStartHour,_tmpDndStartMinute,_tmpDndEndHour,_tmpDndEndMinute,_tmpShowGlowEffect,_tmpInsideColor,_tmpWidgetEffect,_tmpWidgetShape,_tmpDynamicTextColor,_tmpNudgeTone,_tmpIntentGatekeeperEnabled,_tmpActiveConsentEnabled,_tmpDopamineKillerEnabled,_tmpDisruptiveSoundEnabled,_tmpPenaltyAccumulationEnabled,_tmpDoubleDragEnabled,_tmpScrollSpeedBrakeEnabled,_tmpHapticFrictionEnabled,_tmpInternetCostPerGbThousandToman,_tmpInternetResetTimestamp,_tmpDisruptiveSoundStyle,_tmpDopamineEffectStyle,_tmpDopamineIntensity,_tmpSpeedBrakeIntensity)
        } else {
          // No row with id 1 yields null, which callers see before settings have first been saved.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the id 1 settings row once and returns it, or null when it is missing, with the same
   * column mapping as getSettingsFlow.
   */
  public override suspend fun getSettings(): AppSettings? {
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1"
    // Runs as a read-only operation outside a transaction, unlike saveSettings, which runs in a
    // write transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The column lookups and the row conversion repeat the ones in getSettingsFlow; a change
        // to the settings columns has to be made in both readers.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWidgetX: Int = getColumnIndexOrThrow(_stmt, "widgetX")
        val _columnIndexOfWidgetY: Int = getColumnIndexOrThrow(_stmt, "widgetY")
        val _columnIndexOfWidgetSizePercent: Int = getColumnIndexOrThrow(_stmt, "widgetSizePercent")
        val _columnIndexOfOpacity: Int = getColumnIndexOrThrow(_stmt, "opacity")
        val _columnIndexOfShowTimerText: Int = getColumnIndexOrThrow(_stmt, "showTimerText")
        val _columnIndexOfPlaySound: Int = getColumnIndexOrThrow(_stmt, "playSound")
        val _columnIndexOfVibrate: Int = getColumnIndexOrThrow(_stmt, "vibrate")
        val _columnIndexOfEyeCareEnabled: Int = getColumnIndexOrThrow(_stmt, "eyeCareEnabled")
        val _columnIndexOfOnboardingCompleted: Int = getColumnIndexOrThrow(_stmt,
            "onboardingCompleted")
        val _columnIndexOfSystemActive: Int = getColumnIndexOrThrow(_stmt, "systemActive")
        val _columnIndexOfTestModeActive: Int = getColumnIndexOrThrow(_stmt, "testModeActive")
        val _columnIndexOfSoundUriString: Int = getColumnIndexOrThrow(_stmt, "soundUriString")
        val _columnIndexOfNeonColor: Int = getColumnIndexOrThrow(_stmt, "neonColor")
        val _columnIndexOfDailyGoalMinutes: Int = getColumnIndexOrThrow(_stmt, "dailyGoalMinutes")
        val _columnIndexOfVibratePattern: Int = getColumnIndexOrThrow(_stmt, "vibratePattern")
        val _columnIndexOfTimerIntervalMs: Int = getColumnIndexOrThrow(_stmt, "timerIntervalMs")
        val _columnIndexOfAutoStartOnBoot: Int = getColumnIndexOrThrow(_stmt, "autoStartOnBoot")
        val _columnIndexOfDndActive: Int = getColumnIndexOrThrow(_stmt, "dndActive")
        val _columnIndexOfDndStartHour: Int = getColumnIndexOrThrow(_stmt, "dndStartHour")
        val _columnIndexOfDndStartMinute: Int = getColumnIndexOrThrow(_stmt, "dndStartMinute")
        val _columnIndexOfDndEndHour: Int = getColumnIndexOrThrow(_stmt, "dndEndHour")
        val _columnIndexOfDndEndMinute: Int = getColumnIndexOrThrow(_stmt, "dndEndMinute")
        val _columnIndexOfShowGlowEffect: Int = getColumnIndexOrThrow(_stmt, "showGlowEffect")
        val _columnIndexOfInsideColor: Int = getColumnIndexOrThrow(_stmt, "insideColor")
        val _columnIndexOfWidgetEffect: Int = getColumnIndexOrThrow(_stmt, "widgetEffect")
        val _columnIndexOfWidgetShape: Int = getColumnIndexOrThrow(_stmt, "widgetShape")
        val _columnIndexOfDynamicTextColor: Int = getColumnIndexOrThrow(_stmt, "dynamicTextColor")
        val _columnIndexOfNudgeTone: Int = getColumnIndexOrThrow(_stmt, "nudgeTone")
        val _columnIndexOfIntentGatekeeperEnabled: Int = getColumnIndexOrThrow(_stmt,
            "intentGatekeeperEnabled")
        val _columnIndexOfActiveConsentEnabled: Int = getColumnIndexOrThrow(_stmt,
            "activeConsentEnabled")
        val _columnIndexOfDopamineKillerEnabled: Int = getColumnIndexOrThrow(_stmt,
            "dopamineKillerEnabled")
        val _columnIndexOfDisruptiveSoundEnabled: Int = getColumnIndexOrThrow(_stmt,
            "disruptiveSoundEnabled")
        val _columnIndexOfPenaltyAccumulationEnabled: Int = getColumnIndexOrThrow(_stmt,
            "penaltyAccumulationEnabled")
        val _columnIndexOfDoubleDragEnabled: Int = getColumnIndexOrThrow(_stmt, "doubleDragEnabled")
        val _columnIndexOfScrollSpeedBrakeEnabled: Int = getColumnIndexOrThrow(_stmt,
            "scrollSpeedBrakeEnabled")
        val _columnIndexOfHapticFrictionEnabled: Int = getColumnIndexOrThrow(_stmt,
            "hapticFrictionEnabled")
        val _columnIndexOfInternetCostPerGbThousandToman: Int = getColumnIndexOrThrow(_stmt,
            "internetCostPerGbThousandToman")
        val _columnIndexOfInternetResetTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "internetResetTimestamp")
        val _columnIndexOfDisruptiveSoundStyle: Int = getColumnIndexOrThrow(_stmt,
            "disruptiveSoundStyle")
        val _columnIndexOfDopamineEffectStyle: Int = getColumnIndexOrThrow(_stmt,
            "dopamineEffectStyle")
        val _columnIndexOfDopamineIntensity: Int = getColumnIndexOrThrow(_stmt, "dopamineIntensity")
        val _columnIndexOfSpeedBrakeIntensity: Int = getColumnIndexOrThrow(_stmt, "speedBrakeIntensity")
        val _result: AppSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpWidgetX: Int
          _tmpWidgetX = _stmt.getLong(_columnIndexOfWidgetX).toInt()
          val _tmpWidgetY: Int
          _tmpWidgetY = _stmt.getLong(_columnIndexOfWidgetY).toInt()
          val _tmpWidgetSizePercent: Int
          _tmpWidgetSizePercent = _stmt.getLong(_columnIndexOfWidgetSizePercent).toInt()
          val _tmpOpacity: Float
          _tmpOpacity = _stmt.getDouble(_columnIndexOfOpacity).toFloat()
          val _tmpShowTimerText: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfShowTimerText).toInt()
          _tmpShowTimerText = _tmp != 0
          val _tmpPlaySound: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPlaySound).toInt()
          _tmpPlaySound = _tmp_1 != 0
          val _tmpVibrate: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfVibrate).toInt()
          _tmpVibrate = _tmp_2 != 0
          val _tmpEyeCareEnabled: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfEyeCareEnabled).toInt()
          _tmpEyeCareEnabled = _tmp_3 != 0
          val _tmpOnboardingCompleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfOnboardingCompleted).toInt()
          _tmpOnboardingCompleted = _tmp_4 != 0
          val _tmpSystemActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfSystemActive).toInt()
          _tmpSystemActive = _tmp_5 != 0
          val _tmpTestModeActive: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfTestModeActive).toInt()
          _tmpTestModeActive = _tmp_6 != 0
          val _tmpSoundUriString: String
          _tmpSoundUriString = _stmt.getText(_columnIndexOfSoundUriString)
          val _tmpNeonColor: String
          _tmpNeonColor = _stmt.getText(_columnIndexOfNeonColor)
          val _tmpDailyGoalMinutes: Int
          _tmpDailyGoalMinutes = _stmt.getLong(_columnIndexOfDailyGoalMinutes).toInt()
          val _tmpVibratePattern: String
          _tmpVibratePattern = _stmt.getText(_columnIndexOfVibratePattern)
          val _tmpTimerIntervalMs: Int
          _tmpTimerIntervalMs = _stmt.getLong(_columnIndexOfTimerIntervalMs).toInt()
          val _tmpAutoStartOnBoot: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfAutoStartOnBoot).toInt()
          _tmpAutoStartOnBoot = _tmp_7 != 0
          val _tmpDndActive: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfDndActive).toInt()
          _tmpDndActive = _tmp_8 != 0
          val _tmpDndStartHour: Int
          _tmpDndStartHour = _stmt.getLong(_columnIndexOfDndStartHour).toInt()
          val _tmpDndStartMinute: Int
          _tmpDndStartMinute = _stmt.getLong(_columnIndexOfDndStartMinute).toInt()
          val _tmpDndEndHour: Int
          _tmpDndEndHour = _stmt.getLong(_columnIndexOfDndEndHour).toInt()
          val _tmpDndEndMinute: Int
          _tmpDndEndMinute = _stmt.getLong(_columnIndexOfDndEndMinute).toInt()
          val _tmpShowGlowEffect: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfShowGlowEffect).toInt()
          _tmpShowGlowEffect = _tmp_9 != 0
          val _tmpInsideColor: String
          _tmpInsideColor = _stmt.getText(_columnIndexOfInsideColor)
          val _tmpWidgetEffect: String
          _tmpWidgetEffect = _stmt.getText(_columnIndexOfWidgetEffect)
          val _tmpWidgetShape: String
          _tmpWidgetShape = _stmt.getText(_columnIndexOfWidgetShape)
          val _tmpDynamicTextColor: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDynamicTextColor).toInt()
          _tmpDynamicTextColor = _tmp_10 != 0
          val _tmpNudgeTone: String
          _tmpNudgeTone = _stmt.getText(_columnIndexOfNudgeTone)
          val _tmpIntentGatekeeperEnabled: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfIntentGatekeeperEnabled).toInt()
          _tmpIntentGatekeeperEnabled = _tmp_11 != 0
          val _tmpActiveConsentEnabled: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfActiveConsentEnabled).toInt()
          _tmpActiveConsentEnabled = _tmp_12 != 0
          val _tmpDopamineKillerEnabled: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfDopamineKillerEnabled).toInt()
          _tmpDopamineKillerEnabled = _tmp_13 != 0
          val _tmpDisruptiveSoundEnabled: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfDisruptiveSoundEnabled).toInt()
          _tmpDisruptiveSoundEnabled = _tmp_14 != 0
          val _tmpPenaltyAccumulationEnabled: Boolean
          val _tmp_15: Int
          _tmp_15 = _stmt.getLong(_columnIndexOfPenaltyAccumulationEnabled).toInt()
          _tmpPenaltyAccumulationEnabled = _tmp_15 != 0
          val _tmpDoubleDragEnabled: Boolean
          val _tmp_16: Int
          _tmp_16 = _stmt.getLong(_columnIndexOfDoubleDragEnabled).toInt()
          _tmpDoubleDragEnabled = _tmp_16 != 0
          val _tmpScrollSpeedBrakeEnabled: Boolean
          val _tmp_17: Int
          _tmp_17 = _stmt.getLong(_columnIndexOfScrollSpeedBrakeEnabled).toInt()
          _tmpScrollSpeedBrakeEnabled = _tmp_17 != 0
          val _tmpHapticFrictionEnabled: Boolean
          val _tmp_18: Int
          _tmp_18 = _stmt.getLong(_columnIndexOfHapticFrictionEnabled).toInt()
          _tmpHapticFrictionEnabled = _tmp_18 != 0
          val _tmpInternetCostPerGbThousandToman: Double
          _tmpInternetCostPerGbThousandToman = _stmt.getDouble(_columnIndexOfInternetCostPerGbThousandToman)
          val _tmpInternetResetTimestamp: Long
          _tmpInternetResetTimestamp = _stmt.getLong(_columnIndexOfInternetResetTimestamp)
          val _tmpDisruptiveSoundStyle: String
          _tmpDisruptiveSoundStyle = _stmt.getText(_columnIndexOfDisruptiveSoundStyle)
          val _tmpDopamineEffectStyle: String
          _tmpDopamineEffectStyle = _stmt.getText(_columnIndexOfDopamineEffectStyle)
          val _tmpDopamineIntensity: Float
          _tmpDopamineIntensity = _stmt.getDouble(_columnIndexOfDopamineIntensity).toFloat()
          val _tmpSpeedBrakeIntensity: String
          _tmpSpeedBrakeIntensity = _stmt.getText(_columnIndexOfSpeedBrakeIntensity)
          // Positional constructor call; its argument order must match the one in getSettingsFlow
          // and the AppSettings constructor.
          _result = AppSettings(_tmpId,_tmpWidgetX,_tmpWidgetY,_tmpWidgetSizePercent,_tmpOpacity,_tmpShowTimerText,_tmpPlaySound,_tmpVibrate,_tmpEyeCareEnabled,_tmpOnboardingCompleted,_tmpSystemActive,_tmpTestModeActive,_tmpSoundUriString,_tmpNeonColor,_tmpDailyGoalMinutes,_tmpVibratePattern,_tmpTimerIntervalMs,_tmpAutoStartOnBoot,_tmpDndActive,_tmpDndStartHour,_tmpDndStartMinute,_tmpDndEndHour,_tmpDndEndMinute,_tmpShowGlowEffect,_tmpInsideColor,_tmpWidgetEffect,_tmpWidgetShape,_tmpDynamicTextColor,_tmpNudgeTone,_tmpIntentGatekeeperEnabled,_tmpActiveConsentEnabled,_tmpDopamineKillerEnabled,_tmpDisruptiveSoundEnabled,_tmpPenaltyAccumulationEnabled,_tmpDoubleDragEnabled,_tmpScrollSpeedBrakeEnabled,_tmpHapticFrictionEnabled,_tmpInternetCostPerGbThousandToman,_tmpInternetResetTimestamp,_tmpDisruptiveSoundStyle,_tmpDopamineEffectStyle,_tmpDopamineIntensity,_tmpSpeedBrakeIntensity)
        } else {
          // Null here means no settings row with id 1 exists yet.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to seven usage rows, newest first, and emits again after each write to daily_usage.
   */
  public override fun getWeeklyUsageFlow(): Flow<List<DailyUsage>> {
    // Dates compare as text, so the seven kept rows are the seven largest date strings; with fewer
    // than seven rows all are returned, and with none the list is empty.
    val _sql: String = "SELECT * FROM daily_usage ORDER BY date DESC LIMIT 7"
    // The flow queries again when any daily_usage row changes, including through insertDailyUsage.
    return createFlow(__db, false, arrayOf("daily_usage")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSecondsTracked: Int = getColumnIndexOrThrow(_stmt, "secondsTracked")
        val _result: MutableList<DailyUsage> = mutableListOf()
        // Each step adds one row in the query's descending order, so index 0 of the list is the
        // largest date.
        while (_stmt.step()) {
          val _item: DailyUsage
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpSecondsTracked: Int
          // secondsTracked is narrowed from Long to Int, mirroring the widening in the insert
          // adapter.
          _tmpSecondsTracked = _stmt.getLong(_columnIndexOfSecondsTracked).toInt()
          _item = DailyUsage(_tmpDate,_tmpSecondsTracked)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the usage row for one exact date string, or null when none matches; the lookup is an
   * exact text match, so the date must be formatted the same way as when it was inserted.
   */
  public override suspend fun getDailyUsage(date: String): DailyUsage? {
    val _sql: String = "SELECT * FROM daily_usage WHERE date = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement has one placeholder, so the counter stays at 1.
      var _argIndex: Int = 1
      try {
        // The date is bound as a parameter rather than pasted into the SQL, so any characters in
        // it are treated as data, and it must be bound before step runs the query.
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSecondsTracked: Int = getColumnIndexOrThrow(_stmt, "secondsTracked")
        val _result: DailyUsage?
        if (_stmt.step()) {
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpSecondsTracked: Int
          _tmpSecondsTracked = _stmt.getLong(_columnIndexOfSecondsTracked).toInt()
          _result = DailyUsage(_tmpDate,_tmpSecondsTracked)
        } else {
          // A date with no stored row gives null rather than a zero-second usage object.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the selected flag of an existing app and leaves its name untouched.
   */
  public override suspend fun updateTargetAppSelection(packageName: String, isSelected: Boolean):
      Unit {
    // When no row has the given package name the update changes nothing and raises no error; it
    // never inserts a row.
    val _sql: String = "UPDATE target_apps SET isSelected = ? WHERE packageName = ?"
    // Runs as a write inside a transaction, so observers of getTargetAppsFlow see the change once
    // it commits.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      // The boolean is turned into 1 or 0 before binding, the same encoding the insert adapter
      // uses, so getSelectedTargetApps still finds selected rows.
      val _tmp: Int = if (isSelected) 1 else 0
      try {
        // Placeholder 1 is the SET value and placeholder 2 the WHERE value, following their order
        // in the SQL text.
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, packageName)
        // A single step runs the UPDATE to completion; its return value is ignored because an
        // update produces no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exposes the list of type converter classes this class needs.
   */
  public companion object {
    /**
     * Empty because every field maps directly to an integer, double or text column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
