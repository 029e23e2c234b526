/*
 * Shows a paged list of comments for one product and lets the user post a new comment or reply to
 * a tapped one. Product type and id arrive as arguments built by newInstance and are read in
 * onCreate. onViewCreated wires the list, the refresh control and the input, then loads the first
 * page. Refresh and load-more both go through requestData, which fetches by offset and hands the
 * result to renderComments. A tapped comment becomes the reply target for sendComment until
 * onResume clears it, and the input area is hidden when the shared activity view model reports no
 * access.
 */
package com.beltevan.phone.android.business.course.appraise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.course.CourseViewModel
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.text.hideSoftInput
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.view.ClearEditText
import kotlinx.coroutines.launch

class CourseAppraiseFragment : BaseFragment() {
    /**
     * Defaults that stay in effect when the fragment has no arguments.
     */
    private var productType = "course"
    private var productId = 0

    /**
     * Scoped to the host activity, so the same instance is shared with that activity and its other
     * fragments.
     */
    private val viewModel by activityViewModels<CourseViewModel>()

    private val adapter by lazy {
        AppraiseAdapter(
            lifecycleScope,
            arrayListOf()
        )
    }
    /**
     * Reply target whose id is sent as the parent in sendComment; null means a top-level comment.
     */
    private var selectedComment: Comment? = null

    private fun setupViews() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .apply {
                setColorSchemeResources(R.color.colorPrimary)
                // Pull-to-refresh reloads from offset 0, so the current list is replaced rather
                // than extended.
                setOnRefreshListener { requestData(false) }
            }

        val rvList = requireView().findViewById<RecyclerView>(ViewIds.rvList)
        rvList.adapter = adapter
        rvList.layoutManager = LinearLayoutManager(context)

        adapter.loadMoreModule.setOnLoadMoreListener {
            requestData(true)
        }
        // Tapping a comment makes it the reply target and puts its author's nick in the input
        // hint.
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            (baseQuickAdapter.getItem(position) as? Comment)?.let {
                selectedComment = it
                setReplyHint(it.member_info)
            }
        }

        requireView().findViewById<ClearEditText>(ViewIds.etInput)
            .apply {
                // Only the IME send action posts the comment; returning false leaves the editor's
                // default handling of the action in place.
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        hideSoftInput()
                        val comment = text.toString().trim()
                        sendComment(comment)
                    }

                    return@setOnEditorActionListener false
                }
                hint = "快来评价下此课程吧"
            }
    }


    /**
     * A refresh clears the list before adding, while load-more appends. A page of 20 marks loading
     * complete so more can be requested; a page of 7 calls loadMoreEnd and stops further load-more
     * requests.
     */
    private fun renderComments(list: List<Comment>, isLoadMore: Boolean) {
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)
        adapter.setEmptyView(R.layout.nb_common_list_empty_view)

        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load-more stays off while this request runs, so scrolling cannot start an
            // overlapping request; it is switched back on once the call has finished.
            adapter.loadMoreModule.isEnableLoadMore = false
            val refreshLayout =
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            refreshLayout.isRefreshing = true

            // The offset is the number of comments already shown; after two full pages it is 40.
            val start = if (isLoadMore) adapter.data.size else 0

            // A failed request is logged and yields null, which leaves the current list as it is.
            val list = try {
                CoreRepository.coreService.getCommentList(productType, productId, start)
                    .dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            // the view may be gone once the request returns
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
            list?.let {
                renderComments(it, isLoadMore)
            }
        }
    }

    /**
     * The comment is posted with the product and the selected parent. A non-null result clears the
     * input and appends the returned comments to the end of the list.
     */
    private fun sendComment(comment: String) {
        lifecycleScope.launch {
            val commentBody = CommentBody(
                productId,
                productType,
                comment,
                selectedComment?.id
            )
            val commentList = CoreRepository.commitComment(this@CourseAppraiseFragment, commentBody)
            if (commentList != null) {
                view?.findViewById<ClearEditText>(ViewIds.etInput)
                    ?.setText("")
                adapter.addData(commentList)
            }
        }
    }

    private fun setReplyHint(userEntity: UserEntity) {
        requireView().findViewById<ClearEditText>(ViewIds.etInput)
            .apply { hint = "回复" + userEntity.nick + "：" }
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the screen drops any reply target and restores the default hint.
        selectedComment = null
        requireView().findViewById<ClearEditText>(ViewIds.etInput)
            .apply { hint = "快来评价下此课程吧" }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        requestData(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.accessStatusLiveData.observe(viewLifecycleOwner, Observer {
            // Only an explicit false hides the input; true or null leaves it as it is.
            if (it == false) {
                requireView().findViewById<View>(ViewIds.bottomInputContainer).visibility = View.GONE
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to the same defaults as the fields.
        arguments?.let {
            productType = it.getString("productType", "course")
            productId = it.getInt("productId", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_course_appraise, container, false)
    }

    companion object Factory {
        /**
         * These keys must match the ones read in onCreate.
         */
        fun newInstance(productId: Int, productType: String): CourseAppraiseFragment {
            val fragment = CourseAppraiseFragment()
            val args = Bundle()
            args.putString("productType", productType)
            args.putInt("productId", productId)
            fragment.arguments = args
            return fragment
        }
    }
}
