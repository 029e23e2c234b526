/*
 * Plays the app as the host would, for a person watching its output rather than to assert
 * anything. After launching the splash screen it runs twenty rounds. In each round it lets the
 * main looper and background threads run, then either opens the next activity that was started or,
 * when nothing was started, taps the next label from the tap list. After each step, show prints
 * every shown text of every window and saves each window as a numbered PNG. Windows are read from
 * the framework's window list, so dialogs are included.
 */
package com.beltevan.phone.android.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beltevan.phone.android.business.splash.SplashActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startOkDownload
import com.beltevan.phone.android.testing.startServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README): runs the app from its launcher with the stub server, doing the
 * host's part (it launches each activity the app starts), taps the buttons named in the property
 * start.taps as a person would, and after each step prints the texts on screen and saves a PNG of
 * each window under target/screens.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Counts saved screens across all steps, so the files read in order: 01.png, 02.png and so on.
     */
    private var shot = 0

    @Test
    fun start() {
        startServer()
        // The download library's provider has to exist before any screen uses it.
        startOkDownload()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("launch")
        // The property is a comma list with blanks dropped, so "A,,B" gives the taps A and B, and
        // an unset property gives none.
        val taps = System.getProperty("start.taps", "").split(',').filter { it.isNotBlank() }.toMutableList()
        // A round either opens one activity or makes one tap, never both. Once the taps run out,
        // the remaining rounds only open activities that get started.
        repeat(20) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            // The sleep lets worker threads finish, and the second idle runs what they posted
            // back.
            Thread.sleep(200)
            ShadowLooper.idleMainLooper()
            // Starts made with the application context are queued on the application and the rest
            // on the current activity, so both are checked.
            val started: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: shadowOf(activity).nextStartedActivity
            if (started != null) {
                val type = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
                // The opened activity becomes the current one, so the next round checks its
                // starts.
                activity = Robolectric.buildActivity(type, started).setup().get()
                show("open " + type.simpleName)
            } else if (taps.isNotEmpty()) {
                val label = taps.removeAt(0)
                // Matches the whole text of a shown TextView in any window and takes the first
                // match. A label that matches nothing is reported, and the step is still shown.
                windows().flatMap { views(it) }.firstOrNull { it is TextView && it.isShown && it.text.toString() == label }
                    ?.performClick() ?: println("no button \"$label\" on screen")
                show("tap $label")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        // Reads the framework's private list of root views, one per window. The list is copied so
        // later window changes do not alter what callers iterate.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).toList()
    }

    /**
     * Returns the view and all its descendants, depth first, with each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun show(step: String) {
        ShadowLooper.idleMainLooper()
        println("== $step")
        val dir = File("target/screens").apply { mkdirs() }
        // Windows that are not shown or have zero size are skipped, since a bitmap cannot have a
        // zero side.
        windows().filter { it.isShown && it.width > 0 && it.height > 0 }.forEach { root ->
            views(root).filter { it is TextView && it.isShown && it.text.isNotEmpty() }
                .forEach { println("  " + (it as TextView).text) }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The counter is increased before formatting, so the first file is 01.png.
            val file = File(dir, "%02d.png".format(++shot))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  [screen saved to $file]")
        }
    }
}
