/*
 * Screen routed by ARouter at /exam/examList that inflates the exam list layout; its ExamAdapter
 * is created lazily, only on first access.
 */
package com.beltevan.phone.android.business.exam

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity

@Route(path = "/exam/examList")
class ExamListActivity : BaseActivity() {

    private val adapter by lazy { ExamAdapter(ArrayList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_list)
    }

}
