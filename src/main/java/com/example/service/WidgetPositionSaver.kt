/*
 * Saves the widget's x and y by loading the stored settings and saving a copy with only those two
 * fields changed.
 */
package com.example.service

import androidx.compose.runtime.MutableState

internal suspend fun saveWidgetPosition(
    service: FloatingWellbeingService,
    widgetXState: MutableState<Int>,
    widgetYState: MutableState<Int>
) {
    val current = service.repository.getSettings()
    service.repository.saveSettings(
        current.copy(
            widgetX = widgetXValue(widgetXState),
            widgetY = widgetYValue(widgetYState)
        )
    )
}
