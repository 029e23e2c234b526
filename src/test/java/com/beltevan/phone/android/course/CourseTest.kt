/*
 * Walks through the course screens against the server started by startServer: the course tab of
 * the main screen, course detail for guests and buyers, the timetable and its pay mask, offline
 * courses, materials, comments and video pages. Each screen is reached the way the app reaches it.
 * open runs a start action from a shared launcher activity, takes the intent it started and builds
 * that activity with it, and route turns a path into such an action through ARouter. The
 * RecyclerView helpers lay lists out at a fixed size before reading rows, and they call the
 * adapter's listeners directly.
 */
package com.beltevan.phone.android.course

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.course.CourseDetailActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.course.timetable.CourseTimetableFragment
import com.beltevan.phone.android.business.course.timetable.adapter.TimetableAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.business.course.appraise.CourseAppraiseFragment
import com.beltevan.phone.android.business.course.MaterialEntity
import com.beltevan.phone.android.business.course.dialog.PDFDownloadDialog
import com.beltevan.phone.android.business.course.dialog.PDFDownloadHelper
import com.beltevan.phone.android.business.course.intro.CourseIntroFragment
import com.beltevan.phone.android.business.login.GetSmsPara
import com.beltevan.phone.android.business.login.LoginBySmsPara
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.login.LoginRepository
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.business.main.ui.course.CourseFragment
import com.beltevan.phone.android.business.main.ui.course.dialog.CourseSelectedProvinceDialog
import com.beltevan.phone.android.business.main.ui.course.sub.CourseSubFragment
import com.beltevan.phone.android.business.video.VideoDetailActivity
import com.beltevan.phone.android.business.video.hotvideo.VideoListFragment
import com.beltevan.phone.android.support.player.NbGSYVideoPlayer
import com.beltevan.phone.android.support.share.ShareDialogFragment
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startOkDownload
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import kotlinx.coroutines.runBlocking
import com.chad.library.adapter.base.BaseQuickAdapter
import com.liulishuo.okdownload.StatusUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class CourseTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    /**
     * Runs before each test: downloads go through okdownload, and saving material files needs the
     * storage permission granted on the shadow application.
     */
    @Before
    fun storagePermission() {
        startOkDownload()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * JUnit makes a new instance per test, so each test has its own launcher, created on first use
     * and shared by every open and route call in that test.
     */
    private val launcher: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Popping the started intent and building its class with it delivers the same extras the app
     * would pass; the cast to T is unchecked, so a wrong type argument fails only where the result
     * is used.
     */
    private fun <T : Activity> open(start: (Activity) -> Unit): T {
        start(launcher)
        val intent = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The path is appended to the app's deep-link scheme and host, and any query part travels with
     * the route.
     */
    private fun route(path: String): (Activity) -> Unit =
        { ARouter.getInstance().build(android.net.Uri.parse("sampleapp://app.example$path")).navigation(it) }

    /**
     * Blocks until an SMS login for a fixed number completes, then saves the response as a
     * remembered login.
     */
    private fun login() = runBlocking {
        val code = LoginRepository.api.sendSms(GetSmsPara("13800138000")).dataSafe!!.sms_code!!
        LoginManager.saveLoginResponse(LoginRepository.api.loginBySms(LoginBySmsPara("13800138000", code)).dataSafe!!, true)
    }

    /**
     * measure(0, 0) passes unspecified specs and the 1080 by 5000 layout binds the rows that fit;
     * the !! fails when the position is not laid out.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 5000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a row or a view in it through the adapter's listeners (BRVAH 3.0.14 reads positions from RecyclerView 1.2). */
    private fun RecyclerView.tap(position: Int, childId: Int? = null) {
        val adapter = adapter as BaseQuickAdapter<*, *>
        val row = row(position)
        // An item click passes the row view; a child click passes the child found by id, as the
        // adapter does for a registered child view.
        if (childId == null) adapter.getOnItemClickListener()!!.onItemClick(adapter, row, position)
        else adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, row.findViewById(childId), position)
    }

    private fun RecyclerView.play(position: Int) {
        // Video rows of the timetable are handled by the adapter's videoProvider, so its onClick
        // gets the holder, the row view, the data item and the position, as a real tap would.
        val adapter = adapter as TimetableAdapter
        adapter.videoProvider.onClick(findViewHolderForAdapterPosition(position) as BaseViewHolder, row(position), adapter.data[position], position)
    }

    /**
     * Counts the adapter's data, including rows not laid out.
     */
    private fun RecyclerView.size() = (adapter as BaseQuickAdapter<*, *>).data.size

    /**
     * Each call pops one intent, so repeated calls return successive starts.
     */
    private fun Activity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Skips fragments of the type that have no view, such as pages not yet created or already torn
     * down.
     */
    private fun FragmentActivity.fragment(type: Class<out Fragment>): Fragment =
        supportFragmentManager.fragments.first { type.isInstance(it) && it.view != null }

    /**
     * getDeclaredField only finds fields declared on GSYVideoPlayer itself, not on its subclasses,
     * and the field is made accessible before it is read.
     */
    private fun GSYVideoPlayer.field(name: String): Any? =
        GSYVideoPlayer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun Activity.player() = findViewById<NbGSYVideoPlayer>(R.id.detailPlayer)

    /**
     * VISIBLE when the selected video is locked, GONE when it can be played.
     */
    private fun Activity.payMask() = player().findViewById<View>(R.id.flNeedPay).visibility

    /** Opens the 课表 tab and returns its list once it holds the first lesson's rows. */
    private fun FragmentActivity.timetable(): RecyclerView {
        val tabs = findViewById<TabLayout>(R.id.courseDetailPageHeadTabLayout)
        // The tabs appear only after the detail loads; with three tabs present, index 1 is the
        // timetable.
        waitUntil { tabs.tabCount == 3 }
        tabs.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        val list = fragment(CourseTimetableFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvList)
        // Later steps tap rows 1 and 2, so at least three items must be bound.
        waitUntil { list.adapter!!.itemCount >= 3 }
        return list
    }

    /** Opens the course's materials sheet from its loaded intro. */
    private fun Fragment.openMaterials(): PDFDownloadDialog {
        // The title is filled once the course data arrives, so the sheet is opened only after
        // that.
        waitUntil { requireView().findViewById<TextView>(R.id.tvCourseTitle).text.isNotEmpty() }
        requireView().findViewById<View>(R.id.llSeePdf).performClick()
        ShadowLooper.idleMainLooper()
        // The sheet lives in the intro fragment's child manager, and it is shown after the looper
        // idles.
        return childFragmentManager.fragments.filterIsInstance<PDFDownloadDialog>().single()
    }

    private fun TabLayout.titles() = (0 until tabCount).map { getTabAt(it)!!.text.toString() }

    @Test
    fun courseTabShowsSubjectPagesChangesProvinceAndOpensACourse() {
        // MainNavigator's start action runs from the launcher, so the main screen is built from
        // its real intent.
        val main = open<MainActivity> { MainNavigator.navigate(it) }
        val course = main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single()
        val tabs = course.requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        waitUntil { tabs.tabCount > 0 }
        // SlidingTabLayout exposes each tab's title through its title view.
        assertEquals(listOf("公务员", "事业单位", "教师招聘", "热门视频", "我的关注"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })

        val province = course.requireView().findViewById<TextView>(R.id.tvProvince)
        province.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = course.childFragmentManager.fragments.filterIsInstance<CourseSelectedProvinceDialog>().single()
        // Tapping row 1 picks that province, and the label must then show its name.
        dialog.requireView().findViewById<RecyclerView>(R.id.rvList).tap(1)
        ShadowLooper.idleMainLooper()
        assertEquals("广东", province.text.toString())

        // Subject pages create their views lazily, so the test waits for one with a view before
        // reading its list.
        waitUntil { course.childFragmentManager.fragments.any { it is CourseSubFragment && it.view != null } }
        val list = course.childFragmentManager.fragments.filterIsInstance<CourseSubFragment>().first().requireView()
            .findViewById<RecyclerView>(R.id.rvList)
        waitUntil { list.size() > 0 }
        list.tap(0)
        val detail = main.nextStarted()
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
    }

    @Test
    fun courseDetailForAGuestShowsPriceAndTabsAndPlaysTheDemoThenBuyAsksForLogin() {
        val detail = open<CourseDetailActivity>(route("/home/courseDetail?id=1"))
        val buy = detail.findViewById<TextView>(R.id.tvBuyCurrentCourse)
        // The price label appears once the detail has loaded, so it serves as the load signal for
        // the checks after it.
        waitUntil { buy.text.toString() == "¥199.0 购买" }
        assertEquals("2024国考行测系统精讲班", detail.findViewById<Toolbar>(R.id.toolBar).title)
        assertEquals(listOf("简介", "课表", "评价"), detail.findViewById<TabLayout>(R.id.courseDetailPageHeadTabLayout).titles())
        assertEquals("https://media.app.example/v/1001.mp4", detail.player().url)
        // For a guest, the first video plays without the pay mask.
        assertEquals(View.GONE, detail.payMask())
        detail.findViewById<TabLayout>(R.id.courseDetailPageHeadTabLayout).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        val comments = detail.fragment(CourseAppraiseFragment::class.java).requireView()
        // A guest gets no comment input.
        assertEquals(View.GONE, comments.findViewById<View>(R.id.bottomInputContainer).visibility)

        // Without a login the first tap opens the login dialog; after login the same tap starts
        // the order screen with productType course and productId 1.
        buy.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(detail.supportFragmentManager.findFragmentByTag("LoginDialog") != null)
        login()
        buy.performClick()
        val order = detail.nextStarted()
        assertEquals("course", order.getStringExtra("productType"))
        assertEquals(1, order.getIntExtra("productId", 0))
        detail.findViewById<View>(R.id.courseDetailPageCustomerServiceBtn1).performClick()
        // Only checks that some activity was started, not which one.
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
    }

    /**
     * Flattens every lesson's videos and picks the one id; single fails if the id is missing or
     * appears more than once.
     */
    private fun learned(course: Int, video: Int) = runBlocking {
        CourseRepository.getCourseService().getCourseDetail(course).dataSafe!!.lessons!!
            .flatMap { it.videos!! }.single { it.id == video }.learned_duration
    }

    @Test
    fun boughtCourseResumesTheFirstUnfinishedVideoShowsItsProgressAndRecordsItWhenFinished() {
        login()
        val detail = open<CourseDetailActivity>(route("/home/courseDetail?id=1"))
        // A buyer resumes at the first unfinished video, 1002, starting 600000 ms in, and sees no
        // pay bar.
        waitUntil { detail.player().url == "https://media.app.example/v/1002.mp4" }
        assertEquals(600_000L, detail.player().seekOnStart)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.clBottomPayConatiner).visibility)
        val timetable = detail.timetable()
        detail.player().startPlayLogic()
        // 900000 out of 1500000 is 60 percent, and row 2 must show that progress.
        detail.player().onRendered(900_000, 1_500_000)
        ShadowLooper.idleMainLooper()
        assertEquals("已学习至60%", timetable.row(2).findViewById<TextView>(R.id.tvLearnProgress).text.toString())
        // Playing to the full 1500000 ms records the video, so the server's learned_duration
        // becomes 1500, the same length in seconds.
        detail.player().onRendered(1_500_000, 1_500_000)
        waitUntil { learned(1, 1002) == 1500 }

        // Opened again, the screen moves on to the next unfinished video, 1003, which starts from
        // 0.
        val reopened = open<CourseDetailActivity>(route("/home/courseDetail?id=1"))
        waitUntil { reopened.player().url == "https://media.app.example/v/1003.mp4" }
        assertEquals(0L, reopened.player().seekOnStart)
    }

    @Test
    fun aLockedTimetableVideoShowsTheCoverAndPayMaskAndAnInvalidIdCloses() {
        val detail = open<CourseDetailActivity>(route("/home/courseDetail?id=1"))
        val timetable = detail.timetable()
        // For a guest, row 2's video is locked, so the cover and the pay mask show instead of
        // playback.
        timetable.play(2)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, detail.payMask())
        assertTrue(detail.player().field("thumbImageView") != null)
        // Row 1 holds the playable first video, so choosing it hides the mask and loads that
        // video's url.
        timetable.play(1)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, detail.payMask())
        assertEquals("https://media.app.example/v/1001.mp4", detail.player().url)

        // Id 0 is rejected: the screen shows the parameter error toast and finishes.
        route("/home/courseDetail?id=0")(launcher)
        // An activity finished in onCreate is not resumed
        val invalid = Robolectric.buildActivity(CourseDetailActivity::class.java, launcher.nextStarted()).create().get()
        ShadowLooper.idleMainLooper()
        assertTrue(invalid.isFinishing)
        assertEquals("页面参数错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineCourseDetailHasNoTimetableAndTheOfflineScreensSignUp() {
        // Course 7 is an offline course, so its detail has no timetable tab.
        val detail = open<CourseDetailActivity>(route("/home/courseDetail?id=7"))
        val tabs = detail.findViewById<TabLayout>(R.id.courseDetailPageHeadTabLayout)
        waitUntil { tabs.tabCount > 0 }
        assertEquals(listOf("简介", "评价"), tabs.titles())

        val list = open<FragmentActivity>(route("/course/offlineCourseList"))
        val rows = list.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { rows.size() == 2 }
        rows.tap(0)
        // The row tap started the detail from the list activity; open restarts that intent from
        // the launcher so the detail can be built.
        val sign = open<FragmentActivity> { it.startActivity(list.nextStarted()) }
        val buy = sign.findViewById<TextView>(R.id.tvBuyCurrentCourse)
        // Only the ending of the sign-up label is compared.
        waitUntil { buy.text.endsWith("现在报名") }
        buy.performClick()
        val order = sign.nextStarted()
        assertEquals("offlineCourse", order.getStringExtra("productType"))
        // The list holds two offline courses, so either id 7 or id 8 is accepted.
        assertTrue(order.getIntExtra("productId", 0) in 7..8)
    }

    @Test
    fun introShowsMaterialsAndShareAndCommentsArePostedRepliedAndLiked() {
        login()
        val detail = open<CourseDetailActivity>(route("/home/courseDetail?id=1"))
        val intro = detail.fragment(CourseIntroFragment::class.java)
        val materials = intro.openMaterials()
        val files = materials.requireView().findViewById<RecyclerView>(R.id.rvList)
        // The see button opens the preview with the file's url; the download button's text changes
        // once okdownload finishes.
        files.tap(0, R.id.tvSeePdf)
        assertEquals("https://api.app.example/files/pdf/course1-notes.pdf", detail.nextStarted().getStringExtra("pdfUrl"))
        // The lookup is a lambda because the row is laid out again on each call, so it reads the
        // current view.
        val download = { files.row(0).findViewById<TextView>(R.id.tvDownloadPdf) }
        assertEquals("下载", download().text.toString())
        files.tap(0, R.id.tvDownloadPdf)
        waitUntil { download().text.toString() == "已下载" }
        intro.requireView().findViewById<View>(R.id.llShare).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(intro.childFragmentManager.fragments.any { it is ShareDialogFragment })

        detail.findViewById<TabLayout>(R.id.courseDetailPageHeadTabLayout).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        val comments = detail.fragment(CourseAppraiseFragment::class.java).requireView()
        val rows = comments.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { rows.size() > 0 }
        // Tapping a comment turns the input into a reply; sending it adds a comment that carries
        // the replied member.
        rows.tap(0)
        val input = comments.findViewById<EditText>(R.id.etInput)
        assertTrue(input.hint.startsWith("回复"))
        val before = rows.size()
        input.setText("讲得很好")
        // The send action posts the comment and then clears the input.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitUntil { rows.size() > before }
        assertEquals("", input.text.toString())
        assertTrue((rows.adapter as BaseQuickAdapter<*, *>).data.filterIsInstance<Comment>().last().reply_member_info != null)
        val like = rows.row(0).findViewById<TextView>(R.id.tvLikeCount)
        // The count must rise by exactly one and the view become selected.
        val count = like.text.toString().toInt()
        like.performClick()
        waitUntil { like.text.toString() == (count + 1).toString() }
        assertTrue(like.isSelected)

        // Leaving the comments tab before a posted comment comes back keeps the comment and the app.
        input.setText("离开也算数")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        detail.findViewById<TabLayout>(R.id.courseDetailPageHeadTabLayout).getTabAt(0)!!.select()
        // The comment must reach the adapter data even though the comments tab was left before the
        // reply arrived.
        waitUntil { (rows.adapter as BaseQuickAdapter<*, *>).data.filterIsInstance<Comment>().any { it.content == "离开也算数" } }
    }

    @Test
    fun aMaterialDownloadThatEndsAfterTheSheetIsClosedDoesNotCrash() {
        val detail = open<CourseDetailActivity>(route("/home/courseDetail?id=4"))
        val intro = detail.fragment(CourseIntroFragment::class.java)
        val materials = intro.openMaterials()
        val files = materials.requireView().findViewById<RecyclerView>(R.id.rvList)
        // The row's item is read before the tap so its download status can be queried through
        // PDFDownloadHelper.
        val file = (files.adapter as BaseQuickAdapter<*, *>).data[0] as MaterialEntity
        files.tap(0, R.id.tvDownloadPdf)
        // The sheet is dismissed only after the download completes; running the pending
        // transactions and idling then lets late callbacks run against a closed sheet.
        waitUntil { PDFDownloadHelper.getStatus(detail, file) == StatusUtil.Status.COMPLETED }
        materials.dismiss()
        intro.childFragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
        assertTrue(intro.childFragmentManager.fragments.none { it is PDFDownloadDialog })
    }

    @Test
    fun videoDetailPlaysAtOnceAndFollowsTheAuthor() {
        login()
        val detail = open<VideoDetailActivity>(route("/course/videoDetail?id=1"))
        // The video detail loads the player url without any tap.
        waitUntil { detail.player().url == "https://media.app.example/v/b1.mp4" }
        val intro = detail.fragment(CourseIntroFragment::class.java).requireView()
        waitUntil { intro.findViewById<TextView>(R.id.tvAuthorName).text.toString() == "北京分校" }
        val follow = intro.findViewById<TextView>(R.id.tvFollowAuthor)
        // The expected result depends on the state read before the click: the label flips, and the
        // server's subscribed list is empty after an unfollow or holds videos 2 and 1 after a
        // follow.
        val followed = follow.text.toString() == "已关注"
        follow.performClick()
        waitUntil { follow.text.toString() == if (followed) "关注" else "已关注" }
        val subscribed = runBlocking { CourseRepository.getCourseService().getSubscribeVideos(0).dataSafe!!.map { it.id } }
        assertEquals(if (followed) emptyList() else listOf(2, 1), subscribed)
        intro.findViewById<View>(R.id.llShare).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(detail.fragment(CourseIntroFragment::class.java).childFragmentManager.fragments.any { it is ShareDialogFragment })
        intro.findViewById<View>(R.id.clAuthorIntro).performClick()
        // The author row opens that author's screen with the id and name as extras.
        val author = detail.nextStarted()
        assertEquals(1, author.getIntExtra("id", 0))
        assertEquals("北京分校", author.getStringExtra("name"))
    }

    @Test
    fun videoListsShowCategoriesAndAnAuthorsVideos() {
        val hot = open<FragmentActivity>(route("/course/videoList"))
        val tabs = hot.findViewById<TabLayout>(R.id.tabLayout)
        waitUntil { tabs.tabCount == 3 }
        assertEquals(listOf("备考指导", "真题解析", "面试技巧"), tabs.titles())
        // Pages are picked by tagName, so their order in the manager does not matter.
        val page = hot.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().single { it.tagName == "备考指导" }
            .requireView().findViewById<RecyclerView>(R.id.rvList)
        waitUntil { page.size() > 0 }
        // Compared as a set, so the order of the videos is not checked.
        assertEquals(setOf(1, 5), (page.adapter as BaseQuickAdapter<*, *>).data.map { (it as VideoAdvert).id }.toSet())

        val author = open<AppCompatActivity>(route("/main/authorAllVideo?id=1&name=北京分校"))
        // The title is the route's name followed by a fixed suffix.
        assertEquals("北京分校的全部视频", author.supportActionBar!!.title)
        val grid = author.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { grid.size() > 0 }
        grid.tap(0)
        assertEquals(VideoDetailActivity::class.java.name, author.nextStarted().component!!.className)
    }

    @Test
    fun recommendedCoursesOpenTheCourse() {
        val list = open<FragmentActivity>(route("/course/courseList"))
        val rows = list.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { rows.size() > 0 }
        rows.tap(0)
        assertEquals(CourseDetailActivity::class.java.name, list.nextStarted().component!!.className)
    }
}
