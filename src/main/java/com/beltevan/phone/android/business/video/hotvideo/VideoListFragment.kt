/*
 * Shows a two-column grid of hot videos for one category tag, loaded page by page with
 * pull-to-refresh and load-more. newInstance puts the tagId into the arguments, and onCreate reads
 * it back. onViewCreated sets up the list and then makes the first request. requestAdverts fetches
 * from offset 0 or from the current item count, and applyAdverts either replaces or appends the
 * items and decides whether more pages remain. The single lazy adapter holds the list and is also
 * the source of the next offset.
 */
package com.beltevan.phone.android.business.video.hotvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.business.course.CourseRepository
import com.beltevan.phone.android.business.main.ui.course.VideoAdvert
import com.beltevan.phone.android.business.main.ui.course.adapter.CourseVideoAdapter
import com.beltevan.phone.android.common.log.Logger
import kotlinx.coroutines.launch

class VideoListFragment: Fragment() {

    companion object {
        /**
         * tagId goes into arguments and survives re-creation, while tagName is only set on this
         * instance and falls back to "" on a re-created fragment.
         */
        fun newInstance(tagId: Int, tagName: String) = VideoListFragment().apply {
            this.tagName = tagName
            arguments = Bundle().apply {
                putInt("tagId", tagId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // getInt yields 0 when the key is absent, which matches the field default.
            tagId = getInt("tagId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        requestAdverts(false)
    }

    private fun setupList() {
        val rvList = requireView().findViewById<RecyclerView>(ViewIds.rvList)
        rvList.layoutManager = GridLayoutManager(requireContext(), 2)
        rvList.adapter = adapter.apply {
            setGridSpanSizeLookup(VideoItemConfig)
        }
        adapter.loadMoreModule.setOnLoadMoreListener {
            requestAdverts(true)
        }
        // Only VideoAdvert items open the detail screen, and taps on other item types do nothing.
        adapter.setOnItemClickListener { adapter, _, position ->
            adapter.data[position].apply {
                if (this is VideoAdvert) {
                    ARouter.getInstance().build("/course/videoDetail")
                        .withInt("id", this.id)
                        .navigation(requireContext())
                }
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener {
                requestAdverts(false)
            }
        }
    }

    private fun requestAdverts(isLoadMore: Boolean) {
        lifecycleScope.launch {
            adapter.loadMoreModule.isEnableLoadMore = false
            val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById(ViewIds.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = true
            // For example, with 40 items shown, load-more asks for offset 40, and a refresh always
            // asks for offset 0.
            val index: Int = if (isLoadMore) adapter.data.size else 0
            val result: List<VideoAdvert>? = try {
                CourseRepository.getCourseService().getHotVideos(tagId, index).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            // the view may be gone once the request returns
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
            // On failure the current items stay as they are and only the spinner stops.
            result?.apply {
                applyAdverts(result, isLoadMore)
            }
        }
    }

    private fun applyAdverts(list: List<VideoAdvert>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            // A refresh clears the old items first so the new first page replaces them instead of
            // being appended.
            adapter.data.clear()
        }
        adapter.addData(list)
        // A page of fewer than 20 items is taken as the last one. Returning 20 keeps load-more
        // active, while 13 ends it.
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * Created lazily on first use, and setupList and every request share this one instance.
     */
    private val adapter: CourseVideoAdapter by lazy { CourseVideoAdapter(ArrayList(), R.layout.item_common_video) }
    private var tagId: Int = 0
    var tagName: String = ""


}
