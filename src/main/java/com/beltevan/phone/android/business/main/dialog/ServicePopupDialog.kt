/*
 * Shows a cover image in a centered, full-width dialog with a close icon, configured through a
 * serializable Builder. create() builds the fragment, installs the confirm and close listeners on
 * the instance, and stores the builder in the arguments under KEY_BUILDER. The framework then runs
 * these steps in order: onCreateDialog removes the title feature, onCreateView inflates the layout
 * and widens the window, onViewCreated reads the builder back, binds it and hides the title
 * divider, and onStart applies the dim. The listeners live only in fields of the instance made by
 * create(), and the builder's listener fields are @Transient, so neither is carried in the
 * arguments Bundle.
 */
package com.beltevan.phone.android.business.main.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.daodan.daodanapp.R
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.text.DisplayUtils
import kotlinx.android.synthetic.main.dialog_service_popup.*
import java.io.Serializable

class ServicePopupDialog : DialogFragment() {
    /**
     * Receives the fragment's dialog, which can be null, together with the view that was clicked.
     */
    interface ButtonClickListener {
        fun onClick(dialog: Dialog?, view: View)

    }

    /**
     * Set by create() and read by the click handlers in bindBuilder; while null, a click does
     * nothing.
     */
    private var closeListener: ButtonClickListener? = null
    private var confirmListener: ButtonClickListener? = null

    /**
     * Looks up the framework's title divider by resource name; if it is not found, the ?. skips
     * it. Any exception, including one from the !! on a missing dialog, is logged and swallowed.
     */
    private fun hideTitleDivider() {
        try {
            val titleDividerId = this.dialog!!.context.resources
                    .getIdentifier("android:id/titleDivider", null, null)
            val titleDivider = this.dialog!!
                    .findViewById<View>(titleDividerId)
            titleDivider?.visibility = View.GONE
        } catch (e: Exception) {
            Logger.error(e)
        }

    }

    /**
     * Called from onCreateView, after onCreateDialog has made the dialog, so the window exists
     * here; if the dialog or window is null, nothing changes.
     */
    private fun configureWindow() {

        dialog?.window?.let { window ->
            // Modify the layout parameters to make the dialog fit the screen width
            val layoutParams = window.attributes
            window.setBackgroundDrawableResource(R.color.transparent)
            layoutParams.gravity = Gravity.CENTER
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back is what makes the window apply the edited params.
            window.attributes = layoutParams
        }

    }

    private fun setDimBackground() {
        // 设置背景昏暗度
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = window.attributes
            // On a 0 to 1 scale, where 0 means no dimming, so 0.7 darkens most of the content
            // behind the dialog; this runs on every onStart and also replaces the background set
            // in configureWindow.
            params.dimAmount = 0.7f
            window.attributes = params
        }
    }

    // Loads the cover image and wires the cover and close buttons; nothing is bound without an image URL
    private fun bindBuilder(builder: Builder) {
        // Visibility is applied even when there is no image URL, but without a URL neither button
        // gets a click handler.
        ivClose.visibility = builder.closeBtnVisibility
        val imageUrl = builder.imageUrl
        if (imageUrl != null) {
            // CenterCrop runs before RoundedCorners, so the corners are cut on the already-cropped
            // image; the 6 dp radius is converted to pixels.
            val options = RequestOptions()
                    .transform(MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(DisplayUtils.dp2px(requireContext(), 6f))
                    ))
            // Passing the view ties the Glide request to that view's lifecycle.
            Glide.with(ivCover)
                    .load(imageUrl)
                    .apply(options)
                    .into(ivCover)
            // Hands the listener the fragment's dialog, so the default handler from create() can
            // dismiss it.
            ivCover.setOnClickListener {
                confirmListener?.onClick(dialog, ivCover)
            }
            ivClose.setOnClickListener {
                closeListener?.onClick(dialog, ivClose)
            }
        }


    }

    override fun onStart() {
        super.onStart()
        setDimBackground()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the arguments or the key are missing, so the fragment has to be made
        // through create() or Builder.build().
        val builder = arguments?.get("KEY_BUILDER") as Builder
        bindBuilder(builder)
        hideTitleDivider()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_service_popup, container)
        configureWindow()
        return view
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        // A window feature must be requested before content is added, which happens later in
        // onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog

    }

    fun setConfirmListener(onConfirmClickListener: ButtonClickListener?) {
        confirmListener = onConfirmClickListener
    }

    fun setCloseListener(onCloseClickListener: ButtonClickListener?) {
        closeListener = onCloseClickListener
    }

    class Builder : Serializable {
        var imageUrl: String? = null
        var isCancellable = true
        var closeBtnVisibility: Int = View.VISIBLE
        @Transient
        var confirmButtonClickListener: ButtonClickListener? = null
        @Transient
        var closeButtonClickListener: ButtonClickListener? = null
        @Transient
        var confirmButtonClick: ((Dialog?, View) -> Unit)? = null
        @Transient
        var closeButtonClick: ((Dialog?, View) -> Unit)? = null

        fun build(): ServicePopupDialog {
            return create(this)
        }

    }

    companion object {

        fun create(builder: Builder): ServicePopupDialog {
            // Without a listener from the builder, the builder's click lambda is used, else the dialog is dismissed
            val dialog = ServicePopupDialog().apply {
                // Controls whether back and outside touches dismiss the dialog.
                isCancelable = builder.isCancellable
                // Order of precedence: the builder's listener object, then its lambda, then plain
                // dismissal; the anonymous object keeps a reference to the builder and reads the
                // lambda at click time.
                setConfirmListener(builder.confirmButtonClickListener ?: object : ButtonClickListener {
                    override fun onClick(dialog: Dialog?, view: View) {
                        val listener = builder.confirmButtonClick
                        if (listener != null) {
                            listener.invoke(dialog, view)
                        } else {
                            dialog?.dismiss()
                        }
                    }
                })
                setCloseListener(builder.closeButtonClickListener ?: object : ButtonClickListener {
                    override fun onClick(dialog: Dialog?, view: View) {
                        val listener = builder.closeButtonClick
                        if (listener != null) {
                            listener.invoke(dialog, view)
                        } else {
                            dialog?.dismiss()
                        }
                    }
                })
            }
            val bundle = Bundle().apply {
                putSerializable("KEY_BUILDER", builder)
            }
            dialog.arguments = bundle

            return dialog
        }

    }
}
