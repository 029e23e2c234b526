/*
 * Shows one discussion post with its comments, and lets the user like the post, page through
 * comments and reply to the post or to a comment. onCreate fills and checks discussId, then
 * initView wires the header, list, refresh, load-more and send-key listeners before the first
 * requestData. A refresh fetches the post into discussEntity and binds the header, then fetches
 * the first comment page; load more fetches only the next page. discussEntity and replyComment are
 * shared by the listeners: the first supplies the post id for the comment, like and send requests,
 * and the second picks the reply target.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.detial

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.business.main.ui.bbs.data.BbsRepository
import com.beltevan.phone.android.business.main.ui.bbs.data.DiscussDetailEntity
import com.beltevan.phone.android.text.DisplayUtils
import com.beltevan.phone.android.text.toYmd
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.utils.ClickGuard
import com.beltevan.phone.android.utils.KeyboardUtils
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import lib.kit.data.json.gson.GsonHelper
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.activity_discuss_detail.*
import kotlinx.android.synthetic.main.item_bbs_discuss_detail_header.view.*
import kotlin.properties.Delegates
import kotlinx.coroutines.launch

@Route(path = "/main/discussDetail")
class DiscussDetailActivity : BaseActivity() {


    /**
     * Filled from the route's extras by the ARouter inject call in onCreate.
     */
    @Autowired
    @JvmField
    var discussId: Int = 0

    private var discussEntity: DiscussDetailEntity? = null
    /**
     * Comment the next sent text replies to; null makes it a reply to the post itself.
     */
    private var replyComment: Comment? = null

    /**
     * Assigned once in initView; reading it before then throws IllegalStateException.
     */
    protected var headerView by Delegates.notNull<View>()


    private val commentAdapter: DiscussCommentAdapter by lazy {
        DiscussCommentAdapter(lifecycleScope, ArrayList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inject runs first so discussId holds the routed value when it is checked below.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        // An invalid id ends the screen before the layout is set, so initView and requestData
        // never run.
        if (!GsonHelper.isValidId(discussId)) {
            ToastUtils.show("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_discuss_detail)


        initView()
        requestData(false)
    }

    private fun initView() {
        swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { requestData(false) }
        }

        headerView = View.inflate(this, R.layout.item_bbs_discuss_detail_header, null)

        // Does nothing until a detail has been loaded.
        headerView.tvLikeCount.setOnClickListener {
            discussEntity?.let {
                toggleLike(headerView.tvLikeCount, it)
            }
        }
        headerView.tvCommentCount.setOnClickListener {
            // Clearing the target makes the next comment a reply to the post, and the hint shows
            // the post author.
            replyComment = null
            discussEntity?.member_info?.let {
                updateReplyHint(it)
            }
        }

        commentAdapter.addHeaderView(headerView)
        rvList.apply {
            adapter = commentAdapter
            layoutManager = LinearLayoutManager(this@DiscussDetailActivity)
        }


        commentAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                requestData(true)
            }
        })

        // Tapping a comment makes it the reply target; its id is sent as the parent in
        // sendComment.
        commentAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                (adapter.getItemOrNull(position) as? Comment)?.let {
                    replyComment = it
                    updateReplyHint(it.member_info)
                }
            }
        })

        // On the keyboard's send action the keyboard is hidden and the trimmed text is sent.
        // Returning false leaves the event unconsumed.
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val comment = etInput.apply {
                    KeyboardUtils.hideKeyboard(this)
                }.text.toString().trim()
                sendComment(comment)
            }
            false
        }

    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            // Load more stays off and the spinner shows while the request runs, so a scroll cannot
            // start another page on top of this one.
            commentAdapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // Load more continues from the number of comments held; a refresh restarts at offset 0.
            val start = if (loadMore) commentAdapter.data.size else 0

            if (!loadMore) {
                // The detail is fetched only on refresh. Load more reuses the stored entity. A
                // failure is logged, keeps the stored entity, and leaves the header as it was.
                discussEntity = try {
                    BbsRepository.bbsApi.getDiscussDetail(discussId).getDataSafe()
                } catch (e: Exception) {
                    Logger.error("getDataSafe error e=${e.message}")
                    discussEntity
                }
                discussEntity?.let {
                    bindHeader(it)
                }
            }

            val comments = try {
                // The comment request takes its post id from discussEntity, so it relies on a
                // detail having been loaded. A failure is logged and gives null, which leaves the
                // list as it was.
                CoreRepository.coreService.getCommentList("post", discussEntity!!.id, start).getDataSafe()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            // Re-enabled on both success and failure so paging can be retried.
            commentAdapter.loadMoreModule.isEnableLoadMore = true
            swipeRefreshLayout?.isRefreshing = false
            comments?.let {
                appendComments(it, loadMore)
            }
        }
    }

    /**
     * A refresh replaces the list, and a load more appends to it. For example, a refresh returning
     * 20 comments fills the list and keeps paging open; the next load more asks from offset 20,
     * and a page of 12 then ends paging.
     */
    private fun appendComments(comments: List<Comment>, loadMore: Boolean) {
        if (!loadMore) {
            commentAdapter.data.clear()
        }
        commentAdapter.addData(comments)

        // fewer than 20 comments returned means there are no more to load
        if (comments.size < 20) {
            commentAdapter.loadMoreModule.loadMoreEnd()
        } else {
            commentAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * Rapid repeated taps are dropped by ClickGuard. The item is the stored discussEntity, so its
     * fields are changed in place and later binds see the new state.
     */
    private fun toggleLike(v: TextView, item: DiscussDetailEntity) {
        if (ClickGuard.isFastClick()) return

        lifecycleScope.launch {
            val body = LikeBody(item.id, "post")
            // The count and flag change only when the request reports success. For example, 5 not
            // liked becomes 6 liked, and unliking brings it back to 5.
            if (!item.is_liked) {
                if (CoreRepository.giveLike(null, body)) {
                    item.is_liked = true
                    item.show_like_count += 1
                }

            } else {
                if (CoreRepository.cancelLike(null, body)) {
                    item.is_liked = false
                    item.show_like_count -= 1
                }
            }

            // Runs after either outcome, so a failed request just redraws the unchanged values.
            updateLikeCount(v, item)
        }
    }

    private fun sendComment(comment: String) {
        lifecycleScope.launch {

            // Sending is ignored until a detail has been loaded.
            val entity = discussEntity ?: return@launch
            val commentBody = CommentBody(entity.id, "post", comment, replyComment?.id)
            // On success the input is cleared and the returned comment is appended at the end of
            // the list. The header count text is parsed and incremented, so "12" becomes "13".
            CoreRepository.commitComment(this@DiscussDetailActivity, commentBody)?.let {
                etInput.setText("")
                commentAdapter.addData(it)
                headerView.tvCommentCount.apply {
                    text = (text.toString().toInt() + 1).toString()
                }
            }
        }
    }

    /**
     * Fills every header view from the fetched entity. It runs on each successful refresh.
     */
    private fun bindHeader(discussEntity: DiscussDetailEntity) {
        Glide.with(headerView.ivAvatar)
                .load(discussEntity.member_info.avatar_url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(headerView.ivAvatar)

        headerView.tvUserName.apply {
            text = discussEntity.member_info.nick
        }
        headerView.tvCreateTime.apply {
            text = discussEntity.created_at.toYmd()
        }
        headerView.tvContent.apply {
            text = discussEntity.content
        }
        headerView.tvLikeCount.apply {
            text = discussEntity.like_count.toString()
        }
        headerView.tvSeeCount.apply {
            text = discussEntity.comment_count.toString()
        }
        headerView.tvCommentCount.apply {
            text = discussEntity.show_comment_count.toString()
        }
        // Replaces the text set above with show_like_count and sets the selected state from
        // is_liked.
        updateLikeCount(headerView.tvLikeCount, discussEntity)
        headerView.ivVipIcon.apply {
            visibility = if (discussEntity.member_info.is_vip) View.VISIBLE else View.GONE
        }
        headerView.tvLikeCount.apply {
            isSelected = discussEntity.is_liked
        }

        headerView.tvTotal.apply {
            text = "共${discussEntity.show_comment_count}条回复"
        }

        // The cover is hidden for a null or blank URL. Otherwise it is shown and loaded with 4dp
        // rounding on all four corners.
        if (discussEntity.pic_url.isNullOrBlank()) {
            headerView.ivCover.visibility = View.GONE
        } else {
            headerView.ivCover.visibility = View.VISIBLE
            val d4 = DisplayUtils.dpToPx(4).toFloat()
            Glide.with(headerView.ivCover)
                    .load(discussEntity.pic_url)
                    .apply(RequestOptions.bitmapTransform(GranularRoundedCorners(d4, d4, d4, d4)))
                    .into(headerView.ivCover)
        }
        // Sets the input hint to the post author's nick.
        updateReplyHint(discussEntity.member_info)
    }

    /**
     * Shared by bindHeader and toggleLike so the count text and the selected state always come
     * from the same item.
     */
    private fun updateLikeCount(tvLikeCount: TextView, item: DiscussDetailEntity) {
        tvLikeCount.apply {
            text = item.show_like_count.toString()
            isSelected = item.is_liked
        }
    }

    /**
     * Puts the given user's nick into the input hint as the visible reply target.
     */
    private fun updateReplyHint(userEntity: UserEntity) {
        etInput.apply {
            hint = "回复${userEntity.nick}："
        }
    }

}
