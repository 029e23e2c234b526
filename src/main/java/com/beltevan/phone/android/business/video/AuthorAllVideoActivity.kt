/*
 * Shows an author's videos in a two-column grid, loaded page by page from the course service by
 * offset. Pull-to-refresh and the adapter's load-more both call requestData, which sends offset 0
 * or the current item count, and bindVideos then replaces or appends the list. onCreate must
 * inject the routed arguments before authorId is checked. Tapping a video item opens the video
 * detail route with that video's id.
 */
package com.beltevan.phone.android.business.video

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.business.main.ui.course.adapter.CourseVideoAdapter
import com.beltevan.phone.android.common.log.Logger
import kotlinx.android.synthetic.main.activity_author_all_video.*
import kotlinx.coroutines.launch
import lib.kit.ui.toast.ToastUtils
import lib.kit.data.json.gson.GsonHelper

@Route(path = "/main/authorAllVideo")
class AuthorAllVideoActivity : BaseActivity() {

    /**
     * Set by the router injection in onCreate from the launching request; keeps 0 if the caller
     * passes nothing.
     */
    @Autowired
    @JvmField
    var authorId=0

    /**
     * Only used to build the action bar title; the default stays when no name is passed.
     */
    @Autowired
    @JvmField
    var authorName="他"

    /**
     * Created on first use in initView with an empty list, which bindVideos later clears or
     * appends to.
     */
    private val adapter by lazy {
        CourseVideoAdapter(arrayListOf(),R.layout.item_common_video)
    }
    private fun initView(){
        rvList.layoutManager= GridLayoutManager(this, 2)
        rvList.adapter=adapter.apply {
            // each item takes a single span of the grid
            setGridSpanSizeLookup { _, _, _ -> 1 }
        }
        // Each load-more asks for the next page, using the number of items already shown as the
        // offset.
        adapter.loadMoreModule.setOnLoadMoreListener(object:OnLoadMoreListener{
            override fun onLoadMore() {
                requestData(true)
            }

        })
        // Only VideoAdvert items navigate; taps on any other item type are ignored.
        adapter.setOnItemClickListener{adapter, _, position ->
            val item=adapter.data[position]
            when(item){
                is VideoAdvert->{
                    ARouter.getInstance().build("/course/videoDetail")
                            .withInt("id",item.id)
                            .navigation(this)
                }
            }
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // A refresh reloads from offset 0, and the result replaces the whole list.
        swipeRefreshLayout.setOnRefreshListener {
            requestData(false)
        }
    }

    private fun bindVideos(list:List<VideoAdvert>, isLoadMore: Boolean) {
        if(!isLoadMore){
            adapter.data.clear()
        }
        adapter.addData(list)

        // Pages hold 20 items: a page of 13 ends load-more for good, while a page of 20 leaves it
        // ready for another request.
        if((list.size)<20){
            adapter.loadMoreModule.loadMoreEnd()
        }else{
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean){
        lifecycleScope.launch {
            // Turned off while the request is in flight so the list's load-more trigger can't
            // start a second, overlapping request.
            adapter.loadMoreModule.isEnableLoadMore=false
            swipeRefreshLayout.isRefreshing=true
            var videos:List<VideoAdvert>?=null
            // With 40 items loaded, load-more requests start=40; a refresh always sends 0.
            val start=if(isLoadMore){
                adapter.data.size
            }else{
                0
            }
            videos=try {
                CourseRepository.getCourseService()
                        .getAuthorAllVideo(authorId, start)
                        .getDataSafe()
            }catch (e:Exception){
                Logger.error("getDataSafe error e=${e.message}")
                // On failure videos stays null, so the list is left unchanged, but load-more and
                // the spinner are still reset below.
                null
            }
            adapter.loadMoreModule.isEnableLoadMore=true
            swipeRefreshLayout?.isRefreshing=false
            videos?.let {
                bindVideos(it,isLoadMore)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the id check below, or authorId would still be its default.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        // An id that fails isValidId closes the screen before any layout is set or request is sent,
        // so the code after this never runs without a usable author.
        if(!GsonHelper.isValidId(authorId)){
            ToastUtils.show("页面参数错误")
            finish()
            return
        }

        setContentView(R.layout.activity_author_all_video)
        // Sets the title only when the activity has an action bar.
        supportActionBar?.let {
            it.title = "${authorName}的全部视频"
        }
        initView()
        requestData(false)
    }
}
