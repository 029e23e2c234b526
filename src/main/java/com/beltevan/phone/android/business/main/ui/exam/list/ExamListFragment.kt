/*
 * Shows a paged, pull-to-refresh list of exams filtered by an ExamFilterEntity from the fragment
 * arguments, and lets each row open its question or answer PDF or download it. newInstance stores
 * the filter, onCreate reads it back, and onViewCreated wires the list and swipe views before the
 * first request. requestData fetches a batch from ExamRepository, starting at the current item
 * count for load-more or at 0 for a refresh. showExamList then replaces or appends the rows.
 * Downloads go through PDFDownloadHelper, and the clicked row is redrawn on each progress event
 * and when the task ends.
 */
package com.beltevan.phone.android.business.main.ui.exam.list

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.beltevan.phone.android.business.course.dialog.DownloadableFile
import com.beltevan.phone.android.business.course.dialog.PDFDownloadHelper
import com.beltevan.phone.android.business.course.dialog.PDFDownloadListener
import com.beltevan.phone.android.business.exam.ExamAdapter
import com.beltevan.phone.android.business.main.ui.exam.ExamEntity
import com.beltevan.phone.android.business.main.ui.exam.ExamRepository
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.permission.getPermissionFromFragment
import lib.kit.ui.toast.ToastUtils
import kotlinx.android.synthetic.main.fragment_exam_list.*
import kotlinx.coroutines.launch

class ExamListFragment : Fragment() {

    /**
     * Stays null when no arguments were set; requestData then only shows an error toast.
     */
    private var filterEntity: ExamFilterEntity? = null

    private val adapter by lazy {
        ExamAdapter(arrayListOf())
    }

    private fun setupViews() {
        rvList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            (rvList.itemAnimator as? SimpleItemAnimator)
                    ?.run {
                        supportsChangeAnimations = false
                    }
            adapter = this@ExamListFragment.adapter
            this@ExamListFragment.adapter.loadMoreModule.setOnLoadMoreListener {
                requestData(true)
            }

            // 处理文件操作点击
            this@ExamListFragment.adapter.addChildClickViewIds(R.id.tvSeePdf, R.id.tvDownloadPdf, R.id.clContainer)

            // Only clicks on the three ids registered above reach this listener. A row whose data
            // is not an ExamEntity is ignored.
            this@ExamListFragment.adapter.setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.data[position] as? ExamEntity ?: return@setOnItemChildClickListener
                when (view.id) {
                    R.id.clContainer -> navigateToPdfPreview(requireContext(), item, item.question_url)
                    R.id.tvDownloadPdf ->
                        if (PDFDownloadHelper.getStatus(requireContext(), item) != StatusUtil.Status.COMPLETED) {
                            downloadPdf(item, position)
                        } else {
                            navigateToPdfPreview(requireContext(), item, item.question_url)
                        }
                    R.id.tvSeePdf -> navigateToPdfPreview(requireContext(), item, item.answer_url)
                }
            }
        }

        swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { requestData(false) }
        }
    }

    /**
     * The explicit pdfUrl wins, and the entity's own fileUrl() is used only when it is null.
     */
    private fun navigateToPdfPreview(context: Context, entity: DownloadableFile, pdfUrl: String?) {
        ARouter.getInstance().build("/course/previewPdf")
                .withString("pdfUrl", pdfUrl ?: entity.fileUrl())
                .withString("pdfTitle", entity.fileName())
                .navigation(context)
    }

    private fun downloadPdf(entity: DownloadableFile, position: Int) {
        lifecycleScope.launch {
            // The download starts only after this suspending permission check returns.
            val hasPermission = getPermissionFromFragment(
                    this@ExamListFragment,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    true
            )
            if (!hasPermission) {
                ToastUtils.show("存储权限未允许，无法下载")
                return@launch
            }
            // The application context outlives this fragment, which may be gone when the download ends.
            val context = requireContext().applicationContext
            PDFDownloadHelper.download(context, entity, object : PDFDownloadListener() {
                override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
                    // Redraws the row that was clicked so it can show the new download state.
                    adapter.notifyItemChanged(position)
                }

                override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                    adapter.notifyItemChanged(position)
                    // The row is redrawn for every end cause, but the file is handed to
                    // saveToDownloads only when the task completed.
                    if (StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED) {
                        task.file?.let { PDFDownloadHelper.saveToDownloads(context, it) }
                    }
                }
            })
        }
    }

    private fun showExamList(list: List<ExamEntity>, isLoadMore: Boolean) {
        // A refresh drops the old rows, while load-more keeps them and appends.
        if (isLoadMore.not()) {
            adapter.data.clear()
        }
        adapter.addData(list)
        adapter.setEmptyView(R.layout.nb_common_list_empty_view)
        // A batch smaller than 20 marks the end of the list. For example, 12 items call
        // loadMoreEnd, and 20 items call loadMoreComplete so another page can be requested.
        if (list.size < 20) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        if (filterEntity == null) {
            ToastUtils.show("页面数据错误")
            return
        }
        lifecycleScope.launch {
            // Load-more is off and the spinner is on while the request runs, and both are reset
            // after it, whether it succeeded or failed.
            adapter.loadMoreModule.isEnableLoadMore = false
            swipeRefreshLayout.isRefreshing = true
            // The offset is the number of rows already shown. For example, with 40 rows a
            // load-more asks from 40, and a refresh always asks from 0.
            val start = if (isLoadMore) adapter.data.size else 0
            val list = try {
                ExamRepository.examService.getExamList(
                        filterEntity!!.subjectId,
                        filterEntity!!.stageId,
                        filterEntity?.year,
                        filterEntity?.provinceId,
                        start
                ).dataSafe
            } catch (e: Exception) {
                // On a failure the list stays as it was. Only the spinner and load-more state are
                // reset.
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            // The ?. call skips the update if the synthetic view reference is null, for example
            // when the view was destroyed while the request was suspended.
            swipeRefreshLayout?.isRefreshing = false
            list?.run { showExamList(this, isLoadMore) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in newInstance.
            filterEntity = it.getSerializable("examFilterEntity") as ExamFilterEntity
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exam_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be wired first because requestData touches the adapter's load-more module and
        // swipeRefreshLayout.
        setupViews()
        requestData(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(examFilterEntity: ExamFilterEntity) =
                ExamListFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("examFilterEntity", examFilterEntity)
                    }
                }
    }
}
