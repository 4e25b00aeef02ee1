/*
 * Exposes the app's settings, the search-filtered list of target apps, weekly usage and an
 * internet-usage summary to the UI as StateFlows, all backed by AppRepository. The derived flows
 * use stateIn with WhileSubscribed(5000), so their upstream collection stops five seconds after
 * the last collector leaves and they hold a default until a value arrives. Mutating methods launch
 * coroutines in viewModelScope that write through the repository. Some of them then re-sync usage
 * or reload the internet summary.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.AppRepository
import com.example.data.AppSettings
import com.example.data.DailyUsage
import com.example.data.InternetStatsSummary
import com.example.data.TargetApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WellbeingViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getDatabase(application)
    private val repository: AppRepository = AppRepository(application, database.appDao())

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // One initial read, then live settings updates; missing settings fall back to defaults
    val settingsState: StateFlow<AppSettings> = flow {
        // The repository read runs first. Then flatMapLatest subscribes to settingsFlow, whose
        // values, with null replaced by a default AppSettings(), are what the state holds.
        emit(repository.getSettings())
    }.flatMapLatest {
        repository.settingsFlow.map { it ?: AppSettings() }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppSettings())

    // Target apps filtered by the search query
    val targetAppsState: StateFlow<List<TargetApp>> = combine(
        repository.targetAppsFlow,
        _searchQuery
    ) { apps, query ->
        if (query.isBlank()) apps else apps.filter {
            // The match is a case-insensitive substring test, so the query "cal" keeps both
            // "Calendar" and "CALC". A blank query keeps every app.
            it.appName.contains(query, ignoreCase = true)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Weekly Reports usage stats
    val weeklyUsageState: StateFlow<List<DailyUsage>> = repository.weeklyUsageFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        
    // Internet counter stats filter
    private val _internetRange = MutableStateFlow("TODAY")
    val internetRange: StateFlow<String> = _internetRange.asStateFlow()
    
    /**
     * Holds null until the first loadInternetStats coroutine has finished.
     */
    private val _internetStats = MutableStateFlow<InternetStatsSummary?>(null)
    val internetStatsState: StateFlow<InternetStatsSummary?> = _internetStats.asStateFlow()
    
    /**
     * The steps run one after another in a single coroutine: installed apps are synced, then
     * system usage, and only then is the internet summary loaded.
     */
    init {
        // Initial setup seed
        viewModelScope.launch {
            repository.syncInstalledApps()
            repository.syncRealUsageFromSystem()
            
            // Initial load internet summary
            loadInternetStats()
        }
    }
    
    /**
     * Each call launches its own coroutine, which reads the range that is current when it runs.
     */
    fun loadInternetStats() {
        viewModelScope.launch {
            _internetStats.value = repository.getInternetStatsSummary(_internetRange.value)
        }
    }
    
    /**
     * The range string goes to the repository unchanged. It defaults to "TODAY".
     */
    fun setInternetRange(range: String) {
        _internetRange.value = range
        loadInternetStats()
    }
    
    /**
     * The summary is reloaded only after saveSettings returns, so the reload happens after the new
     * reset timestamp is saved.
     */
    fun resetInternetStats() {
        viewModelScope.launch {
            repository.saveSettings(
                settingsState.value.copy(
                    internetResetTimestamp = System.currentTimeMillis()
                )
            )
            loadInternetStats()
        }
    }
    
    fun syncRealUsage() {
        viewModelScope.launch {
            repository.syncRealUsageFromSystem()
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Usage is re-synced after the selection is stored.
     */
    fun toggleTargetApp(packageName: String, isSelected: Boolean) {
        viewModelScope.launch {
            repository.updateTargetAppSelection(packageName, isSelected)
            repository.syncRealUsageFromSystem()
        }
    }

    fun updateSettings(settings: AppSettings) {
        viewModelScope.launch {
            repository.saveSettings(settings)
        }
    }
    
    /**
     * Copies the current settings state, so every other field is saved unchanged.
     */
    fun completeOnboarding() {
        viewModelScope.launch {
            repository.saveSettings(settingsState.value.copy(onboardingCompleted = true))
        }
    }
    
    fun resetOnboarding() {
        viewModelScope.launch {
            repository.saveSettings(settingsState.value.copy(onboardingCompleted = false))
        }
    }
}
