/*
 * Checks the exam and books tabs, the book package screen and the PDF preview against the server
 * started by startServer. open runs a start action from a shared launcher, pops the intent it
 * started and builds that activity. tab opens the main screen and switches its bottom navigation
 * to one item. The list helpers lay RecyclerViews out at a fixed size to read texts and rows, and
 * they call the adapter listeners directly. Before each test okdownload is started and the storage
 * permission is granted, because the papers are downloaded.
 */
package com.beltevan.phone.android.exam

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.business.book.BookPackageDetailActivity
import com.beltevan.phone.android.business.course.dialog.PDFDownloadHelper
import com.beltevan.phone.android.business.course.pdf.PreviewPdfActivity
import com.beltevan.phone.android.business.main.MainActivity
import com.beltevan.phone.android.business.main.MainNavigator
import com.beltevan.phone.android.business.main.ui.books.BooksFragment
import com.beltevan.phone.android.business.main.ui.exam.ExamEntity
import com.beltevan.phone.android.business.main.ui.exam.ExamFragment
import com.beltevan.phone.android.business.main.ui.exam.dialog.ExamFilterDialog
import com.beltevan.phone.android.business.main.ui.exam.list.ExamListFragment
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.support.share.ShareDialogFragment
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startOkDownload
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.daodan.daodanapp.R
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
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
class ExamTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Before
    fun storagePermission() {
        startOkDownload()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private val launcher: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Opens the screen the app starts from launcher after [start], as the host does. */
    private fun <T : Activity> open(start: (Activity) -> Unit): T {
        start(launcher)
        val intent = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun route(path: String): (Activity) -> Unit =
        { ARouter.getInstance().build(android.net.Uri.parse("sampleapp://app.example$path")).navigation(it) }

    /**
     * Because F is reified, the filter finds the fragment of that type after the bottom navigation
     * switches; single fails if there is none or more than one.
     */
    private inline fun <reified F : Fragment> tab(item: Int): F {
        val main = open<MainActivity> { MainNavigator.navigate(it) }
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = item
        ShadowLooper.idleMainLooper()
        return main.supportFragmentManager.fragments.filterIsInstance<F>().single()
    }

    /**
     * Texts follow child order and come only from rows laid out within 1080 by 5000; rows without
     * the view are skipped.
     */
    private fun RecyclerView.texts(id: Int): List<String> {
        measure(0, 0)
        layout(0, 0, 1080, 5000)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 5000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a row or a view in it through the adapter's listeners (BRVAH 3.0.14 reads positions from RecyclerView 1.2). */
    private fun RecyclerView.tap(position: Int, childId: Int? = null) {
        val adapter = adapter as BaseQuickAdapter<*, *>
        val row = row(position)
        if (childId == null) adapter.getOnItemClickListener()!!.onItemClick(adapter, row, position)
        else adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, row.findViewById(childId), position)
    }

    private fun RecyclerView.size() = (adapter as BaseQuickAdapter<*, *>).data.size

    private fun Activity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

    /**
     * The stage tabs' titles, read from SlidingTabLayout's title views.
     */
    private fun ExamFragment.tabs(): List<String> {
        val tabs = requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        return (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() }
    }

    @Test
    fun examTabShowsSubjectWithStageTabsAndTheFilterReloadsWithTheChosenSubject() {
        val exam = tab<ExamFragment>(R.id.examFragment)
        val subject = exam.requireView().findViewById<TextView>(R.id.tvSubject)
        waitUntil { exam.tabs().isNotEmpty() }
        assertEquals("公务员", subject.text.toString())
        assertEquals(listOf("国考", "省考"), exam.tabs())

        subject.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = exam.childFragmentManager.fragments.filterIsInstance<ExamFilterDialog>().single()
        val view = dialog.requireView()
        // Confirming with nothing chosen only shows a toast. Resetting, picking row 1 and
        // confirming reloads the tabs for that subject and stores it as the selected subject,
        // whose value is 2.
        view.findViewById<TextView>(R.id.tvConfirm).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast())
        view.findViewById<TextView>(R.id.tvReset).performClick()
        view.findViewById<RecyclerView>(R.id.rvSubjectList).tap(1)
        view.findViewById<TextView>(R.id.tvConfirm).performClick()
        waitUntil { exam.tabs() == listOf("笔试", "面试") }
        assertEquals("事业单位", subject.text.toString())
        assertEquals(2, UserManager.getSelectedSubject()!!.value)

        exam.requireView().findViewById<TextView>(R.id.tvSearch).performClick()
        val search = exam.requireActivity().nextStarted()
        // The search screen gets the product type as a serializable extra.
        assertEquals("exam", search.getSerializableExtra("productType"))
    }

    @Test
    fun examListOpensPapersAndDownloadsThenPreviewsTheFile() {
        val exam = tab<ExamFragment>(R.id.examFragment)
        waitUntil { exam.childFragmentManager.fragments.any { it is ExamListFragment && it.view != null } }
        val list = exam.childFragmentManager.fragments.filterIsInstance<ExamListFragment>().first().requireView()
            .findViewById<RecyclerView>(R.id.rvList)
        waitUntil { list.size() >= 3 }
        // Compared sorted, so only which three papers come first is checked, not their order.
        assertEquals(listOf("2024年国考申论真题", "2024年国考行测真题（副省级）", "2023年国考行测真题（地市级）").sorted(),
            list.texts(R.id.tvTitle).take(3).sorted())
        val activity = exam.requireActivity()
        val titles = list.texts(R.id.tvTitle)
        // Positions come from the displayed titles rather than fixed indexes.
        val first = titles.indexOf("2024年国考行测真题（副省级）")
        // On this paper the see button and the row open two different files, and the row also
        // passes the paper's title.
        list.tap(first, R.id.tvSeePdf)
        assertEquals("https://api.app.example/files/pdf/exam1-a.pdf", activity.nextStarted().getStringExtra("pdfUrl"))
        list.tap(first, R.id.clContainer)
        val question = activity.nextStarted()
        assertEquals("https://api.app.example/files/pdf/exam1-q.pdf", question.getStringExtra("pdfUrl"))
        assertEquals("2024年国考行测真题（副省级）", question.getStringExtra("pdfTitle"))
        // A paper without that file hides its see button.
        assertEquals(View.GONE, list.row(titles.indexOf("2024年国考申论真题")).findViewById<View>(R.id.tvSeePdf).visibility)

        val download = { list.row(first).findViewById<TextView>(R.id.tvDownloadPdf) }
        assertEquals("下载", download().text.toString())
        // When the download ends the button changes to its view label, and tapping it again opens
        // the question file's url.
        list.tap(first, R.id.tvDownloadPdf)
        waitUntil { download().text.toString() == "查看" }
        list.tap(first, R.id.tvDownloadPdf)
        assertEquals("https://api.app.example/files/pdf/exam1-q.pdf", activity.nextStarted().getStringExtra("pdfUrl"))

        // A download that ends after the user has left the list still ends without a crash.
        val other = titles.indexOf("2024年国考申论真题")
        val paper = (list.adapter as BaseQuickAdapter<*, *>).data[other] as ExamEntity
        list.tap(other, R.id.tvDownloadPdf)
        waitUntil { PDFDownloadHelper.getStatus(activity, paper) == StatusUtil.Status.COMPLETED }
        (activity as MainActivity).supportFragmentManager.beginTransaction().remove(exam).commitNow()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun previewLoadsThePdfWithItsTitleAndSharesIt() {
        val preview = open<PreviewPdfActivity>(route("/course/previewPdf?pdfUrl=https://api.app.example/files/pdf/exam1-q.pdf&pdfTitle=行测真题"))
        assertEquals("行测真题", preview.findViewById<TextView>(R.id.tvTitle).text.toString())
        val container = preview.findViewById<FrameLayout>(R.id.remotePDFViewPagerContainer)
        // The pager is added only once the file has been fetched.
        waitUntil { container.childCount > 0 }
        assertTrue(container.getChildAt(0) is RemotePDFViewPager)
        // PdfRenderer has no pages under Robolectric: the pager holds the downloaded file
        assertTrue((container.getChildAt(0) as ViewPager).adapter is PDFPagerAdapter)
        // The cached copy is named after the url's last path segment and must start with the PDF
        // header bytes.
        assertEquals("%PDF", String(java.io.File(preview.cacheDir, "exam1-q.pdf").readBytes().copyOf(4)))
        preview.findViewById<TextView>(R.id.tvRight).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(preview.supportFragmentManager.fragments.any { it is ShareDialogFragment })
    }

    @Test
    fun previewWithoutUrlOrWithAMissingFileSaysSoAndCloses() {
        // Without a pdfUrl the screen shows a toast and finishes at once; with a url the server
        // cannot serve, it finishes once the load fails.
        val missingUrl = open<PreviewPdfActivity>(route("/course/previewPdf?pdfTitle=a"))
        ShadowLooper.idleMainLooper()
        assertEquals("页面参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(missingUrl.isFinishing)
        val missingFile = open<PreviewPdfActivity>(route("/course/previewPdf?pdfUrl=https://api.app.example/files/pdf/none.pdf&pdfTitle=a"))
        waitUntil { missingFile.isFinishing }
        assertEquals("加载失败，请稍后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun examListScreenOpensItsLayout() {
        val screen = open<FragmentActivity>(route("/exam/examList"))
        // Only checks that the screen put something into its content view.
        assertTrue(screen.findViewById<View>(android.R.id.content).let { it as android.view.ViewGroup }.childCount > 0)
    }

    @Test
    fun booksTabShowsBooksAndPackagesThatOpenTheirScreens() {
        val books = tab<BooksFragment>(R.id.booksFragment)
        val grid = books.requireView().findViewById<RecyclerView>(R.id.rvBookList)
        val packages = books.requireView().findViewById<RecyclerView>(R.id.rvMaterialList)
        // The two lists load separately: the book grid must hold four items and the package list
        // at least three.
        waitUntil { grid.size() == 4 && packages.size() >= 3 }
        val activity = books.requireActivity()
        grid.tap(0)
        // The book row's target is matched by class name suffix only.
        assertTrue(activity.nextStarted().component!!.className.endsWith("GoodsDetailActivity"))
        packages.tap(0)
        val open = activity.nextStarted()
        assertEquals(BookPackageDetailActivity::class.java.name, open.component!!.className)
        assertEquals(1, open.getIntExtra("id", 0))
    }

    @Test
    fun bookPackageListsItsDocumentsWithSizesAndOpensThePreview() {
        val detail = open<BookPackageDetailActivity>(route("/book/bookPackageDetail?id=1"))
        val list = detail.findViewById<RecyclerView>(R.id.rvList)
        // Waits on the activity's adapter data, then reads the laid-out titles and the first row's
        // size label.
        waitUntil { detail.adapter.data.size == 3 }
        assertEquals(listOf("国考行测考点速记", "国考申论热点汇总", "国考面试题本"), list.texts(R.id.tvTitle))
        assertEquals("1.0MB", list.texts(R.id.tvFileSize)[0])
        list.tap(1)
        val preview = detail.nextStarted()
        assertEquals("https://api.app.example/files/pdf/doc2.pdf", preview.getStringExtra("pdfUrl"))

        // Id 0 makes the package screen show the parameter error toast and finish.
        val invalid = open<BookPackageDetailActivity>(route("/book/bookPackageDetail?id=0"))
        ShadowLooper.idleMainLooper()
        assertTrue(invalid.isFinishing)
        assertEquals("页面参数错误", ShadowToast.getTextOfLatestToast())
    }
}
