/*
 * Exercises the announcement tab's article list against the test server: paging, pull-to-refresh,
 * the subject and province sheet, the sort, target-count and date-range filters, and opening an
 * article. Every test must call openTab first, because it reaches the tab through the main route
 * and stores the fragment that the list, rows, tap and dialog helpers all read. Those helpers are
 * getters that look the views up on each call, so assertions always see the adapter's current
 * data. Filter pickers are dialogs in the fragment's child manager, and tests wait on row counts
 * or ids because loading is asynchronous.
 */
package com.beltevan.phone.android.article

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.announcement.AnnouncementFragment
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.open
import com.beltevan.phone.android.testing.pull
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.ycuwq.datepicker.date.DatePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class AnnouncementFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Set only by openTab; reading any helper below before that call throws.
     */
    private lateinit var fragment: AnnouncementFragment

    private fun openTab(): MainActivity {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        JumpManager.jump(launcher, "sampleapp://app.example/main/main?selectIndex=0")
        val main = launcher.open(MainActivity::class.java)
        fragment = main.supportFragmentManager.fragments.filterIsInstance<AnnouncementFragment>().single()
        return main
    }

    private val list get() = fragment.requireView().findViewById<RecyclerView>(R.id.rvList)
    private val rows get() = (list.adapter as InformationAdapter).data

    private fun tap(id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Takes the most recently added dialog, so it always refers to the sheet opened by the
     * preceding tap.
     */
    private fun dialog(): DialogFragment = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()

    /**
     * Compares ids in order, so a filter that returns the right rows in the wrong order keeps
     * waiting.
     */
    private fun loaded(ids: List<Int>) = waitUntil { rows.map { it.id } == ids }

    @Test
    fun listPagesFiltersBySubjectAndProvinceAndOpensAnArticle() {
        val main = openTab()
        // A first page holds 20 rows. Loading more adds 5 for a total of 25, and the pull refresh
        // drops back to the first 20.
        waitUntil { rows.size == 20 }
        assertEquals("全部", fragment.requireView().findViewById<TextView>(R.id.tvSubject).text.toString())
        (list.adapter as InformationAdapter).loadMoreModule.loadMoreToLoading()
        waitUntil { rows.size == 25 }
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        waitUntil { rows.size == 20 }

        tap(R.id.llSubjectProvince)
        val sheet = dialog().requireView()
        // Row 2 of the subject list and row 1 of the area list are chosen before confirming. The
        // list must then hold exactly articles 16 and 11, and both header labels take the chosen
        // names.
        sheet.findViewById<RecyclerView>(R.id.rvSubjectList).tapRow(2)
        sheet.findViewById<RecyclerView>(R.id.rvAreaList).tapRow(1)
        sheet.findViewById<View>(R.id.TVConfirm).performClick()
        loaded(listOf(16, 11))
        assertEquals("事业单位", fragment.requireView().findViewById<TextView>(R.id.tvSubject).text.toString())
        assertEquals("北京", fragment.requireView().findViewById<TextView>(R.id.tvProvince).text.toString())

        tap(R.id.llSubjectProvince)
        // Reset followed by confirm must clear both filters and bring the full first page back.
        dialog().requireView().findViewById<View>(R.id.ResetButtonID).performClick()
        dialog().requireView().findViewById<View>(R.id.TVConfirm).performClick()
        waitUntil { rows.size == 20 }

        list.tapRow(0)
        assertEquals(rows[0].id, main.started(ArticleDetailActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun sortTargetCountAndDateRangeFilterTheListAndABadRangeIsRefused() {
        openTab()
        waitUntil { rows.size == 20 }
        tap(R.id.llSort)
        // Row 2 of the sort sheet orders by target count, so article 2 must come first and the
        // sort label changes.
        dialog().requireView().findViewById<RecyclerView>(R.id.rvList).tapRow(2)
        waitUntil { rows.firstOrNull()?.id == 2 }
        assertEquals("招考人数最多", fragment.requireView().findViewById<TextView>(R.id.tvSort).text.toString())

        tap(R.id.llAdmissionNumber)
        dialog().requireView().findViewById<RecyclerView>(R.id.rvList).tapRow(3)
        waitUntil { rows.size == 14 }
        // Row 3 of the count sheet keeps only the 14 articles whose target count is at least 100.
        assertTrue(rows.all { it.target_count >= 100 })

        // Sets the picker's date, then taps the start or end field so the picked date is stored
        // for that end of the range.
        fun pick(id: Int, year: Int, month: Int, day: Int) {
            dialog().requireView().findViewById<DatePicker>(R.id.datePicker).setDate(year, month, day)
            dialog().requireView().findViewById<View>(id).performClick()
        }
        tap(R.id.llTime)
        pick(R.id.tvStartTime, 2024, 4, 20)
        pick(R.id.tvEndTime, 2024, 4, 1)
        // An end earlier than the start must be refused with a toast instead of being applied.
        // Once a later end is picked, the filtered list shows articles 20, 3 and 4.
        dialog().requireView().findViewById<View>(R.id.tvSubmit).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("结束时间早于开始时间", ShadowToast.getTextOfLatestToast())
        pick(R.id.tvEndTime, 2024, 4, 30)
        dialog().requireView().findViewById<View>(R.id.tvSubmit).performClick()
        loaded(listOf(20, 3, 4))

        tap(R.id.llTime)
        pick(R.id.tvStartTime, 2025, 1, 1)
        pick(R.id.tvEndTime, 2025, 1, 2)
        dialog().requireView().findViewById<View>(R.id.tvSubmit).performClick()
        // A range that matches no articles must leave the adapter empty and showing its empty
        // view.
        waitUntil { rows.isEmpty() && (list.adapter as InformationAdapter).hasEmptyView() }
    }
}
