/*
 * Lets the user write a discussion post with an optional picture and send it. setupListeners runs
 * from onCreate after the layout is set. It wires picking, clearing and sending, plus the send
 * button's enabled state. A picked image path arrives in onActivityResult under request code 10023
 * and is held in imagePath. startPost uploads that image, if any, through postImage, then posts
 * the text with the returned URL and finishes the activity on success.
 */
package com.beltevan.phone.android.business.main.ui.bbs.discuss.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.main.ui.bbs.data.BbsRepository
import com.beltevan.phone.android.business.main.ui.bbs.data.PostDiscussBody
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.ImgSelectHelper
import lib.kit.ui.toast.ToastUtils
import kotlinx.coroutines.launch

@Route(path = "/main/postDiscuss")
class EditDiscussActivity : BaseActivity() {

    /**
     * Local path of the picked image; null means no picture, and the upload step is skipped.
     */
    private var imagePath: String? = null

    // Views looked up by id, kept for the lifetime of the activity
    private var viewCache: HashMap<Int, View?>? = null

    private fun startPost() {
        val content = findCachedView<EditText>(ViewIds.etInputComment).text.toString()
        // Whitespace-only text passes this check; only an empty field stops the post.
        if (content.isEmpty()) {
            return
        }

        lifecycleScope.launch {
            // Shown before the upload and the post, and hidden after both. A failed postDiscuss is
            // caught, so it still reaches hideLoading.
            showLoading()
            val imageUrl = postImage()
            // A chosen picture that did not upload stops the post.
            if (imagePath != null && imageUrl == null) {
                hideLoading()
                ToastUtils.show("发送失败")
                return@launch
            }
            // Example: text with no picture gives an empty image URL; with a picture, the URL
            // returned by the upload is used.
            val body = PostDiscussBody(content, imageUrl ?: "")
            // A thrown request is logged and turned into null, so it shows the same fallback toast
            // as a failed result.
            val result = try {
                BbsRepository.bbsApi.postDiscuss(body)
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            hideLoading()
            if (result != null && result.isSuccess()) {
                ToastUtils.show("发送成功")
                finish()
            } else {
                // The server's message is preferred; the fixed failure text is used when there is
                // none or the request threw.
                ToastUtils.show(result?.message ?: "发送失败")
            }

        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // The lookup happens on first use only; a missing id stores null and is searched again on
        // the next call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupListeners, since every lookup there goes through
        // findViewById.
        setContentView(R.layout.activity_edit_discuss)
        setupListeners()
    }

    fun setupListeners() {
        findCachedView<ImageView>(ViewIds.ivSelectImage).setOnClickListener {
            // 10023 must match the request code checked in onActivityResult.
            ImgSelectHelper.pickImage(this, 10023)
        }
        findCachedView<ImageView>(ViewIds.ivBack).setOnClickListener {
            onBackPressed()
        }
        findCachedView<EditText>(ViewIds.etInputComment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Send is enabled only while the field holds text.
                findCachedView<TextView>(ViewIds.tvSend).isEnabled = !s.isNullOrEmpty()
            }
        })

        findCachedView<TextView>(ViewIds.tvSend).setOnClickListener {
            startPost()
        }

        findCachedView<ImageView>(ViewIds.ivClear).setOnClickListener{
            // Clearing the path makes postImage skip the upload, and the add placeholder is
            // restored.
            imagePath = null
            findCachedView<ImageView>(ViewIds.ivSelectImage).setImageResource(R.drawable.bbs_select_image_add)
            findCachedView<ImageView>(ViewIds.ivClear).visibility = View.GONE
        }
    }

    private suspend fun postImage(): String? {
        // Returns the upload result; startPost treats null as a failed upload when a picture was
        // chosen.
        if (imagePath.isNullOrEmpty()) {
            return null
        }
        return CoreRepository.uploadFile(imagePath!!, "bbs/picture")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10023 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the first path in the "result" list is used; a missing or empty list
                    // leaves the current picture unchanged.
                    val path = data.getStringArrayListExtra("result")?.firstOrNull()
                    if (path != null && path.isNotEmpty()) {
                        imagePath = path
                        Glide.with(this).load(imagePath).into(findCachedView<ImageView>(ViewIds.ivSelectImage))
                        findCachedView<ImageView>(ViewIds.ivClear).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
