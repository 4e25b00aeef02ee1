/*
 * Reusable Compose pieces for an overlay, each stored as a value of a composable function type so
 * that callers can pass it straight into a slot parameter. The three text labels take a RowScope
 * receiver, which lets them fill a Row-based content slot such as a button's. The status chip
 * takes no receiver. The warning card needs an AnimatedVisibilityScope receiver, so it can only be
 * invoked inside AnimatedVisibility content. None of the pieces hold state, and each one draws
 * fixed text and colors.
 */
package com.example.service

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because this is an object, each lambda is built once when the class is first initialized and the
 * same instance is reused afterwards.
 */
internal object OverlayPieces {

    // Button label: temporary dismiss
    internal val temporaryDismissLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u0631\u062f \u06a9\u0631\u062f\u0646 \u0645\u0648\u0642\u062a",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Button label: urgent work
    internal val urgentWorkLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u06a9\u0627\u0631 \u0636\u0631\u0648\u0631\u06cc",
            color = Color(0xFF00E5FF),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Button label: entertainment
    internal val entertainmentLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u0633\u0631\u06af\u0631\u0645\u06cc",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Focus mode status chip
    internal val focusModeChip: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A Box with no content draws only its background, which here is a 6 dp circle. It
            // uses the same cyan as the urgent-work label text.
            Box(
                Modifier
                    .size(6.dp)
                    .background(Color(0xFF00E5FF), CircleShape)
            )
            // CenterVertically on the Row keeps the 6 dp dot centred against the 11 sp text line
            // beside it.
            Spacer(Modifier.width(6.dp))
            // The string is written as Unicode escapes, so any change to the text means editing
            // the escape sequences.
            Text(
                "\u062d\u0627\u0644\u062a \u0641\u0648\u06a9\u0648\u0633 (\u0642\u0627\u062a\u0644 \u062f\u0648\u067e\u0627\u0645\u06cc\u0646 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a)",
                color = Color(0xFFE2E8F0),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    // Warning card explaining the two-finger scroll rule
    internal val doubleDragWarningCard: @Composable AnimatedVisibilityScope.() -> Unit = {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .background(Color.Black.copy(alpha = 0.88f), RoundedCornerShape(18.dp))
                .border(1.5.dp, Color(0xFFFF3131), RoundedCornerShape(18.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // In the column's modifier chain, the 24 dp padding comes before the background, so it
            // acts as an outer margin. The 20 dp padding comes after the border, so it insets the
            // content inside the red frame. A null contentDescription makes accessibility services
            // skip this icon, and the texts below carry the message.
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color(0xFFFF3131)
            )
            // This spacer separates the 40 dp icon from the headline.
            Spacer(Modifier.height(10.dp))
            // The column centres only each Text's box. TextAlign.Center is still needed so that
            // wrapped lines are centred too.
            Text(
                "\u0642\u0627\u0646\u0648\u0646 \u062f\u0648 \u0627\u0646\u06af\u0634\u062a\u06cc \u0641\u0639\u0627\u0644 \u0627\u0633\u062a!",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The gap between headline and body (6 dp) is smaller than the gap between icon and
            // headline (10 dp).
            Spacer(Modifier.height(6.dp))
            // An 18 sp line height on 12 sp text gives 1.5 line spacing when this longer message
            // wraps across several lines.
            Text(
                "\u0628\u0631\u0627\u06cc \u0627\u0633\u06a9\u0631\u0648\u0644 \u0635\u0641\u062d\u0647 \u0628\u0627\u06cc\u062f \u0627\u0632 \u062f\u0648 \u0627\u0646\u06af\u0634\u062a \u0647\u0645\u0632\u0645\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f \u062a\u0627 \u0635\u0641\u062d\u0647 \u0645\u0648\u0642\u062a\u0627\u064b \u0628\u0627\u0632 \u0634\u0648\u062f.",
                color = Color.LightGray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )
        }
    }
}
