/*
 * Shows a non-cancelable dialog asking the user to turn on one permission in system settings, with
 * a message that names the app and the permission's alias. Callers fill a Builder with the
 * permission string and a click callback. build() stores the Builder in the fragment arguments and
 * copies the callback onto the dialog. When the view is created, the permission is read back from
 * the arguments to fill the text. Both buttons invoke the same callback, and the settings button
 * first opens the permission settings screen.
 */
package com.beltevan.phone.android.utils.permission

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.utils.AppNameUtil
import java.io.Serializable

class GetPermissionDialog : DialogFragment() {
    class Builder : Serializable {
        var permission: String? = null
        @Transient var onClickButton: ((GetPermissionDialog) -> Unit)? = null

        fun build() = buildDialog(this)
    }

    var onClickButton: ((GetPermissionDialog) -> Unit)? = null

    private fun setupWindow() {
        dialog!!.window
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(0))
            val layoutParams = window.attributes
            layoutParams.dimAmount = 0.5f
            window.attributes = layoutParams
        }
    }

    override fun onStart() {
        super.onStart()
        setupWindow()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = arguments?.get(ARG_PARAMS) as Builder
        val appName = AppNameUtil.getAppName(requireContext())
        view.findViewById<TextView>(ViewIds.permissionText).text =
            """
                在设置-应用-$appName-权限中开启${getPermissionAlias(params.permission)}权限，以正常使用${appName}功能
                """.trimIndent()

        view.findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            onClickButton?.invoke(this)
        }
        view.findViewById<Button>(ViewIds.settingButton).setOnClickListener {
            PermissionHelper.openPermissionSettings(it.context,
                useStorageApi = true
            )
            onClickButton?.invoke(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.component_dialog_permission, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        isCancelable = false
    }

    private fun getPermissionAlias(permission: String?): String {
        // Takes the first PermissionInfo entry with a matching permission; a null or unknown
        // permission yields an empty alias in the message.
        return PermissionInfo.values().filter { info -> info.permission == permission }
            .firstOrNull()?.alias.orEmpty()
    }

    companion object {
        private const val ARG_PARAMS = "ARG_PARAMS"

        private fun buildDialog(builder: Builder): GetPermissionDialog {
            val dialog = GetPermissionDialog()

            val bundle = Bundle()
            bundle.putSerializable(ARG_PARAMS, builder)
            dialog.arguments = bundle
            dialog.onClickButton = builder.onClickButton

            return dialog
        }
    }
}
