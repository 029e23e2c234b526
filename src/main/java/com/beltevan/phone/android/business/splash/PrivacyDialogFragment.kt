/*
 * Shows a full-screen, non-cancellable privacy consent dialog and passes each user action to a
 * PrivacyDialogListener set by the host. onCreate picks a frameless full-screen style. onStart
 * stretches the window over the whole screen and stops back presses from cancelling it.
 * onViewCreated wires the two buttons and the intro text. Two ClickableSpans over the agreement
 * and policy titles call the listener and leave the dialog open. Either button reports the choice
 * and then dismisses the dialog.
 */
package com.beltevan.phone.android.business.splash

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds

class PrivacyDialogFragment : DialogFragment() {

    interface PrivacyDialogListener {
        fun onAgreed(dialogFragment: DialogFragment)
        fun onDisagreed(dialogFragment: DialogFragment)
        fun onUserAgreementClicked()
        fun onPrivacyPolicyClicked()
    }

    /**
     * Assigned by the host before the dialog is shown. Every callback uses a safe call, so with a
     * null listener the buttons only dismiss and the links do nothing.
     */
    var listener: PrivacyDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME,
            R.style.Dialog_FullScreen
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's own layout parameters are not applied.
        // configureWindow sets the size on the window instead.
        return inflater.inflate(R.layout.dialog_privacy, null)
    }

    private fun configureWindow() {
        // Called from onStart because the dialog and its window exist by then. If there is no
        // dialog, the method returns without doing anything.
        val window = dialog?.window ?: return
        window.setLayout(MATCH_PARENT, MATCH_PARENT)
        window.decorView.setPadding(0, 0, 0, 0)
        // FLAG_NOT_FOCUSABLE stops the window from taking input focus.
        window.setFlags(
            LayoutParams.FLAG_NOT_FOCUSABLE,
            LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // Display cutout mode exists from API 28. SHORT_EDGES lets the content extend into the
        // cutout area, and the layout flags let it draw behind the system bars.
        if (Build.VERSION.SDK_INT >= 28) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode =
                    LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
        }
    }

    override fun onStart() {
        super.onStart()
        configureWindow()
        // Reapplied on every start, so neither back presses nor outside touches can close the
        // dialog before a choice is made.
        isCancelable = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is told of the choice before dismiss runs.
        view.findViewById<Button>(ViewIds.btnAgree).setOnClickListener {
            listener?.onAgreed(this)
            dismiss()
        }
        view.findViewById<Button>(ViewIds.btnDisagree).setOnClickListener {
            listener?.onDisagreed(this)
            dismiss()
        }
        val tvContent = view.findViewById<TextView>(ViewIds.tvContent)
        tvContent.text = buildClickableMessage(getString(R.string.main_privacy_intro))
        // ClickableSpan clicks only reach onClick when the TextView has LinkMovementMethod.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    // Makes the agreement and policy titles inside the intro text clickable.
    private fun buildClickableMessage(message: String): SerializableSpannableStringBuilder {
        val userAgreementClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onUserAgreementClicked()
            }

            // super applies the link colour and an underline, and the two lines below remove the
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.underlineColor = Color.TRANSPARENT
                ds.isUnderlineText = false
            }
        }
        val privacyPolicyClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onPrivacyPolicyClicked()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.underlineColor = Color.TRANSPARENT
                ds.isUnderlineText = false
            }
        }

        val spannableStringBuilder = SerializableSpannableStringBuilder()
        spannableStringBuilder.append(message)

        val userAgreementStart = getString(R.string.main_user_protocol)
        // indexOf returns the first match only. If a title appears twice, only its first
        // occurrence becomes clickable. The span ends at start plus title length, so a 6-character
        // title found at 10 covers 10 up to 16.
        val indexOfAgreement = message.indexOf(userAgreementStart)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spannableStringBuilder.setSpan(
            userAgreementClickSpan,
            indexOfAgreement,
            indexOfAgreement + userAgreementStart.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacyPolicyStart = getString(R.string.main_privacy_protocol)
        val indexOfPrivacy = message.indexOf(privacyPolicyStart)
        spannableStringBuilder.setSpan(
            privacyPolicyClickSpan,
            indexOfPrivacy,
            indexOfPrivacy + privacyPolicyStart.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableStringBuilder
    }
}
