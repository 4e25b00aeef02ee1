/*
 * On each emission, replaces the service's target set with the package names of the selected apps,
 * and duplicate names merge into one entry.
 */
package com.example.service

import com.example.data.TargetApp
import kotlinx.coroutines.flow.FlowCollector

internal class TargetPackagesCollector(
    private val service: FloatingWellbeingService
) : FlowCollector<List<TargetApp>> {
    override suspend fun emit(apps: List<TargetApp>) {
        service.targetPackages = apps
            .filter { it.isSelected }
            .map { it.packageName }
            .toSet()
    }
}
