/*
 * Plays one video by id and shows intro and comments tabs under the player. onCreate injects and
 * checks videoId, sets the layout, creates the view model, builds the tab pager and then starts
 * the request. A loaded entity is passed to the view model and then to the player setup; if the
 * request fails, nothing plays.
 */
package com.beltevan.phone.android.business.video

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseVideoActivity
import com.beltevan.phone.android.business.course.BranchSchoolVideoEntity
import com.beltevan.phone.android.business.course.CourseDetailPagerAdapter
import com.beltevan.phone.android.business.course.CoursePageEntity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.course.CourseViewModel
import com.beltevan.phone.android.business.course.appraise.CourseAppraiseFragment
import com.beltevan.phone.android.business.course.intro.CourseIntroFragment
import com.beltevan.phone.android.common.log.Logger
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import kotlinx.android.synthetic.main.activity_course_detail.*
import kotlinx.coroutines.launch
import lib.kit.ui.toast.ToastUtils
import lib.kit.data.json.gson.GsonHelper

@Route(path = "/course/videoDetail")
class VideoDetailActivity : BaseVideoActivity() {

    /**
     * Bound to the "id" extra, which is the key AuthorAllVideoActivity sends; it is filled before
     * the check in onCreate.
     */
    @Autowired(name = "id")
    @JvmField
    var videoId:Int=0

    /**
     * Holds the last fetched entity; it is null until the request succeeds and stays null if it
     * fails.
     */
    private var videoEntity:BranchSchoolVideoEntity?=null

    private lateinit var courseDetailViewModel:CourseViewModel

    /**
     * Built lazily in initView, which runs after injection, so the comments fragment gets the real
     * videoId rather than 0.
     */
    private val fragmentList by lazy {
        listOf(
            CoursePageEntity(name = getString(R.string.video_detail_intro),
                fragment = CourseIntroFragment()),
            CoursePageEntity(name = getString(R.string.course_detail_comments),
                fragment = CourseAppraiseFragment.newInstance(videoId,"video"))
        )
    }

    private fun initView(){
        viewPager.adapter=CourseDetailPagerAdapter(supportFragmentManager,fragmentList)
        tabLayout.setupWithViewPager(viewPager)

        // The payment group from this layout is hidden on this screen.
        paymentGroup.visibility=View.GONE
    }

    private fun playVideo(entity: BranchSchoolVideoEntity) {
        // Stores the entity in the activity-scoped view model, then sets up the player with its
        // URL, title and cover.
        courseDetailViewModel.setBranchSchoolVideo(entity)
        initVideoView(entity.video_url,entity.title,true,entity.cover)
    }

    private fun requestData(){
        lifecycleScope.launch {
            // hideLoading runs after the fetch whether it succeeds or not, because exceptions are
            // caught and turned into null.
            showLoading()
            videoEntity=try {
                CourseRepository.getCourseService()
                        .getBranchSchoolVideo(videoId)
                        .getDataSafe()
            }catch (e:Exception){
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            videoEntity?.let{
                playVideo(it)
            }
            hideLoading()
        }
    }

    /**
     * Returns the full-window player while one exists, otherwise the inline one, so callers of
     * curPlay act on the player on screen.
     */
    override val curPlay: GSYVideoPlayer get() {
        return if(detailPlayer.fullWindowPlayer!=null){
            detailPlayer.fullWindowPlayer
        }else{
            detailPlayer
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        if(!GsonHelper.isValidId(videoId)){
            ToastUtils.show("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_course_detail)

        // Must be assigned before requestData, because playVideo uses this lateinit field.
        courseDetailViewModel=ViewModelProvider(this).get(CourseViewModel::class.java)
        initView()
        requestData()
    }
}
