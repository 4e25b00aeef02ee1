/*
 * Each function reads or writes the `value` of a Compose `MutableState` holder it is given, so
 * helpers that hold only the holder can work with it. A write makes every composable reading that
 * holder recompose.
 */
package com.example.service

import androidx.compose.runtime.MutableState

// One-line reads and writes of the overlays' MutableState holders, used by the hold, ticker and saver helpers.
internal fun activeConsentIsHolding(isHolding: MutableState<Boolean>): Boolean = isHolding.value

internal fun setActiveConsentIsHolding(isHolding: MutableState<Boolean>, value: Boolean) { isHolding.value = value }

internal fun activeConsentHoldProgress(holdProgress: MutableState<Float>): Float = holdProgress.value

internal fun setActiveConsentHoldProgress(holdProgress: MutableState<Float>, value: Float) { holdProgress.value = value }

/**
 * Overwrites the shown seconds rather than adding to them, so the caller passes the full running
 * total.
 */
internal fun syncElapsedSeconds(elapsedSecondsState: MutableState<Int>, seconds: Int) { elapsedSecondsState.value = seconds }

internal fun widgetXValue(widgetXState: MutableState<Int>): Int = widgetXState.value

internal fun widgetYValue(widgetYState: MutableState<Int>): Int = widgetYState.value
