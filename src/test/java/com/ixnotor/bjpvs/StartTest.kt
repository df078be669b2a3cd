/*
 * Runs the launch path from MainActivity, the launcher's screen, to the screen it opens after the
 * splash. The API address and token are blanked first, so they must come from the database read.
 * The tests cover a first launch, a second launch whose database file is absent, and a failed
 * read. helperCalls checks small helpers for suppressed exceptions, closing with suppression, and
 * class-object conversions.
 */
package com.ixnotor.bjpvs

import android.content.Intent
import android.os.Looper
import app.errors.ThrowableSuppressor
import app.io.closeAndSuppress
import app.reflect.javaObjectType
import app.reflect.kotlin
import app.status.AppConfig
import com.ixnotor.bjpvs.activity.GettingStartedActivity
import com.ixnotor.bjpvs.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.IOException
import java.time.Duration

class StartTest : AppTest() {

    /** Launches the app as the launcher does and returns the screen showing after the splash. */
    private fun launch(): String? {
        // With the token blanked, the wait below ends only once the launch has set it again.
        AppConfig.currentCategory = ""
        AppConfig.secureToken = ""
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        waitFor("the database read") { AppConfig.secureToken.isNotEmpty() }
        // Answered as a user who allows every permission asked for.
        shadowOf(splash).lastRequestedPermission?.let {
            shadowOf(app).grantPermissions(*it.requestedPermissions)
            splash.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
        }
        // Advances the main looper's clock by three seconds, so a delayed move off the splash can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun launcherOpensGettingStarted() {
        // Permissions start denied, so the splash has to ask for them.
        shadowOf(app).denyPermissions(*permissions)
        val screen = launch()
        println("Showing: $screen")
        assertEquals(GettingStartedActivity::class.java.name, screen)
        // After the launch, the address and token equal the values AppTest set, so the database
        // read restored both.
        assertEquals("http://127.0.0.1:" + System.getProperty("api.port", "8089") + "/", AppConfig.currentCategory)
        assertEquals("local-token-2026", AppConfig.secureToken)
    }

    @Test
    fun secondStartSameDayTakesTheCachedToken() {
        launch()
        // Pointing the database at a missing file makes the second launch's read fail. The token
        // still matches afterwards, so it came from what the first launch kept.
        System.setProperty("firebase.database.file", "stubs/data/absent.json")
        assertEquals(GettingStartedActivity::class.java.name, launch())
        assertEquals("local-token-2026", AppConfig.secureToken)
    }

    @Test
    fun failedDatabaseReadStillLeavesTheSplash() {
        System.setProperty("firebase.database.file", "stubs/data/absent.json")
        assertEquals(GettingStartedActivity::class.java.name, launch())
    }

    @Test
    fun helperCalls() {
        val cause = IllegalStateException("cause")
        val extra = IOException("extra")
        ThrowableSuppressor().addSuppressed(cause, extra)
        // addSuppressed attaches extra to cause as its only suppressed exception.
        assertSame(extra, cause.suppressed.single())

        val failing = Closeable { throw IOException("close") }
        val pending = RuntimeException("pending")
        // A close failure with a pending exception is attached to it as suppressed instead of
        // being thrown. With nothing pending, the IOException propagates to the caller.
        failing.closeAndSuppress(pending)
        assertEquals("close", pending.suppressed.single().message)
        try {
            failing.closeAndSuppress(null)
            fail("a failure while closing with nothing pending propagates")
        } catch (expected: IOException) {
        }
        // A null Closeable with nothing pending returns without throwing. The let only turns the
        // result into null for assertNull.
        assertNull((null as Closeable?).closeAndSuppress(null).let { null })

        // javaObjectType gives the boxed class for a primitive and the same class for a reference
        // type. kotlin goes back from a Java class to its KClass.
        assertEquals(Int::class.javaObjectType, Integer::class.java)
        assertEquals(String::class.java, String::class.javaObjectType)
        assertEquals(String::class, String::class.java.kotlin)
    }
}
