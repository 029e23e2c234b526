/*
 * Downloads the PDF at the routed url and shows it in a paged viewer, with back, rotate and share
 * controls. onCreate injects the route parameters and closes the screen when url is empty.
 * Otherwise loadPdf creates a RemotePDFViewPager that reports back through this activity's
 * DownloadFile.Listener methods. onSuccess attaches a PDFPagerAdapter for the downloaded file,
 * adds the pager to its container and reveals the share button. onFailure closes the screen, and
 * onDestroy closes the adapter only if the download finished.
 */
package com.beltevan.phone.android.business.course.pdf

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.share.ShareContent
import com.beltevan.phone.android.support.share.ShareHelper
import com.beltevan.phone.android.support.share.SocializePlatform
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import kotlin.properties.Delegates
import lib.kit.ui.toast.ToastUtils

@Route(path = "/course/previewPdf")
class PreviewPdfActivity : BaseActivity(), DownloadFile.Listener {

    @JvmField
    @Autowired(required = true)
    var url: String? = null

    @JvmField
    @Autowired(required = true)
    var description: String? = null

    /**
     * Reading this before loadPdf assigns it throws IllegalStateException, which is why onDestroy
     * checks url first.
     */
    private var remotePDFViewPager: RemotePDFViewPager by Delegates.notNull()

    private fun doShare() {
        if (url.isNullOrEmpty()) {
            return
        }
        // Each of the two callbacks calls shareTo with its own platform, either WEIXIN_CIRCLE or
        // WEIXIN.
        ShareHelper.showShareDialog(
            supportFragmentManager,
            {
                shareTo(SocializePlatform.WEIXIN_CIRCLE)
            },
            {
                shareTo(SocializePlatform.WEIXIN)
            },
        )
    }

    private fun shareTo(socializePlatform: SocializePlatform) {
        val content = ShareContent(
            url!!,
            null,
            description ?: "示例课堂讲义",
            "示例学苑-公考培训专家"
        )
        ShareHelper.shareTo(this, content, socializePlatform)
    }

    private fun initListeners() {
        findViewById<ImageView>(ViewIds.ivRotating).setOnClickListener {
            // Only landscape and portrait swap with each other; any other orientation value makes
            // the listener return without changing anything.
            requestedOrientation =
                when (requestedOrientation) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    else ->
                        return@setOnClickListener
                }
        }
        findViewById<TextView>(ViewIds.tvRight).setOnClickListener {
            doShare()
        }
        findViewById<ImageView>(ViewIds.back).setOnClickListener {
            onBackPressed()
        }
        // The title falls back to the app name when no description was routed.
        findViewById<TextView>(ViewIds.tvTitle).text = description ?: getString(R.string.app_name)
    }

    private fun loadPdf() {
        val ivRotating = findViewById<ImageView>(ViewIds.ivRotating)
        ivRotating.visibility = View.INVISIBLE
        // This is paired with hideLoading in onSuccess.
        showLoading()
        // Creating the pager starts the download, with this activity as the listener that receives
        // progress, success or failure.
        remotePDFViewPager = RemotePDFViewPager(this, url, this)
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
        Logger.d("pdf load onProgressUpdate progress=$progress total=$total  $url")
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        hideLoading()
        val tvShare = findViewById<TextView>(ViewIds.tvRight)
        // The share button appears only once the PDF has downloaded.
        tvShare.visibility = View.VISIBLE
        // destinationPath is where the download was stored locally, and the adapter reads its
        // pages from there.
        val adapter = PDFPagerAdapter(this, destinationPath)
        remotePDFViewPager.adapter = adapter
        // The pager enters the layout only here, so after a failure the container never shows it.
        findViewById<FrameLayout>(ViewIds.remotePDFViewPagerContainer).addView(
            remotePDFViewPager,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onFailure(e: Exception?) {
        Logger.error("pdf load fail e=${e?.message} $url")
        ToastUtils.show("加载失败，请稍后再试")
        // A failed download shows a message and then closes the screen instead of leaving it
        // empty.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before anything else, so url and description are already set when they
        // are checked below.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        // Without a url no layout is set and no pager is created, so the screen shows a message
        // and closes.
        if (url.isNullOrEmpty()) {
            ToastUtils.show("页面参数错误")
            finish()
        } else {
            setContentView(R.layout.activity_preview_pdf)
            initListeners()
            loadPdf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // the pager is only created when a url was given
        if (url.isNullOrEmpty()) {
            return
        }
        // The adapter is a PDFPagerAdapter only after onSuccess. Before that, this call is skipped.
        if (remotePDFViewPager.adapter is PDFPagerAdapter) {
            (remotePDFViewPager.adapter as PDFPagerAdapter).close()
        }

    }

}
