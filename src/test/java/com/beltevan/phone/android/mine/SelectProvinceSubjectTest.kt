/*
 * Walks a guest through choosing a province and then a subject. The same rvList first lists the
 * areas and then the subjects of the chosen province. After the subject tap the activity must
 * finish, store both ids on the guest entity and start the main screen.
 */
package com.beltevan.phone.android.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.row
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.started
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class SelectProvinceSubjectTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun aGuestChoosesAProvinceThenASubjectAndTheMainScreenOpens() {
        val activity = routeTo(
            SelectProvinceSubjectActivity::class.java,
            ARouter.getInstance().build("/main/selectProvinceAndSubject").withInt("from", 2).withBoolean("canSkip", true)
        ).get()
        val areas = activity.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { areas.adapter!!.itemCount >= 7 }
        // Scans the adapter positions for the row whose name matches. The safe call lets a row
        // without that text view simply not match.
        areas.tapRow((0 until areas.adapter!!.itemCount).first { areas.row(it).findViewById<TextView>(R.id.tvName)?.text == "广东" })
        ShadowLooper.idleMainLooper()
        assertEquals("广东", activity.findViewById<TextView>(R.id.tvSelectArea).text.toString())
        // The list is looked up again because it now shows subjects for the chosen province, and
        // the wait expects exactly three of them.
        val subjects = activity.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { subjects.adapter!!.itemCount == 3 }
        subjects.tapRow(subjects.column(R.id.tvName).indexOf("事业单位"))
        waitUntil { activity.isFinishing }
        // Province id 2 matches the id that GoodsTest saves for the same province name; subject id
        // 2 is the id the server gives the tapped subject.
        assertEquals(2 to 2, UserManager.getGuestEntity()!!.let { it.province_id to it.subject_id })
        assertTrue(activity.started(MainActivity::class.java) != null)
    }
}
