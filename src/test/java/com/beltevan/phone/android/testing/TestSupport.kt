/*
 * Process-level helpers shared by the tests. They start the stub server once per JVM and wait for
 * it, poll the main looper until work on other threads is done, answer the app's image picker with
 * a freshly written PNG, and create the download library's content provider that Android would
 * create at app start. The once-only check uses a system property because properties are shared by
 * every sandbox in the JVM, while each sandbox loads the test classes again.
 */
package com.beltevan.phone.android.testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import androidx.core.content.FileProvider
import com.yuyh.library.imgsel.ui.ISListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.Socket

/**
 * Starts the stub server (stubs/server) in its own JVM, outside Robolectric's sandboxes, once per
 * test JVM, and waits until it listens on port 443 of the address stub.bind (127.0.0.1).
 */
fun startServer() {
    // Later calls, from any test class, return at once without starting a second server.
    if (System.getProperty("stub.started") != null) return
    System.setProperty("stub.started", "true")
    val java = File(System.getProperty("java.home"), "bin/java").path
    // The server runs in a separate JVM with the same class path and the stub properties passed
    // on, so it outlives sandboxes and test classes.
    val server = ProcessBuilder(
        java, "-cp", System.getProperty("java.class.path"),
        "-Dstub.keystore=" + System.getProperty("stub.keystore"),
        "-Dstub.data=" + System.getProperty("stub.data"),
        "-Dstub.bind=" + System.getProperty("stub.bind"),
        "com.beltevan.stub.StubServer"
    ).inheritIO().start()
    // The hook stops the server when the test JVM exits.
    Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
    // Tries a connection every 100 ms, and after 20 seconds throws the last connect error.
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        try {
            Socket(System.getProperty("stub.bind"), 443).close()
            return
        } catch (e: Exception) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(100)
        }
    }
}

/**
 * Runs the main looper until condition holds, for work that finishes on other threads.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // A condition that already holds returns without running the looper. Otherwise each pass runs
    // posted work, then sleeps 20 ms to give other threads time.
    while (!condition()) {
        // fail throws, which ends the loop.
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/**
 * Picks a new PNG in the image picker this screen opened, as a person does in the system picker,
 * which answers with a content Uri; hands the picker's result back and returns the PNG's bytes.
 */
fun Activity.pickImage(): ByteArray {
    val request = shadowOf(this).nextStartedActivityForResult
    // The screen must have opened the image picker for a result, and the picker in turn must have
    // asked the system for content.
    assertEquals(ISListActivity::class.java.name, request.intent.component!!.className)
    val picker = Robolectric.buildActivity(ISListActivity::class.java, request.intent).setup().get()
    val system = shadowOf(picker).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, system.intent.action)
    // The Uri handed back must come from the provider declared under this authority, and creating
    // that provider lets getUriForFile resolve it.
    val authority = "$packageName.updateFileProvider"
    Robolectric.buildContentProvider(FileProvider::class.java).create()
    // The 4 by 4 PNG goes in the app's external downloads folder, which the provider must be able
    // to serve.
    val image = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "picked.png")
    image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The system's answer goes to the picker first, and the picker's own result is then passed
    // back to this screen, in the order the two screens would receive them.
    shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(this, authority, image)))
    shadowOf(this).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    // Returns the bytes of the file the Uri points to.
    return image.readBytes()
}

/**
 * Creates OkDownload's content provider, which Android creates at the app's start from the library's
 * manifest (Robolectric creates providers only when they are first asked for).
 */
fun startOkDownload() {
    // Creates and registers the provider at once under its manifest authority, as app start would.
    org.robolectric.Robolectric.setupContentProvider(
        com.liulishuo.okdownload.OkDownloadProvider::class.java, "com.daodan.daodanapp.com.liulishuo.okdownload"
    )
}
