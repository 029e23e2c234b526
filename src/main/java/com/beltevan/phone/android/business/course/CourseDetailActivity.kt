/*
 * Shows one course's detail screen, routed by course id, with a header video player, tabbed pages
 * and a pay bar. onCreate validates the injected id, creates the ViewModel, registers the video
 * observer and then starts the detail request. The loaded entity drives the title, the tabs and
 * the pay bar, and is handed to the ViewModel. Each default video it emits is played or covered by
 * a pay overlay, depending on access. Playback progress flows back to the ViewModel, and a
 * finished video posts a learning record.
 */
package com.beltevan.phone.android.business.course

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseVideoActivity
import com.beltevan.phone.android.business.course.appraise.CourseAppraiseFragment
import com.beltevan.phone.android.business.course.intro.CourseIntroFragment
import com.beltevan.phone.android.business.course.timetable.CourseTimetableFragment
import com.beltevan.phone.android.business.login.LoginManager
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.support.player.NbGSYVideoPlayer
import com.beltevan.phone.android.view.AppBarStateChangeListener
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import lib.kit.data.json.gson.GsonHelper
import lib.kit.ui.toast.ToastUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/home/courseDetail")
class CourseDetailActivity : BaseVideoActivity() {

    /**
     * 这里注意 name 一定要和 router 中的参数名保持一致
     */
    @Autowired(name = "id")
    @JvmField
    var courseId: Int = 0

    private val courseService by lazy {
        CourseRepository.getCourseService()
    }

    private lateinit var courseDetailViewModel: CourseViewModel

    private var courseDetailEntity: CourseDetailEntity? = null

    /**
     * Lazy, so getString and courseId are read only at first use in setupViewPager, after
     * injection and setContentView. Index 1 is the timetable page that setupViewPager removes for
     * offline courses.
     */
    private val fragmentList: MutableList<CoursePageEntity> by lazy {
        mutableListOf(
            CoursePageEntity(getString(R.string.course_detail_intro), CourseIntroFragment()),
            CoursePageEntity(getString(R.string.course_detail_timetable), CourseTimetableFragment()),
            CoursePageEntity(getString(R.string.course_detail_comments), CourseAppraiseFragment.newInstance(courseId, "course"))
        )
    }

    /**
     * Returns the full-window player while one exists, otherwise the inline detail player, so
     * progress and position reads follow whichever player is on screen.
     */
    override val curPlay: GSYVideoPlayer get() {
        return if (findViewById<NbGSYVideoPlayer>(ViewIds.detailPlayer).fullWindowPlayer != null) {
            findViewById<NbGSYVideoPlayer>(ViewIds.detailPlayer).fullWindowPlayer
        } else {
            findViewById<NbGSYVideoPlayer>(ViewIds.detailPlayer)
        }
    }

    override fun onProgressChanged(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
        courseDetailViewModel.setProgress(progress)
    }

    override fun onVideoFinished() {
        super.onVideoFinished()
        postVideoRecord()
    }

    /**
     * Runs in GlobalScope, so the post is not cancelled when the activity is destroyed after
     * playback ends. Positions come in milliseconds and are truncated to whole seconds, e.g. 95500
     * ms becomes 95. A record is skipped when no default video is set or the position rounds to 0
     * seconds.
     */
    private fun postVideoRecord() {
        GlobalScope.launch {
            val video = courseDetailViewModel.defVideoLiveData.value ?: return@launch
            val videoId = video.id
            val duration = (curPlay.gsyVideoManager.currentPosition / 1000).toInt()
            val totalDuration = (curPlay.gsyVideoManager.duration / 1000).toInt()
            if (duration == 0) {
                return@launch
            }
            val params = VideoLearnRecordBody(videoId, duration, totalDuration)
            CourseRepository.postVideoLearnRecord(params)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before the id check below, or courseId would still be 0.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)

        // An invalid id closes the screen before any layout or ViewModel is created, so the other
        // members stay uninitialised on this path.
        if (!GsonHelper.isValidId(courseId)) {
            ToastUtils.show("页面参数错误")
            finish()
            return
        }

        setContentView(R.layout.activity_course_detail1)

        courseDetailViewModel = ViewModelProvider(this).get(CourseViewModel::class.java)

        // The observer is registered before the request starts, so no emitted video is missed.
        observeVideo()
        initView()
        requestData(courseId)
    }

    private fun requestData(courseId: Int) {
        lifecycleScope.launch {
            showLoading()
            // Any exception is logged and turned into null. Loading is still hidden, but nothing
            // is bound and the pay button does nothing.
            courseDetailEntity = try {
                val response = courseService.getCourseDetail(courseId)
                /**
                 * 这里如果记者了要用 getDataSafe
                 */
                response.dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            hideLoading()
            courseDetailEntity?.let {
                // Flags the final video of each lesson, and only lessons with a non-empty video
                // list.
                it.lessons?.forEach { lessonItem ->
                    lessonItem.videos?.lastOrNull()?.isLastNode = true
                }
                bindCourseDetail(it)
                // courseDetailEntity is already assigned at this point; the video observer
                // dereferences it with !!.
                courseDetailViewModel.loadCourseDetail(it)
            }
        }
    }

    private fun bindCourseDetail(courseDetailEntity: CourseDetailEntity) {
        updateBottomPayBar(courseDetailEntity)
        findViewById<Toolbar>(ViewIds.toolBar).title = courseDetailEntity.title
        setupViewPager(courseDetailEntity.isOfflineCourse())
        if (courseDetailEntity.isOfflineCourse()) {
            findViewById<NbGSYVideoPlayer>(ViewIds.detailPlayer).visibility = View.GONE
        }
    }

    private fun updateBottomPayBar(courseDetailEntity: CourseDetailEntity) {
        // With access the pay bar is hidden. Otherwise it shows the sale price, e.g. sale_price 99
        // gives "¥99 购买".
        if (courseDetailEntity.has_access) {
            findViewById<ConstraintLayout>(ViewIds.clBottomPayConatiner).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(ViewIds.clBottomPayConatiner).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tvBuyCurrentCourse).text =
                "¥${courseDetailEntity.sale_price} 购买"
        }
    }

    private fun setupViewPager(isOfflineCourse: Boolean) {
        if (isOfflineCourse) {
            //线下直播课不需要显示"上课时间"tab
            fragmentList.removeAt(1)
        }
        findViewById<ViewPager>(ViewIds.viewPager).adapter =
            CourseDetailPagerAdapter(supportFragmentManager, fragmentList)

        // Tab titles come from the adapter, so the list must be final before this call.
        findViewById<TabLayout>(ViewIds.courseDetailPageHeadTabLayout).setupWithViewPager(findViewById(ViewIds.viewPager))
    }

    private fun initView() {
        findViewById<TextView>(ViewIds.courseDetailPageCustomerServiceBtn1).setOnClickListener {
            //打开客服
            CustomerServicesNavigate.openCustomerServicesPage(this)
        }
        //购买按钮
        findViewById<TextView>(ViewIds.tvBuyCurrentCourse).setOnClickListener {
            // The order page opens only after a login check passes and only once the detail has
            // loaded; otherwise the tap does nothing.
            LoginManager.checkLogin(this) {
                courseDetailEntity?.let {
                    ARouter.getInstance().build("/main/orderDetail")
                        .withInt("productId", it.id)
                        .withString("productType", "course")
                        .navigation(this)
                }
            }
        }

        val mIsCollapsedListener = AppBarStateChangeListener()
        // Expanded and collapsed both hide the toolbar; only onShown makes it visible.
        mIsCollapsedListener.setOnStateChangeCallback(object : AppBarStateChangeListener.StateCallback {
            override fun onExpanded() {
                //展开状态
                findViewById<Toolbar>(ViewIds.toolBar).visibility =
                    View.GONE
            }

            override fun onCollapsed() {
                //折叠状态
                findViewById<Toolbar>(ViewIds.toolBar).visibility =
                    View.GONE
            }

            override fun onIdle() {
                //中间状态
            }

            override fun onShown() {
                findViewById<Toolbar>(ViewIds.toolBar).visibility =
                    View.VISIBLE
            }

            override fun onHidden() {

            }

        })
        findViewById<AppBarLayout>(ViewIds.courseDetailPageHeadAppBar).addOnOffsetChangedListener(mIsCollapsedListener)

        // The toolbar starts hidden until the app bar listener reports onShown.
        findViewById<Toolbar>(ViewIds.toolBar).visibility = View.GONE
        findViewById<Toolbar>(ViewIds.toolBar).setNavigationOnClickListener {
            onBackPressed()
        }

    }

    private fun observeVideo() {
        courseDetailViewModel.defVideoLiveData.observe(this, { video ->
                video ?: return@observe
                // Playback is allowed with course access or for a demo video. learned_duration is
                // in seconds and scaled to milliseconds as the resume position, e.g. 30 becomes
                // 30000.
                if (courseDetailEntity?.has_access== true || video.is_demo) {
                    findViewById<NbGSYVideoPlayer>(ViewIds.detailPlayer).setNeedPayVisible(false)
                    initVideoView(video.video_url, video.title, video.isAutoPlay, courseDetailEntity!!.cover, video.learned_duration * 1000L)
                } else {
                    // Without access the cover is shown and the pay overlay is turned on instead
                    // of loading the video.
                    showCover(courseDetailEntity!!.cover)
                    findViewById<NbGSYVideoPlayer>(ViewIds.detailPlayer).setNeedPayVisible(true)
                }

            })
    }
}
