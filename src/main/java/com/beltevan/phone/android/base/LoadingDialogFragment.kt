/*
 * Modal loading dialog that inflates a fixed layout and cannot be cancelled by back or outside
 * taps. Each time it starts, it clears the window background and dims the content behind it. Hosts
 * create instances through Factory.create and dismiss them themselves.
 */
package com.beltevan.phone.android.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.daodan.daodanapp.R
import java.util.HashMap

open class LoadingDialogFragment : DialogFragment() {
    private var cachedViews: HashMap<Int, View>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the layout_ attributes on the layout file's root view have no
        // container to apply them.
        return inflater.inflate(R.layout.view_loading_modal, null)
    }

    override fun onStart() {
        super.onStart()
        applyDialogWindowStyle()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Because neither back nor a touch cancels the dialog, it stays until a host dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    private fun applyDialogWindowStyle() {
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes
        if (params != null) {
            // A dim of 0.5 darkens the content behind the dialog halfway; the attributes are then
            // written back so the window applies the change.
            params.dimAmount = 0.5f
        }
        window?.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE removes the title bar, and theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    companion object Factory {
        fun create(): LoadingDialogFragment {
            return LoadingDialogFragment()
        }
    }
}
