/*
 * Plain value pairing an app's package and name with a byte count.
 */
package com.example.data

data class AppInternetUsage(
    val packageName: String,
    val appName: String,
    val bytes: Long
)
