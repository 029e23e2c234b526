/*
 * Drives AddressActivity through its route in manage, default and select modes and checks the
 * server's copy via MineRepository.mineApi after each step. In the list, row 0 is an entry whose
 * first child opens the add form, so saved addresses start at row 1. save clears earlier toasts,
 * taps save and returns the first toast that follows, which carries either a validation error or
 * the success message. The first two tests log in with their own numbers and expect that user's
 * address list to start empty.
 */
package com.beltevan.phone.android.mine

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.business.main.ui.mine.AddressEntity
import com.beltevan.phone.android.business.main.ui.mine.MineRepository
import com.beltevan.phone.android.business.mine.address.AddressActivity
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.items
import com.beltevan.phone.android.testing.column
import com.beltevan.phone.android.testing.latestToast
import com.beltevan.phone.android.testing.logIn
import com.beltevan.phone.android.testing.routeTo
import com.beltevan.phone.android.testing.row
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.tapRow
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class AddressTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * First page of the user's addresses; !! fails the test if the reply carries no data.
     */
    private fun serverAddresses() = runBlocking { MineRepository.mineApi.getMyAddress(0).dataSafe!! }

    private fun AddressActivity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /**
     * Toasts are reset first so the wait sees only the toast from this save.
     */
    private fun AddressActivity.save(): String? {
        ShadowToast.reset()
        findViewById<TextView>(R.id.tvSaveAddress).performClick()
        waitUntil { latestToast() != null }
        return latestToast()
    }

    @Test
    fun anAddressIsAddedWithTheRegionPickerEditedAndDeletedAfterConfirming() {
        logIn("13900044005")
        val activity = routeTo(AddressActivity::class.java, ARouter.getInstance().build("/main/address").withString("pageType", "manage")).get()
        (activity.findViewById<RecyclerView>(R.id.rvList).row(0) as ViewGroup).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("填写地址", activity.supportActionBar!!.title)
        activity.text(R.id.etName, "王小二")
        activity.text(R.id.etPhone, "2380000000")
        activity.text(R.id.etAddressDetail, "天河路1号")
        activity.findViewById<TextView>(R.id.etAddress).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The region list is found by a depth-first search of the picker's views; clicking its
        // first item three times picks province, city and district in turn.
        repeat(3) { findList(picker.window!!.decorView).performItemClick(null, 0, 0) }
        assertEquals("广东省广州市天河区", activity.findViewById<TextView>(R.id.etAddress).text.toString())
        // Ten digits are not a valid phone number, so the save is refused.
        assertEquals("请输入正确的手机号", activity.save())
        activity.text(R.id.etPhone, "13912345678")
        // Toggles the default flag, which shows as true in the stored entity below.
        activity.findViewById<android.view.View>(R.id.ivIconDef).performClick()
        assertEquals("地址保存成功", activity.save())
        ShadowLooper.idleMainLooper()

        waitUntil { activity.findViewById<RecyclerView>(R.id.rvList)?.items == 1 }
        // The id is read back from the server because it is assigned there; every other field must
        // match what was typed and picked.
        assertEquals(listOf(AddressEntity(serverAddresses()[0].id, "王小二", "13912345678", "广东省", "广州市", "天河区", "天河路1号", true)), serverAddresses())
        val rows = activity.findViewById<RecyclerView>(R.id.rvList)
        rows.row(1).findViewById<TextView>(R.id.tvEdit).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("王小二", activity.findViewById<EditText>(R.id.etName).text.toString())
        activity.text(R.id.etAddressDetail, "天河路2号")
        assertEquals("地址保存成功", activity.save())
        // single proves that the edit replaced the address rather than adding a second one.
        assertEquals("天河路2号", serverAddresses().single().address)

        waitUntil { activity.findViewById<RecyclerView>(R.id.rvList)?.items == 1 }
        activity.findViewById<RecyclerView>(R.id.rvList).row(1).findViewById<TextView>(R.id.tvDelete).performClick()
        ShadowLooper.idleMainLooper()
        ShadowToast.reset()
        // Deleting asks for confirmation; the dialog's right button confirms it.
        ShadowDialog.getLatestDialog().findViewById<TextView>(ViewIds.rightButton).performClick()
        waitUntil { latestToast() == "删除成功" }
        assertTrue(serverAddresses().isEmpty())
    }

    /**
     * Returns the view itself if it is a ListView, otherwise searches the children in order;
     * runCatching turns a failed cast on a non-group leaf, or a subtree with no list, into null so
     * the search moves on, and the call throws if no ListView exists at all.
     */
    private fun findList(view: android.view.View): ListView =
        view as? ListView ?: (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf { runCatching { findList(view.getChildAt(it)) }.getOrNull() }

    @Test
    fun theFormRefusesABadNameOrAMissingRegion() {
        logIn("13900044006")
        val activity = routeTo(AddressActivity::class.java, ARouter.getInstance().build("/main/address")).get()
        (activity.findViewById<RecyclerView>(R.id.rvList).row(0) as ViewGroup).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        // Thirteen characters exceed the 12-character limit; the name is checked before the
        // missing region.
        activity.text(R.id.etName, "一二三四五六七八九十一二三")
        activity.text(R.id.etPhone, "13912345678")
        activity.text(R.id.etAddressDetail, "天河路1号")
        assertEquals("收货人姓名长度需要在1-12个字之间", activity.save())
        activity.text(R.id.etName, "王小二")
        assertEquals("请将收货信息填写完整后保存", activity.save())
        // Neither refused save reached the server.
        assertTrue(serverAddresses().isEmpty())
    }

    @Test
    fun selectModeReturnsTheTappedAddress() {
        logIn()
        val activity = routeTo(AddressActivity::class.java, ARouter.getInstance().build("/main/address").withString("pageType", "select")).get()
        val list = activity.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { list.items >= 2 }
        assertTrue(list.column(R.id.tvAddress).contains("北京市北京市海淀区中关村大街1号"))
        // In select mode, tapping an address finishes the activity with RESULT_OK and returns that
        // address as a Serializable extra.
        list.tapRow(1)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("张小明", (shadowOf(activity).resultIntent.getSerializableExtra("select_address") as AddressEntity).name)
    }
}
