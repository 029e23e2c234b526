/*
 * Shows course materials in a bottom sheet where each row can be previewed or downloaded.
 * newInstance stores the list in the fragment arguments, onCreate reads it into materials, and
 * onViewCreated builds the adapter on that list and routes child clicks. A download click asks for
 * storage permission in a coroutine, then enqueues the file through PDFDownloadHelper with a
 * listener that refreshes the clicked row and, on completion, copies the file to public Downloads.
 * onStart makes the sheet transparent and fully expanded.
 */
package com.beltevan.phone.android.business.course.dialog

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.business.course.MaterialEntity
import com.beltevan.phone.android.utils.permission.getPermissionFromFragment
import lib.kit.ui.toast.ToastUtils
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

class PDFDownloadDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Use this instead of the constructor: arguments are kept in the fragment's saved state,
         * so the list is still there after the system recreates the dialog.
         */
        fun newInstance(list: ArrayList<MaterialEntity>): PDFDownloadDialog {
            val dialog = PDFDownloadDialog()
            val args = Bundle()
            // The key "materialList" must match the key read back in onCreate. The list is passed
            // as a Serializable, so every element must be serializable.
            args.putSerializable("materialList", list)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The preview page is reached by the router path and reads the "pdfUrl" and "pdfTitle" extras,
     * so those keys must match on that side.
     */
    private fun openPreview(context: Context, entity: MaterialEntity) {
        ARouter.getInstance().build("/course/previewPdf")
            .withString("pdfUrl", entity.url)
            .withString("pdfTitle", entity.title)
            .navigation(context)
    }

    private fun startDownloadPdf(entity: MaterialEntity, position: Int) {
        // lifecycleScope is cancelled when the fragment is destroyed, which also ends a pending
        // permission wait.
        lifecycleScope.launch {
            val granted = getPermissionFromFragment(
                this@PDFDownloadDialog,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                true
            )
            // On denial a toast says storage permission is missing, and nothing is enqueued, so
            // the row stays enabled.
            if (!granted) {
                ToastUtils.show("存储权限未允许，无法下载")
                return@launch
            }

            // position is fixed at click time. Both callbacks refresh that row so the adapter
            // re-reads the status and updates the button label.
            // The application context outlives the sheet, which may be closed when the download ends.
            val context = requireContext().applicationContext
            PDFDownloadHelper.download(context, entity, object : PDFDownloadListener() {
                // The helper throttles this callback to at most once every 30 ms, and each call
                // rebinds the row to re-read its status.
                override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
                    adapter.notifyItemChanged(position)
                }

                override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                    adapter.notifyItemChanged(position)
                    // Once the download has finished, also copy the file into the public Downloads
                    if (StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED) {
                        task.file?.let {
                            PDFDownloadHelper.saveToDownloads(context, it)
                        }
                    }
                }
            })
        }
    }

    /**
     * Starts empty and is replaced in onCreate. The adapter is built on this same list instance.
     */
    private var materials: ArrayList<MaterialEntity> = arrayListOf()

    /**
     * Reading this before onViewCreated assigns it throws IllegalStateException, and the download
     * callbacks read it.
     */
    private var adapter by Delegates.notNull<PDFDownloadAdapter>()

    /**
     * Assigned only in onStart, once the sheet's container view exists.
     */
    private var behavior: BottomSheetBehavior<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is absent or the value is not an ArrayList, the sheet shows no rows. The cast
        // is unchecked, so the element type is not verified.
        arguments?.getSerializable("materialList")?.let {
            (it as? ArrayList<MaterialEntity>)?.let { materialList ->
                materials = materialList
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_pdf_download_list_sheet, container)
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog is BottomSheetDialog) {
            // design_bottom_sheet is the container view that the Material BottomSheetDialog uses
            // for the sheet content.
            val bottomSheet = dialog.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            // Transparent sheet background, opened fully expanded
            bottomSheet?.apply {
                behavior = BottomSheetBehavior.from(this)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            dismiss()
        }

        // This must run before any download click, because the download callbacks read adapter.
        adapter = PDFDownloadAdapter(materials)
        view.findViewById<RecyclerView>(ViewIds.rvList).adapter = adapter
        view.findViewById<RecyclerView>(ViewIds.rvList).layoutManager = LinearLayoutManager(context)
        // Only these two child views call the listener below. Clicks elsewhere on the row do
        // nothing.
        adapter.addChildClickViewIds(R.id.tvSeePdf, R.id.tvDownloadPdf)
        // The lambda's adapter parameter shadows the field, and position indexes its data list.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            (adapter.data[position] as? MaterialEntity)?.also {
                when(view.id) {
                    R.id.tvDownloadPdf -> {
                        startDownloadPdf(it, position)
                    }
                    R.id.tvSeePdf -> {
                        openPreview(requireContext(), it)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
