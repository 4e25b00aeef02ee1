/*
 * Holds every user-adjustable setting as one immutable value, with a default for each field, so
 * calling the constructor with no arguments gives a complete starting configuration.
 */
package com.example.data

/**
 * Every property is a val, so a change means building a new instance, for example with the
 * generated copy(), which keeps all other fields. Equality compares every field, so two instances
 * differ whenever any one setting does. Choices such as colors, shapes and styles are stored as
 * plain strings, so nothing here rejects a name outside the expected set. The default quiet-hours
 * start of 22:00 falls after its 07:00 end.
 */
data class AppSettings(
    val id: Int = 1,
    
    // Widget geometry
    val widgetX: Int = 100,
    val widgetY: Int = 300,
    val widgetSizePercent: Int = 50,
    val opacity: Float = 0.8f,
    val showTimerText: Boolean = true,
    
    // Feedback
    val playSound: Boolean = true,
    val vibrate: Boolean = true,
    val eyeCareEnabled: Boolean = true,
    
    // General system controls
    val onboardingCompleted: Boolean = false,
    val systemActive: Boolean = true,
    val testModeActive: Boolean = false,
    
    // User customized sound/theme/config
    val soundUriString: String = "",
    val neonColor: String = "CYAN",
    val dailyGoalMinutes: Int = 45,
    val vibratePattern: String = "NORMAL",
    val timerIntervalMs: Int = 1000,
    val autoStartOnBoot: Boolean = true,
    
    // DND schedules
    val dndActive: Boolean = false,
    val dndStartHour: Int = 22,
    val dndStartMinute: Int = 0,
    val dndEndHour: Int = 7,
    val dndEndMinute: Int = 0,
    
    // Visual enhancements
    val showGlowEffect: Boolean = true,
    val insideColor: String = "BLACK_45",
    val widgetEffect: String = "NONE",
    val widgetShape: String = "CIRCLE",
    val dynamicTextColor: Boolean = false,
    val nudgeTone: String = "FRIENDLY",
    
    // Mega Block Features
    val intentGatekeeperEnabled: Boolean = false,
    val activeConsentEnabled: Boolean = false,
    val dopamineKillerEnabled: Boolean = false,
    val disruptiveSoundEnabled: Boolean = false,
    val penaltyAccumulationEnabled: Boolean = false,
    val doubleDragEnabled: Boolean = false,
    val scrollSpeedBrakeEnabled: Boolean = false,
    val hapticFrictionEnabled: Boolean = false,
    
    // Other advanced features parameters
    val internetCostPerGbThousandToman: Double = 10.0,
    val internetResetTimestamp: Long = 0L,
    
    val disruptiveSoundStyle: String = "CDMA_PIP",
    val dopamineEffectStyle: String = "PARTICLES",
    val dopamineIntensity: Float = 0.35f,
    val speedBrakeIntensity: String = "MEDIUM"
)
