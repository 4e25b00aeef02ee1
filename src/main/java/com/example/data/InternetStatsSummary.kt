/*
 * Data class grouping four Long byte totals with a list of AppInternetUsage entries.
 */
package com.example.data

data class InternetStatsSummary(
    val todayBytes: Long,
    val thisWeekBytes: Long,
    val thisMonthBytes: Long,
    val allTimeBytes: Long,
    val appUsages: List<AppInternetUsage>
)
