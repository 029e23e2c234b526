/*
 * Shows one article with a paged list of its comments, and lets the user like, share, comment and
 * reply. onCreate fills articleId from the route, checks it, builds the views, then calls
 * requestData(false), which loads the article detail and its first comments. Scrolling to the end
 * calls requestData(true), which fetches more comments using the current list size as the offset.
 * The header view is created in initRecyclerView and read by setPageData, so initView must run
 * before any data is rendered. replyComment is shared by the list's tap handler, the comment-count
 * tap handler and sendComment.
 */
package com.beltevan.phone.android.business.article.detail

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.ArticleApi
import com.beltevan.phone.android.business.article.ArticleRepository
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.course.appraise.AppraiseAdapter
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.text.hideSoftInput
import com.beltevan.phone.android.text.loadHtmlText
import com.beltevan.phone.android.text.setHtmlContent
import com.beltevan.phone.android.support.share.ShareContent
import com.beltevan.phone.android.support.share.ShareHelper
import com.beltevan.phone.android.support.share.SocializePlatform
import com.beltevan.phone.android.utils.ClickGuard
import com.beltevan.phone.android.view.ClearEditText
import lib.kit.ui.toast.ToastUtils
import lib.kit.data.json.gson.GsonHelper
import kotlin.properties.Delegates
import kotlinx.coroutines.launch

/**
 * 文章详情
 */
@Route(path = "/article/articleDetail")
class ArticleDetailActivity : BaseActivity() {

    /**
     * Filled by ARouter.inject in onCreate. It keeps the default 0 if the route passed no value,
     * and onCreate rejects any value that GsonHelper.isValidId refuses.
     */
    @Autowired
    @JvmField
    var articleId = 0

    /**
     * The comment being replied to. Its id goes into CommentBody, and null sends a top-level
     * comment. Sending does not clear it, so later comments go to the same target until the
     * comment-count label is tapped.
     */
    private var replyComment: Comment? = null
    /**
     * Kept across load-more requests and read by shareArticle for the title. A failed refresh sets
     * it to null.
     */
    private var articleDetail: ArticleDetailEntity? = null

    private val articleService: ArticleApi by lazy {
        ArticleRepository.instance
    }

    /**
     * Starts with an empty list. initRecyclerView attaches the header and the load-more listener.
     */
    private val adapter by lazy {
        AppraiseAdapter(lifecycleScope, mutableListOf())
    }

    private fun loadMore() {
        requestData(true)
    }

    /**
     * A fresh load fills the header and replaces the list, while load-more only appends.
     */
    private fun renderComments(
        isLoadMore: Boolean,
        articleDetail: ArticleDetailEntity?,
        list: List<Comment>
    ) {
        if (!isLoadMore) {
            articleDetail?.also {
                setPageData(it)
            }
        }
        if (!isLoadMore) {
            adapter.data.clear()
        }
        adapter.addData(list)

        // Fewer than 20 items counts as the last page. For example, 12 items calls loadMoreEnd and
        // stops further loading, while 20 items calls loadMoreComplete so the next scroll loads
        // again. A failed request yields an empty list and also ends loading.
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(loadMore: Boolean) {
        lifecycleScope.launch {
            var list: List<Comment>? = null
            // The spinner shows and load-more is off while the request runs, so a second page
            // request cannot start with the same offset.
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
            adapter.loadMoreModule.isEnableLoadMore = false
            if (!loadMore) {
                // Errors are logged and swallowed. A null detail gives an empty list, so the
                // header is left as it was and the existing comments are cleared.
                articleDetail = try {
                    articleService.getArticleDetail(articleId, 0)
                        .getDataSafe()
                } catch (e: Exception) {
                    Logger.error("getDataSafe error e=${e.message}")
                    null
                }
                list = articleDetail?.comments
            } else {
                // The number of comments already shown is the offset for the next page. For
                // example, 20 items requests the page starting at 20.
                val size = adapter.data.size
                try {
                    list = CoreRepository.coreService
                        .getCommentList("article", articleId, size)
                        .getDataSafe()
                } catch (e: Exception) {
                    Logger.error("getDataSafe error e=${e.message}")
                }
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
            renderComments(loadMore, articleDetail, list ?: mutableListOf())

        }
    }

    private fun sendComment(comment: String) {
        lifecycleScope.launch {
            CommentBody(
                articleId,
                "article",
                comment,
                replyComment?.id
            ).also {
                // commitComment yields null on failure. In that case the typed text stays in the
                // box. On success the new comment is added at the end of the list.
                val newComment = CoreRepository.commitComment(this@ArticleDetailActivity, it)
                if (newComment != null) {
                    findViewById<ClearEditText>(ViewIds.etInput).setText("")
                    adapter.addData(newComment)
                }
            }
        }
    }

    /**
     * Delegates.notNull throws if this is read before initRecyclerView assigns it.
     */
    private var headerView: View by Delegates.notNull()

    private fun setPageData(articleDetailEntity: ArticleDetailEntity) {

        headerView.findViewById<TextView>(ViewIds.tvCollectionCount).text =
            articleDetailEntity.share_count.toString()
        headerView.findViewById<TextView>(ViewIds.tvCommentCount).text =
            articleDetailEntity.show_comment_count.toString()

        // The same HTML body goes to both the text view and the bridge web view.
        headerView.findViewById<TextView>(ViewIds.tvArticleContent).setHtmlContent(
            articleDetailEntity.detail
        )

        headerView.findViewById<BridgeWebView>(ViewIds.webView).loadHtmlText(articleDetailEntity.detail)

        findViewById<TextView>(ViewIds.tvTitle).text = articleDetailEntity.title

        updateLikeState(articleDetailEntity)

        findViewById<TextView>(ViewIds.etInput).run {
            hint = "评论："
        }
        // Each refresh sets a new listener, which captures the newest entity. Local state changes
        // only when the server call returns true. For example, not liked with count 5 becomes
        // liked with 6 on success. ClickGuard drops rapid repeated taps.
        headerView.findViewById<LinearLayout>(ViewIds.llLike).setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            lifecycleScope.launch {
                val likeBody = LikeBody(articleId, "article")
                if (!articleDetailEntity.is_liked) {
                    if (CoreRepository.giveLike(this@ArticleDetailActivity, likeBody)) {
                        articleDetailEntity.is_liked = true
                        articleDetailEntity.show_like_count += 1
                    }
                } else {
                    if (CoreRepository.cancelLike(this@ArticleDetailActivity, likeBody)) {
                        articleDetailEntity.is_liked = false
                        articleDetailEntity.show_like_count -= 1
                    }
                }
                updateLikeState(articleDetailEntity)
            }
        }
    }

    private fun shareArticle(socializePlatform: SocializePlatform) {
        // The title is wrapped in 【】, so "Intro" becomes "【Intro】". Before any detail has loaded,
        // the fixed text is used instead.
        val title =
            articleDetail?.title?.let { "【$it】" } ?: "示例学堂-公考培训专家"
        val url: String = ShareHelper.buildShareUrl(
            "article",
            articleId
        )
        val shareContent = ShareContent(
            url,
            null,
            title,
            "示例学堂-公考培训专家"
        )
        ShareHelper.shareTo(
            this,
            shareContent,
            socializePlatform
        )
    }

    /**
     * The selected state mirrors is_liked, so the label's look follows the like state.
     */
    private fun updateLikeState(articleDetailEntity: ArticleDetailEntity) {
        headerView.findViewById<TextView>(ViewIds.tvCollectionCount).run {
            text = articleDetailEntity.show_like_count.toString()
            isSelected = articleDetailEntity.is_liked
        }
    }

    /**
     * The hint shows whom the next comment answers, as "回复" plus the nickname plus "：".
     */
    private fun updateReplyHint(userEntity: UserEntity) {
        findViewById<ClearEditText>(ViewIds.etInput).run {
            hint = "回复" + userEntity.nick + "："
        }
    }

    private fun initView() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(ViewIds.ivShare).setOnClickListener {
            // The two callbacks share to WEIXIN_CIRCLE and WEIXIN respectively.
            ShareHelper.showShareDialog(supportFragmentManager,
                { shareArticle(SocializePlatform.WEIXIN_CIRCLE) },
                { shareArticle(SocializePlatform.WEIXIN) })
        }
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            requestData(false)
        }
        initRecyclerView()

        // Only the send action submits the trimmed text. Returning false leaves the editor's
        // default handling of the action in place.
        findViewById<ClearEditText>(ViewIds.etInput).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                findViewById<ClearEditText>(ViewIds.etInput).hideSoftInput()
                val comment = findViewById<ClearEditText>(ViewIds.etInput).text.toString().trim()
                sendComment(comment)
            }
            false
        }

        // Tapping a comment makes it the reply target. The safe cast skips any item that is not a
        // Comment.
        adapter.setOnItemClickListener { adapter, _, position ->
            val comment = adapter.getItem(position) as? Comment
            if (comment != null) {
                replyComment = comment
                updateReplyHint(comment.member_info)
            }
        }

        // Tapping the comment count goes back to top-level comments.
        headerView.findViewById<TextView>(ViewIds.tvCommentCount).setOnClickListener {
            replyComment = null
            findViewById<ClearEditText>(ViewIds.etInput).hint = "评论："
        }
    }

    private fun initRecyclerView() {
        // Inflated without a parent and added as the adapter header. This must happen before
        // setPageData first reads headerView.
        headerView = View.inflate(this, R.layout.item_header_article_detail, null)
        adapter.setHeaderView(headerView)
        findViewById<RecyclerView>(ViewIds.rvList).apply {
            adapter = this@ArticleDetailActivity.adapter
            layoutManager = LinearLayoutManager(this@ArticleDetailActivity)
        }

        adapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before super.onCreate, so articleId is set before any other setup.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)

        // An invalid id shows a toast and closes the page. The return stops before initView, so no
        // request is made.
        if (!GsonHelper.isValidId(articleId)) {
            ToastUtils.show("页面参数错误")
            finish()
            return
        }

        initView()
        requestData(false)
    }
}
