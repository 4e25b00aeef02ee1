/*
 * Applies each settings emission to the service by storing it, then refreshing the widget, red
 * overlay, speed brake, disruptive sound and notification status to match.
 */
package com.example.service

import com.example.data.AppSettings
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsCollector(
    private val service: FloatingWellbeingService
) : FlowCollector<AppSettings?> {
    override suspend fun emit(settings: AppSettings?) {
        // Null emissions are skipped, so the settings already in place stay in force.
        settings?.let { value ->
            service.appSettings = value
            service.updateWidgetProperties()
            service.checkRedOverlay()
            service.updateRedOverlayFlags()
            if (service.isScrollSpeedBrakeActive()) service.startSpeedBrakeLoop() else service.stopSpeedBrakeLoop()
            if (service.isDisruptiveSoundActive()) service.startDisruptiveSound() else service.stopDisruptiveSound()
            service.updateNotificationStatus()
        }
    }
}
