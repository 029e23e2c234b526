/*
 * Shows the intro page for either a course or a branch-school video, both supplied through a
 * CourseViewModel scoped to the host activity. onCreateView inflates the layout, and
 * onActivityCreated subscribes to three LiveData streams tied to the view lifecycle: detail HTML
 * goes to webView, a course detail goes to updateCourseView, and a video goes to updateVideoView.
 * updateVideoView also pushes video.detail back into the view model, so the HTML observer renders
 * it. The binders wire click listeners that open the handout dialog, a two-target share dialog,
 * the author page through ARouter, or a follow toggle. The follow toggle calls CoreRepository and
 * changes the entity's flag in place only when the call reports success.
 */
package com.beltevan.phone.android.business.course.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.observe
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.course.BranchSchoolVideoEntity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.course.CourseViewModel
import com.beltevan.phone.android.business.course.MaterialEntity
import com.beltevan.phone.android.business.course.dialog.PDFDownloadDialog
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.LikeBody
import com.beltevan.phone.android.text.loadHtmlText
import com.beltevan.phone.android.text.toYmd
import com.beltevan.phone.android.support.share.ShareContent
import com.beltevan.phone.android.support.share.ShareHelper
import com.beltevan.phone.android.support.share.SocializePlatform
import com.beltevan.phone.android.utils.ClickGuard
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.fragment_course_intro.*
import kotlinx.coroutines.launch

class CourseIntroFragment : BaseFragment() {

    /**
     * Because it is scoped to the activity, this is the same view model instance the host activity
     * and its other fragments use, so detail loaded there reaches these observers.
     */
    private val courseViewModel: CourseViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun shareCourse(socializePlatform: SocializePlatform, courseDetail: CourseDetailEntity) {
        // The link id is read from the view model's current course detail and falls back to 0 when
        // that is null, while the title comes from the courseDetail argument.
        val courseId = courseViewModel.courseDetail?.id ?: 0
        val shareContent = ShareContent(
            ShareHelper.buildShareUrl("course", courseId),
            null,
            "【${courseDetail.title}】",
            "示例学堂-公考培训专家"
        )
        ShareHelper.shareTo(requireContext(), shareContent, socializePlatform)
    }
    private fun shareVideo(socializePlatform: SocializePlatform, video: BranchSchoolVideoEntity) {
        // The link id is taken from the video LiveData's current value and falls back to 0 when it
        // is null, while the title comes from the video argument.
        val videoId = courseViewModel.branchSchoolVideoLiveData.value?.id ?: 0
        val shareContent = ShareContent(
            ShareHelper.buildShareUrl("video", videoId),
            null,
            "【${video.title}】",
            "示例学堂-公考培训专家"
        )
        ShareHelper.shareTo(requireContext(), shareContent, socializePlatform)
    }
    private fun showMaterialDialog(materials: ArrayList<MaterialEntity>?) {
        // A null or empty list returns without showing anything, so PDFDownloadDialog only ever
        // receives a non-empty list.
        if (materials.isNullOrEmpty()) {
            return
        }
        val dialog = PDFDownloadDialog.newInstance(materials)
        // Using childFragmentManager makes the dialog belong to this fragment rather than to the
        // activity, and it is shown with no tag.
        dialog.show(childFragmentManager, null)
    }

    //绑定课程详情数据
    private fun updateCourseView(courseDetail: CourseDetailEntity) {
        tvCourseTitle.text = courseDetail.title
        // The course and video binders share these views, and the video binder hides this entry,
        // so a course binding has to make it visible again.
        llSeePdf.visibility = View.VISIBLE

        // The listener below uses the materials from this binding. When the list is null or empty,
        // it calls ToastUtils.show instead of opening the dialog.
        val materials = courseDetail.materials

        llSeePdf.setOnClickListener {
            if (materials.isNullOrEmpty()) {
                ToastUtils.show("暂无讲义")
                return@setOnClickListener
            } else {
                showMaterialDialog(materials)
            }
        }

        // Each course emission replaces this listener, so the share actions always use the
        // courseDetail from the latest binding.
        llShare.setOnClickListener {
            ShareHelper.showShareDialog(
                childFragmentManager,
                { shareCourse(SocializePlatform.WEIXIN_CIRCLE, courseDetail) },  // 分享到微信朋友圈
                { shareCourse(SocializePlatform.WEIXIN, courseDetail) }         // 分享到微信好友
            )
        }
    }

    private fun updateFollowState(video: BranchSchoolVideoEntity) {
        val followTextView = tvFollowAuthor
        // Both the selected state and the label are derived from is_liked_author, so calling this
        // after any change keeps the two in step.
        followTextView.isSelected = video.is_liked_author
        followTextView.text = if (video.is_liked_author) "已关注" else "关注"
    }

    //绑定分校视频数据
    private fun updateVideoView(video: BranchSchoolVideoEntity) {
        llSeePdf.visibility = View.GONE //隐藏讲义的布局

        tvShareText.text = "分享视频"
        tvCourseTitle.text = video.title
        clAuthorIntro.visibility = View.VISIBLE
        // The id and nick are passed as route extras, read from the video captured in this
        // binding.
        clAuthorIntro.setOnClickListener {
            val data = ARouter.getInstance().build("/main/authorAllVideo")
            data.withInt("id", video.author.id)
            data.withString("name", video.author.nick)
            data.navigation(requireContext())
        }
        //讲师
        tvAuthorName.text = video.author.nick
        //创建时间
        tvCreateTime.text = "发布时间：${video.created_at.toYmd()}"
        //播放量
        tvPlayCount.text = "播放量：${video.play_count}"
        // The listener passes the same video object, and the toggle changes its flag in place, so
        // later clicks see the updated state.
        tvFollowAuthor.setOnClickListener {
            changeVideoFollowState(video)
        }
        updateFollowState(video)

        //分享
        llShare.setOnClickListener {
            ShareHelper.showShareDialog(
                childFragmentManager,
                { shareVideo(SocializePlatform.WEIXIN_CIRCLE, video) },
                { shareVideo(SocializePlatform.WEIXIN, video) }
            )
        }

        // setDetailText routes the video's HTML through detailTextLiveData, where the observer set
        // up in onActivityCreated loads it into webView.
        courseViewModel.setDetailText(video.detail)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        courseViewModel.detailTextLiveData.observe(viewLifecycleOwner) {
            // Null or empty text is skipped, so the webView keeps whatever it showed before.
            if (!it.isNullOrEmpty()) {
                webView.loadHtmlText(it)
            }
        }

        courseViewModel.courseDetailLiveData.observe(viewLifecycleOwner) {
            // Every emission rebinds the title and replaces the listeners, so repeated emissions
            // do not stack handlers.
            updateCourseView(it)
        }
        courseViewModel.branchSchoolVideoLiveData.observe(viewLifecycleOwner) {
            updateVideoView(it)
        }
    }

    //修改视频关注状态
    fun changeVideoFollowState(video: BranchSchoolVideoEntity) {
        // The outer coroutine only applies the ClickGuard check. A rapid repeat tap ends here, and
        // only a tap that passes starts the inner coroutine that does the request.
        lifecycleScope.launch {
            if (ClickGuard.isFastClick()) return@launch

            lifecycleScope.launch {
                // The second argument picks the target kind. Here "bUser" is for following the
                // author, while the course like uses "course" and the video like uses "video".
                val body = LikeBody(video.author.id, "bUser")

                // The current flag picks the call. For example, when is_liked_author is false,
                // giveLike runs, and a true result sets the flag to true and shows a toast. A
                // false result leaves the flag as it was.
                if (!video.is_liked_author) {
                    val response = CoreRepository.giveLike(this@CourseIntroFragment, body, false)
                    if (response) {
                        video.is_liked_author = true
                        ToastUtils.show("关注成功")
                    }
                } else {
                    val response = CoreRepository.cancelLike(this@CourseIntroFragment, body, false)
                    if (response) {
                        video.is_liked_author = false
                        ToastUtils.show("取消关注成功")
                    }
                }
                // This runs whether or not the request succeeded and redraws the label from the
                // flag, so a failed call shows the unchanged state.
                updateFollowState(video)
            }
        }
    }

    /**
     * Follows the same pattern for a course favorite, keyed by the course id with the "course"
     * kind. It updates is_liked and shows a toast but refreshes no view.
     */
    private fun changeCourseLikeState(courseDetail: CourseDetailEntity) {
        lifecycleScope.launch {
            if (ClickGuard.isFastClick()) return@launch

            lifecycleScope.launch {
                val body = LikeBody(courseDetail.id, "course")

                if (!courseDetail.is_liked) {
                    //点击收藏执行的方法
                    val response = CoreRepository.giveLike(this@CourseIntroFragment, body, false)
                    if (response) {
                        courseDetail.is_liked = true
                        ToastUtils.show("收藏成功")
                    }
                } else {
                    val response = CoreRepository.cancelLike(this@CourseIntroFragment, body, false)
                    if (response) {
                        courseDetail.is_liked = false
                        ToastUtils.show("取消收藏成功")
                    }
                }

            }
        }
    }

    /**
     * Same toggle for a video favorite, using the video's own id with the "video" kind rather than
     * its author's id, and it changes is_liked on the entity.
     */
    private fun changeVideoLikeState(video: BranchSchoolVideoEntity) {
        lifecycleScope.launch {
            if (ClickGuard.isFastClick()) return@launch

            lifecycleScope.launch {
                val body = LikeBody(video.id, "video")

                if (!video.is_liked) {
                    //点击收藏执行的方法
                    val response = CoreRepository.giveLike(this@CourseIntroFragment, body, false)
                    if (response) {
                        video.is_liked = true
                        ToastUtils.show("收藏成功")
                    }
                } else {
                    val response = CoreRepository.cancelLike(this@CourseIntroFragment, body, false)
                    if (response) {
                        video.is_liked = false
                        ToastUtils.show("取消收藏成功")
                    }
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With attachToRoot set to false, the container only supplies layout params, and the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_course_intro, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
