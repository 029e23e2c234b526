/*
 * Shows one offline course whose id ARouter injects. It loads the course from GoodsRepository and
 * fills the title, the price button and an HTML web view. The buttons open customer service or the
 * order detail page for this course. In onCreate, injection runs before requestData, so the
 * request uses the routed id rather than the default 0.
 */
package com.beltevan.phone.android.business.course.offline.detail

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.course.OfflineCourse
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.text.loadHtmlText
import kotlinx.android.synthetic.main.activity_offline_course_detail.*
import kotlinx.coroutines.launch

@Route(path = "/course/offlineCourseDetail")
class OfflineCourseDetailActivity : BaseActivity() {
    // 课程ID
    @Autowired(name = "id")
    @JvmField
    var courseId = 0

    private fun initView() {
        // 点击客服添加事件
        tvCustomerService.setOnClickListener {
            CustomerServicesNavigate.openCustomerServicesPage(this)
        }
        // 点击购买添加事件
        tvBuyCurrentCourse.setOnClickListener {
            // 跳转到订单详情页面
            ARouter.getInstance().build("/main/orderDetail")
                .withInt("productId", courseId)
                .withString("productType", "offlineCourse")
                .navigation(this)
        }
    }

    /** 填充课程数据 */
    private fun showCourse(course: OfflineCourse) {
        title = course.title
        // 报名价格和按钮文案
        tvBuyCurrentCourse.text = "¥${course.sale_price} 现在报名"
        // 加载课程详情到内容区域中
        webView.loadHtmlText(course.detail)
    }

    /**
     *  请求数据
     */
    private fun requestData() {
        lifecycleScope.launch {
            showLoading()
            // 获取课程数据
            val course = try {
                GoodsRepository.goodsService.getOfflineCourseDetail(courseId).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            // 如果有数据的话，填充课程数据
            if (course != null) {
                showCourse(course)
            }
            hideLoading()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_course_detail)
        initView()
        requestData()
    }

}
