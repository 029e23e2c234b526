/*
 * Shows one system message's title, date and content, taken from the route argument "message".
 * ARouter fills that field before the layout is set; if it is still null, the screen shows a toast
 * and closes instead of binding views.
 */
package com.beltevan.phone.android.business.message.detail

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.ViewIds
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.message.SystemMessageEntity
import com.beltevan.phone.android.text.toYmd
import lib.kit.ui.toast.ToastUtils

@Route(path = "/mine/messageDetail")
class MessageDetailActivity : BaseActivity() {

    @Autowired
    @JvmField
    var message: SystemMessageEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so that message is filled before the null check below reads it.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        // Returning after finish() keeps the binding code below from running when the screen has
        // no message.
        if (message == null) {
            ToastUtils.show("页面参数错误")
            finish()
            return
        }

        findViewById<TextView>(ViewIds.tvTitle).text = message?.title

        // The safe calls leave the date text empty when created_at is null.
        findViewById<TextView>(ViewIds.tvCreateTime).text = message?.created_at?.toYmd()

        findViewById<TextView>(ViewIds.tvContent).text = message?.content
    }
}
