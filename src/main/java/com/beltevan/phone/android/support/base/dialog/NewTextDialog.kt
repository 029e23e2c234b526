/*
 * Shows a message dialog configured by a serializable Builder. Factory.create copies cancelability
 * and both click listeners into the fragment and stores the builder in its arguments.
 * onViewCreated reads the builder back to fill the title, message and buttons, and to pick up the
 * dismiss listener. Views are looked up through a per-fragment id cache that onDestroyView
 * empties. Window transparency and dimming are set in onStart, and each button click runs its
 * listener and then dismisses.
 */
package com.beltevan.phone.android.support.base.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.text.DisplayUtils
import java.io.Serializable

class NewTextDialog : DialogFragment() {
    /**
     * Views looked up by id, filled lazily by findCachedView and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set only by Factory.create from the builder; the Builder's own listener fields are transient
     * and are not written into the arguments.
     */
    private var leftButtonClickListener: View.OnClickListener? = null
    private var rightButtonClickListener: View.OnClickListener? = null
    /**
     * Taken from the builder in applyDismissListener and called from onDismiss.
     */
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.view_new_simple_text_dialog, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the builder stored under the same key by Factory.create; the unchecked cast throws
        // if the arguments hold no builder.
        val builder = arguments?.get("KEY_BUILDER") as Builder
        bindTitle(builder)
        (findCachedView(ViewIds.messageView) as TextView).text = builder.message
        // url can be clicked
        (findCachedView(ViewIds.messageView) as TextView).movementMethod =
            LinkMovementMethod.getInstance()
        // Runs after the link movement method is set. A scrollable message replaces it with
        // ScrollingMovementMethod, so its links stop being clickable; a non-scrollable one keeps
        // link handling.
        bindMessage(builder)
        bindButtons(builder)
        hideTitleDivider()
        applyDismissListener(builder)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A cached null is indistinguishable from a miss, so ids that are not found are looked up
     * again on each call. When view is null, nothing is cached.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result = viewCache?.get(viewId)
        if (result != null) {
            return result
        }
        val root = view ?: return null
        result = root.findViewById(viewId)
        viewCache?.put(viewId, result)
        return result
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog and its window exist, so the style is applied each time
        // the dialog starts.
        applyWindowStyle()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun bindMessage(builder: Builder) {
        // A scrollable message gets a 28 dp top margin, converted to pixels for the display
        // density, a scrolling movement method and at most 8 visible lines.
        val messageView = if (builder.scrollable) {
            val params = (findCachedView(ViewIds.messageView) as TextView).layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = DisplayUtils.dp2px(
                (findCachedView(ViewIds.messageView) as TextView).context,
                28f
            )
            (findCachedView(ViewIds.messageView) as TextView).layoutParams = params
            (findCachedView(ViewIds.messageView) as TextView).movementMethod =
                ScrollingMovementMethod()
            (findCachedView(ViewIds.messageView) as TextView).maxLines = 8
            findCachedView(ViewIds.messageView) as TextView
        } else (findCachedView(ViewIds.messageView) as TextView)
        // Set in both branches, so the vertical scrollbar follows builder.scrollable either way.
        messageView.isVerticalScrollBarEnabled = builder.scrollable
    }

    private fun bindTitle(builder: Builder) {
        // A null, empty or whitespace-only title, such as "  ", hides the title view instead of
        // showing blank text.
        if (builder.title.isNullOrBlank()) {
            (findCachedView(ViewIds.titleView) as TextView).visibility = View.GONE
        } else {
            (findCachedView(ViewIds.titleView) as TextView).text = builder.title
        }
    }

    private fun applyDismissListener(builder: Builder) {
        onDismissListener = builder.onDismissListener
    }

    private fun bindButtons(builder: Builder) {
        // The left button gets its text, its click handler and visibility only when left text is
        // given; otherwise none of these is set here.
        builder.leftButtonText?.let {
            (findCachedView(ViewIds.leftButton) as Button).text = it
            (findCachedView(ViewIds.leftButton) as Button).setOnClickListener {
                // dismiss() runs after the listener, and also when no listener was set.
                leftButtonClickListener?.onClick(it)
                dismiss()
            }
            (findCachedView(ViewIds.leftButton) as Button).visibility = View.VISIBLE
        }
        builder.rightButtonText?.let {
            (findCachedView(ViewIds.rightButton) as Button).text = it
        }
        (findCachedView(ViewIds.rightButton) as Button).setOnClickListener {
            rightButtonClickListener?.onClick(it)
            dismiss()
        }
    }

    private fun hideTitleDivider() {
        try {
            // getIdentifier returns 0 when no such id exists; findViewById then gives null and ?.
            // skips it. A null dialog throws and is only logged.
            val dividerId = this.dialog!!.context.resources
                .getIdentifier("android:id/titleDivider", null, null)
            val divider = this.dialog!!.findViewById<View>(dividerId)
            divider?.visibility = View.GONE
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun applyWindowStyle() {
        // Both the dialog and its window may be null, for example when the fragment is not shown
        // as a dialog; then nothing is styled.
        this.dialog?.let {
            it.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val layoutParams = window.attributes
                layoutParams.dimAmount = 0.5f
                // Writing the attributes back applies the changed dim amount to the window.
                window.attributes = layoutParams
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Null unless onViewCreated has copied it from the builder.
        onDismissListener?.onDismiss(dialog)
    }

    class Builder : Serializable {
        var title: String? = null
        var message: CharSequence? = null
        var scrollable: Boolean = false
        @Transient
        var leftButtonClickListener: View.OnClickListener? = null
        var leftButtonText: String? = null
        @Transient
        var rightButtonClickListener: View.OnClickListener? = null
        @Transient
        var onDismissListener: DialogInterface.OnDismissListener? = null
        var rightButtonText: String? = null
        /**
         * Copied to DialogFragment.isCancelable by create; when it is false, back presses and
         * outside touches do not close the dialog.
         */
        var isCancellable = true

        /**
         * Delegates to Factory.create, which returns the fragment without showing it.
         */
        fun build(): DialogFragment = create(this)
    }

    companion object Factory {
        fun create(builder: Builder): DialogFragment {
            val result = NewTextDialog()
            result.isCancelable = builder.isCancellable
            result.leftButtonClickListener = builder.leftButtonClickListener
            result.rightButtonClickListener = builder.rightButtonClickListener
            val args = Bundle()
            // This key must match the one read in onViewCreated.
            args.putSerializable("KEY_BUILDER", builder)
            result.arguments = args
            return result
        }
    }
}
