/*
 * Shared Robolectric fixtures for the tests. Some helpers reset and seed the Room database and
 * fake installed apps, permissions, usage events and network traffic. Others drive the Compose UI
 * through its merged semantics tree, finding nodes by text and invoking their actions. The two
 * shadows work as a pair: `TestNetworkStats` answers `NetworkStatsManager` queries from the shared
 * traffic list, and per-uid queries return a `NetworkStats` whose `TestNetworkStatsList` shadow
 * hands out a single bucket. `advance` and `waitUntil` step the paused main looper while also
 * sleeping real time, so Room's background threads can finish.
 */
package com.example

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.os.Process
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.INetworkStatsService
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.data.AppDatabase
import com.example.data.AppRepository
import com.example.data.AppSettings
import com.example.data.TargetApp
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

const val TARGET = "com.target.app"
const val OTHER = "com.other.app"

val context: Context get() = RuntimeEnvironment.getApplication()

/**
 * Builds a new repository on each call, but all of them share the database singleton until
 * `resetDatabase`.
 */
fun repository() = AppRepository(context, AppDatabase.getDatabase(context).appDao())

/**
 * Robolectric gives each test a new app and files, so the process-wide database handle starts anew too;
 * the traffic counters get a system service for TestNetworkStats to answer in.
 */
fun resetDatabase() {
    // Registers a null-proxy binder for the network stats service, so the system service can be
    // created; its queries are answered by `TestNetworkStats`.
    ShadowServiceManager.addBinderService(
        Context.NETWORK_STATS_SERVICE, INetworkStatsService::class.java, ReflectionHelpers.createNullProxy(INetworkStatsService::class.java)
    )
    // `INSTANCE` is private, so it is reached by reflection. It is closed and cleared so the next
    // `getDatabase` opens a new database on this test's files.
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
    // The list lives in a companion object and outlives a test, so it has to be emptied here.
    TestNetworkStats.traffic.clear()
}

/**
 * Each package passed in is stored as a ticked target app, with the package name also used as its
 * label.
 */
fun seed(settings: AppSettings, vararg selected: String) = runBlocking {
    val repo = repository()
    repo.saveSettings(settings)
    AppDatabase.getDatabase(context).appDao().insertTargetApps(selected.map { TargetApp(it, it, true) })
}

fun bringToFront(pkg: String) {
    val usage = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
    // The 2 ms sleep gives successive events distinct, rising timestamps. Stamping 1 ms in the
    // past keeps the event inside a query that ends now.
    Thread.sleep(2)
    shadowOf(usage).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED)
}

/** Runs the main looper's clock forward; Room's own threads get real time to answer in between. */
fun advance(millis: Long) {
    var left = millis
    do {
        // Steps are at most 100 ms, so 250 runs as 100, 100 and 50, each followed by 5 ms of real
        // sleep.
        val step = minOf(left, 100L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        Thread.sleep(5)
        left -= step
    } while (left > 0)
}

fun advanceUntil(condition: () -> Boolean) {
    // Up to 50 tries of 100 ms, about 5 s of looper time, then one last check that throws if still
    // false.
    repeat(50) { if (condition()) return else advance(100) }
    check(condition()) { "condition not met" }
}

fun install(pkg: String, uid: Int) = shadowOf(context.packageManager).installPackage(PackageInfo().apply {
    packageName = pkg
    applicationInfo = ApplicationInfo().apply { packageName = pkg; this.uid = uid }
})

fun touch(view: View, action: Int, vararg xy: Float) {
    // `xy` holds x,y pairs, so 4 values give two pointers with ids 0 and 1; an odd last value is
    // ignored.
    val count = xy.size / 2
    val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(count) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    // 16 ms of looper time lets Compose process the event before the caller continues.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
}

fun waitUntil(condition: () -> Boolean) {
    // The deadline is 10 s of real time. Each round idles the looper 10 ms and sleeps 10 ms.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

private fun nodes(view: View): List<SemanticsNode> {
    // Accepts either the Compose root view itself or a parent whose first child is that root.
    val root = if (view is ViewRootForTest) view else (view as ViewGroup).getChildAt(0) as ViewRootForTest
    // Merged nodes carry their children's text, so a button is found by its label on the node that
    // has the click action.
    return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
}

private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty()

fun texts(view: View): List<String> = nodes(view).flatMap { it.texts() }

/** Puts a finger down on the middle of the text, for controls that listen to touches rather than clicks. */
fun press(view: View, text: String) {
    // Throws `NoSuchElementException` if no node shows the text.
    val center = nodes(view).first { text in it.texts() }.boundsInRoot.center
    touch(view, MotionEvent.ACTION_DOWN, center.x, center.y)
}

/**
 * Requiring `OnClick` skips plain labels that share the control's text.
 */
private fun control(view: View, text: String) = nodes(view).first { text in it.texts() && SemanticsActions.OnClick in it.config }

fun enabled(view: View, text: String) = SemanticsProperties.Disabled !in control(view, text).config

fun click(view: View, text: String) {
    check(enabled(view, text)) { "$text is disabled" }
    // Invokes the click action directly, with no touch events, after refusing a disabled control.
    control(view, text).config[SemanticsActions.OnClick].action!!.invoke()
}

/** Stands for the device's traffic counters: Wi-Fi bytes stamped with a time, counted when the asked range holds them. */
@Implements(NetworkStatsManager::class)
class TestNetworkStats {
    companion object {
        val traffic = mutableListOf<Triple<Int?, Long, Long>>()

        /**
         * Only Wi-Fi counts. The start is inclusive and the end exclusive, and a null uid sums
         * every owner.
         */
        fun bytes(uid: Int?, networkType: Int, start: Long, end: Long) = if (networkType != ConnectivityManager.TYPE_WIFI) 0L else
            traffic.filter { (owner, time, _) -> (uid == null || owner == uid) && time >= start && time < end }.sumOf { it.third }
    }

    @Implementation
    fun querySummaryForDevice(networkType: Int, subscriberId: String?, startTime: Long, endTime: Long): NetworkStats.Bucket =
        NetworkStats.Bucket().also { ReflectionHelpers.setField(it, "mRxBytes", bytes(null, networkType, startTime, endTime)) }

    @Implementation
    fun queryDetailsForUid(networkType: Int, subscriberId: String?, startTime: Long, endTime: Long, uid: Int): NetworkStats {
        val stats = Shadow.newInstanceOf(NetworkStats::class.java)
        // Each per-uid query yields exactly one bucket holding that uid's sum.
        Shadow.extract<TestNetworkStatsList>(stats).left = mutableListOf(bytes(uid, networkType, startTime, endTime))
        return stats
    }
}

@Implements(NetworkStats::class)
class TestNetworkStatsList {
    var left = mutableListOf<Long>()

    @Implementation
    fun hasNextBucket() = left.isNotEmpty()

    @Implementation
    fun getNextBucket(bucket: NetworkStats.Bucket): Boolean {
        // Removing the head means `hasNextBucket` turns false after the one bucket has been read.
        ReflectionHelpers.setField(bucket, "mRxBytes", left.removeAt(0))
        return true
    }

    @Implementation
    fun close() {}
}

/** Traffic of an app's uid, which the device's totals count too. */
fun addTraffic(uid: Int, bytes: Long, at: Long = System.currentTimeMillis() - 1000) {
    // Stamped 1 s in the past by default, so a range ending now includes it.
    TestNetworkStats.traffic += Triple(uid, at, bytes)
}

fun launcherApp(pkg: String, label: String) {
    val info = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
        nonLocalizedLabel = label
    }
    // Every call adds another entry for the same main/launcher intent, so several apps can be
    // registered.
    shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
}

/** A fresh install has none of the three; the user grants them in the system's screens. */
fun setPermissions(granted: Boolean) {
    // Denying sets `MODE_DEFAULT` rather than an explicit refusal.
    val mode = if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_DEFAULT
    shadowOf(context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)
    ShadowSettings.setCanDrawOverlays(granted)
    val app = shadowOf(RuntimeEnvironment.getApplication())
    if (granted) app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS) else app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
}

/**
 * The first child of the content frame is the Compose root that `nodes` walks.
 */
fun screen(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

fun type(view: View, text: String) {
    // Types into the first node that accepts text, so screens with several fields get only the
    // first.
    nodes(view).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
}
