/*
 * Data class holding two String fields and an isSelected Boolean flag.
 */
package com.example.data

data class TargetApp(
    val packageName: String,
    val appName: String,
    val isSelected: Boolean
)
