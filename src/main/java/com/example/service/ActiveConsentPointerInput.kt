/*
 * Opens one pointer-event scope and runs the endless hold-tracking loop inside it.
 */
package com.example.service

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectActiveConsentHold(isHolding: MutableState<Boolean>) {
    awaitPointerEventScope {
        awaitActiveConsentHold(isHolding)
    }
}
