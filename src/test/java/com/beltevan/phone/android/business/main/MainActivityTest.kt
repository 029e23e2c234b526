/*
 * Covers the main screen's tabs and what it shows at start. Every test goes through started, which
 * lets a route or the navigator start the main screen from a bare launcher and then builds the
 * screen from the captured intent, so it sees the same extras it would receive on a real launch.
 * Tabs are fragments tagged with their MainTabIndex name, and shown and fragment rely on that tag
 * to map fragments back to tabs. setAppVersion changes the version the app reads for itself: at
 * 1.1.0 there is no newer version and the service popup appears; at 1.0.0 an update offer naming
 * 1.1.0 appears instead.
 */
package com.beltevan.phone.android.business.main

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.beltevan.phone.android.business.main.dialog.ServicePopupDialog
import com.beltevan.phone.android.business.main.ui.MainTabIndex
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startOkDownload
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import lib.platform.network.cache.ServiceLocator

@RunWith(AppTestRunner::class)
class MainActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Before
    fun okDownload() = startOkDownload()

    private val launcher: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Opens what the app starts from launcher after [start], as the host does. */
    private fun started(start: (Activity) -> Unit): ActivityController<MainActivity> {
        start(launcher)
        val intent = shadowOf(launcher).nextStartedActivity
        // Fails at once if anything other than the main screen was started. setup then creates,
        // starts and resumes the screen.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun MainActivity.shown(): MainTabIndex {
        ShadowLooper.idleMainLooper()
        // Idles first so pending fragment transactions are applied. single() fails if no tagged
        // fragment is visible or if several are, and valueOf fails on a tag that is not a tab
        // name.
        val visible = supportFragmentManager.fragments.filter { it.isVisible && it.tag != null }
        return MainTabIndex.valueOf(visible.single().tag!!)
    }

    private fun MainActivity.fragment(index: MainTabIndex): Fragment? =
        supportFragmentManager.findFragmentByTag(index.name)

    private fun setAppVersion(version: String) {
        val app = RuntimeEnvironment.getApplication()
        // Edits the package info Robolectric keeps for the app, so later reads of the app's
        // version name return this value.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
    }

    @Test
    fun bottomBarShowsFiveTabsAndKeepsTheOthersWhenSwitching() {
        val activity = started { MainNavigator.navigate(it) }.get()
        val menu = activity.findViewById<BottomNavigationView>(R.id.navView).menu
        assertEquals(listOf("公告", "考试", "课程", "图书", "我的"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // With no index given, the course tab is selected.
        assertEquals(MainTabIndex.COURSE, activity.shown())

        // Listed in the enum's order, so the item at each position must show the tab with that
        // ordinal.
        val items = listOf(R.id.announcementFragment, R.id.examFragment, R.id.navigation_course, R.id.booksFragment, R.id.navigation_mine)
        for ((index, item) in items.withIndex()) {
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = item
            assertEquals(MainTabIndex.values()[index], activity.shown())
        }
        // After every tab has been visited, all five fragments still exist, so switching hides
        // tabs rather than removing them.
        assertTrue(MainTabIndex.values().all { activity.fragment(it) != null })
    }

    @Test
    fun selectIndexOfTheRouteAndOfANewIntentSelectsThatTab() {
        val controller = started { JumpManager.jump(it, "sampleapp://app.example/main/main?selectIndex=0") }
        assertEquals(MainTabIndex.ANNOUNCEMENT, controller.get().shown())
        // A new intent to the running screen switches tabs by ordinal, here to BOOKS.
        controller.newIntent(Intent().putExtra("selectIndex", MainTabIndex.BOOKS.ordinal))
        assertEquals(MainTabIndex.BOOKS, controller.get().shown())
    }

    @Test
    fun courseTabLinkAndOutOfRangeIndexOpenTheCourseTab() {
        val fromLink = started { JumpManager.jump(it, "sampleapp://app.example/course/tabCourse") }.get()
        assertEquals(MainTabIndex.COURSE, fromLink.shown())
        // Index 7 is past the last tab and falls back to the course tab, the same tab the course
        // link opens.
        val outOfRange = started { JumpManager.jump(it, "sampleapp://app.example/main/main?selectIndex=7") }.get()
        assertEquals(MainTabIndex.COURSE, outOfRange.shown())
    }

    @Test
    fun withoutANewVersionTheServicePopupShowsAndFollowsItsLink() {
        setAppVersion("1.1.0")
        val activity = started { MainNavigator.navigate(it) }.get()
        waitUntil { activity.supportFragmentManager.fragments.any { it is ServicePopupDialog } }
        val popup = activity.supportFragmentManager.fragments.filterIsInstance<ServicePopupDialog>().single()
        // Waits for the cover image to be set before tapping it. The tap must start another main
        // screen, which is where the popup's link leads.
        waitUntil { popup.requireView().findViewById<ImageView>(R.id.ivCover).drawable != null }
        popup.requireView().findViewById<ImageView>(R.id.ivCover).performClick()
        val followed = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, followed.component!!.className)
        popup.requireView().findViewById<ImageView>(R.id.ivClose).performClick()
        ShadowLooper.idleMainLooper()
        // Closing must remove the popup fragment.
        assertFalse(activity.supportFragmentManager.fragments.any { it is ServicePopupDialog })
    }

    @Test
    fun aPopupThatArrivesWhileTheAppIsInTheBackgroundShowsOnReturn() {
        setAppVersion("1.1.0")
        val reply = CountDownLatch(1)
        ServiceLocator.addInterceptor { chain ->
            if (chain.request().url().encodedPath().endsWith("/popup")) reply.await()
            chain.proceed(chain.request())
        }
        val controller = started { MainNavigator.navigate(it) }.pause().stop()
        reply.countDown()
        // Gives the released reply about a second to be handled while the screen stays stopped; no
        // popup may be shown during that time.
        repeat(50) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is ServicePopupDialog })
        // Bringing the screen back to the foreground must show the popup that arrived while it was
        // stopped.
        controller.restart().resume()
        waitUntil { controller.get().supportFragmentManager.fragments.any { it is ServicePopupDialog } }
    }

    @Test
    fun aNewVersionShowsTheUpdateOfferInsteadOfThePopup() {
        setAppVersion("1.0.0")
        val activity = started { MainNavigator.navigate(it) }.get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offer.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.contains("1.1.0"))
        // Gives any popup request time to finish, then checks that no popup is shown alongside the
        // offer.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.fragments.none { it is ServicePopupDialog })
    }
}
