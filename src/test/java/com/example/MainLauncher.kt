/*
 * Uses the shared test helpers to clear the database, deny all three permissions and register two
 * launcher apps before starting the activity. It then grants the permissions and resumes so
 * onboarding checks them again, finishes onboarding, and visits each tab, printing the screen's
 * texts after each step.
 */
package com.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The README's start command: runs MainActivity on Robolectric's stand-in phone as a fresh install, goes
 * through onboarding, and prints what each screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestNetworkStats::class, TestNetworkStatsList::class])
class MainLauncher {
    @Test
    fun start() {
        resetDatabase()
        setPermissions(false)
        launcherApp("com.video.app", "Video")
        launcherApp("com.chat.app", "Chat")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = screen(controller.get())
        // 500 ms of advance lets the latest state compose before the texts are printed.
        fun show(title: String) {
            advance(500)
            println("== $title")
            texts(screen).forEach { println("  $it") }
        }
        show("Onboarding")
        setPermissions(true)
        controller.pause().resume()
        show("Onboarding, permissions granted")
        click(screen, "شروع")
        waitUntil { "تنظیمات" in texts(screen) }
        // `peek` reads the started service without consuming it.
        println("Service started: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()?.component?.className)
        for (tab in listOf("برنامه‌ها", "گزارش هفتگی", "اینترنت", "تنظیمات")) {
            click(screen, tab)
            show(tab)
        }
        controller.pause().stop().destroy()
    }
}
