/*
 * A bottom-sheet style dialog with two share targets. Callers set the two listeners before showing
 * it, and each tap runs its listener, if any, and then dismisses the dialog. The listeners are
 * plain fields and are not stored in the fragment's arguments, so an instance the system recreates
 * starts with both set to null.
 */
package com.beltevan.phone.android.support.share

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds

class ShareDialogFragment : DialogFragment() {

    var friendClickListener: (() -> Unit)? = null
    var momentsClickListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.component_dialog_share, null)
    }

    private fun configureDialogWindow() {
        dialog!!.window
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = window.attributes
            // Dims the screen behind the dialog to half. The transparent background lets the
            // layout's own shape show instead of the default dialog frame.
            layoutParams.dimAmount = 0.5F
            window.attributes = layoutParams
        }
    }

    /**
     * The window is restyled on every onStart, so the styling is applied again after the dialog is
     * hidden and shown.
     */
    override fun onStart() {
        super.onStart()
        configureDialogWindow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.apply {
            findViewById<LinearLayout>(ViewIds.llWeChatFriend).setOnClickListener {
                // A null listener still dismisses the dialog, so a tap never leaves it open.
                friendClickListener?.invoke()
                dismiss()
            }
            findViewById<LinearLayout>(ViewIds.llWeChatMoments).setOnClickListener {
                momentsClickListener?.invoke()
                dismiss()
            }
        }
    }
}
