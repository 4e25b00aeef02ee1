/*
 * Builds a short Persian nudge about the data the current foreground app has used, and what it
 * cost, since the later of local midnight today or a stored reset time. The message goes into a
 * Compose MutableState in one of several tones. The function writes a message only when network
 * stats are available, the per-GB rate is positive and the measured byte count is above zero.
 * Otherwise, or if anything throws, the previous message stays as it was.
 */
package com.example.service

import android.app.usage.NetworkStatsManager
import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Calendar
import kotlin.math.max

internal suspend fun refreshFarsiInternetNudge(
    service: FloatingWellbeingService,
    tone: String,
    internetMessage: MutableState<String>
) {
    try {
        val netstatsManager = service.getSystemService(Context.NETWORK_STATS_SERVICE) as? NetworkStatsManager
        // A rate of zero or below skips all work, so a message from an earlier call is left
        // showing.
        if (netstatsManager != null && service.appSettings.internetCostPerGbThousandToman > 0.0) {
            // Get active app package usage bytes
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val resetMidnight = cal.timeInMillis
            // Takes the later of the two. A reset done at 14:00 today counts only from 14:00,
            // while a reset from yesterday is ignored in favor of midnight.
            val resetBoundary = max(resetMidnight, service.appSettings.internetResetTimestamp)
            
            var activePackageBytes = 0L
            val currentPkg = service.currentForegroundPackage
            // An empty package name means no foreground app is known, so the count stays 0 and no
            // message is written.
            if (currentPkg.isNotEmpty()) {
                // If the package lookup or the byte query throws, the count stays 0 and this
                // update is skipped.
                try {
                    val uid = service.packageManager.getApplicationInfo(currentPkg, 0).uid
                    activePackageBytes = service.getUidBytesForService(netstatsManager, uid, resetBoundary, System.currentTimeMillis())
                } catch (e: Exception) {
                }
            }
            
            if (activePackageBytes > 0L) {
                // The divisor is 1024³. For example, 536870912 bytes gives 0.5 GB, and at a rate
                // of 40 that costs 20 thousand toman.
                val gb = activePackageBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
                val costThousandToman = gb * service.appSettings.internetCostPerGbThousandToman
                val costToman = costThousandToman * 1000.0
                
                // A cost of one thousand toman or more is shown in thousands with one decimal.
                // Smaller costs are shown in whole toman: 0.75 thousand becomes 750.
                val costText = if (costThousandToman >= 1.0) {
                    String.format("%.1f هزار تومان", costThousandToman)
                } else {
                    String.format("%.0f تومان", costToman)
                }
                
                val byteText = service.formatBytesForService(activePackageBytes)
                
                // Any tone other than the three named ones falls through to the friendly default
                // text.
                internetMessage.value = when (tone) {
                    "ANGRY" -> "تا الان $byteText مصرف کردی؛ یعنی $costText پول زبون‌بسته رو ریختی دور و صرف هیچ و پوچ کردی! 🤬"
                    "FORMAL" -> "یادآوری: تا این لحظه، معادل $byteText داده و هزینه تقریبی $costText صرف امور غیرضروری (هیچ) شده است. ⏱️"
                    "CARTOON" -> "هیولای اینترنت $byteText معادل $costText از سکه‌هات رو بابت هیچ بالا کشید! 🦖"
                    else -> "می‌دونستی امروز تا الان $byteText داده مصرف کردی که یعنی $costText هزینه بیهوده صرف هیچ شده؟ 😊"
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
