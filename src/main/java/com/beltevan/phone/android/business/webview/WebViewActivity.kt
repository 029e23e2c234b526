/*
 * Shows one web page in a WebView, taking its address from the "url" extra that Launcher.start
 * puts on the intent. onCreate applies the settings in initWebView before it loads the address.
 * The chrome client set up there answers a page's file-upload request by opening a system content
 * picker. The pending upload callback is kept in filePathCallback from onShowFileChooser until
 * onActivityResult, which gives it exactly one value and then clears it. The back key steps back
 * through page history and closes the screen once there is no history left.
 */
package com.beltevan.phone.android.business.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.utils.FileUtils
import kotlinx.android.synthetic.main.activity_web_view.*
import java.io.File

class WebViewActivity : BaseActivity() {
    /**
     * Read lazily, so the intent is only read after the activity exists; it is null when the extra
     * is absent.
     */
    val url: String? by lazy {
        intent.getStringExtra("url")
    }

    companion object Launcher {
        fun start(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            // On Android, starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    private fun initWebView() {
        val webSetting = webView.settings
        webSetting.setSupportZoom(false)
        webSetting.useWideViewPort = true
        webSetting.setLoadWithOverviewMode(true)
        webSetting.loadsImagesAutomatically = true
        webSetting.allowFileAccess = true
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // An earlier callback that was never answered gets null, which cancels that upload
                // before this one replaces it.
                if (this@WebViewActivity.filePathCallback != null) {
                    this@WebViewActivity.filePathCallback?.onReceiveValue(null)
                }
                this@WebViewActivity.filePathCallback = filePathCallback

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                val acceptTypes = fileChooserParams?.acceptTypes
                val fileType =
                    if (acceptTypes == null || acceptTypes.isEmpty() || acceptTypes[0] == "") {
                        "*/*"
                    } else {
                        acceptTypes[0]
                    }
                intent.type = fileType
                // Request code 10000 is the value onActivityResult checks to send the picker's
                // result back to the stored callback.
                startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    10000
                )
                // Returning true tells the WebView that this method has taken charge of the
                // callback.
                return true
            }
        }
    }

    /**
     * Callback for the upload in progress. It is set in onShowFileChooser and reset to null after
     * every answer, so it is never answered twice.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10000) {
            if (null == this.filePathCallback) {
                return
            }
            // A cancelled picker, or one that returns no intent, is treated the same as choosing
            // no file.
            val fileUri = if (null == data || resultCode != Activity.RESULT_OK) {
                null
            } else {
                data.data
            }
            if (null == fileUri) {
                this.filePathCallback?.onReceiveValue(null)
                this.filePathCallback = null
                return
            }
            // FileUtils.getPath turns the content Uri into a path. An empty path is answered with
            // null; any other path reaches the page as a file Uri built from it.
            val fileUriPath = FileUtils.getPath(this, fileUri)
            if (fileUriPath.isEmpty()) {
                this.filePathCallback?.onReceiveValue(null)
                this.filePathCallback = null
                return
            }
            val resultUri = Uri.fromFile(File(fileUriPath))
            this.filePathCallback?.onReceiveValue(arrayOf(resultUri))
            this.filePathCallback = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initWebView()
        // The settings from initWebView are already in place, so the first page loads with them.
        webView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back walks the web history first. With no history left it calls finish(), and the key
        // event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
