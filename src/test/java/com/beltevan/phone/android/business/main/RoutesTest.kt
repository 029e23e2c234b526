/*
 * Opens every deep-link route through ARouter from a bare launcher activity and then builds the
 * screen that route starts. A route with no target, or a screen whose layout or resources fail
 * while it is being set up, fails under its own path. Before any route is opened, a media player
 * stub is installed. Each route is then navigated, the intent it starts is popped from the
 * launcher's shadow, and the target activity is built and set up while the main looper idles
 * briefly.
 */
package com.beltevan.phone.android.business.main

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startServer
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

/**
 * Every route of the app opens its screen, with the layouts and resources it needs.
 */
@RunWith(AppTestRunner::class)
class RoutesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    @Test
    fun everyRouteOpensItsScreen() {
        // Every media item reports a duration of 100 and no preparation delay, so screens that
        // play media can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // The shadow of this plain activity records every intent the routes start from it.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        val routes = listOf(
            "/main/main", "/main/login", "/main/search?productType=exam", "/main/myLike", "/main/myCourse",
            "/main/myOrder?type=bought", "/main/couponList?pageType=view", "/main/redeemCode?redeemCode=A1",
            "/main/address?pageType=manage", "/main/systemMessage", "/main/selectProvinceAndSubject",
            "/main/discussDetail?id=1", "/main/postDiscuss", "/main/authorAllVideo?id=1&name=老师",
            "/main/orderDetail?productId=1&productType=goods", "/main/qrCodeScan",
            "/mine/more", "/mine/userInfo", "/mine/phoneEdit",
            "/article/articleList", "/article/articleDetail?id=1", "/book/bookPackageDetail?id=1",
            "/course/courseList", "/course/offlineCourseList", "/course/offlineCourseDetail?id=1",
            "/course/videoDetail?id=1", "/course/videoList", "/course/previewPdf?pdfUrl=https://api.app.example/files/pdf/a.pdf&pdfTitle=a",
            "/exam/examList", "/goods/goodsList", "/goods/goodsDetail?id=1", "/home/courseDetail?id=1", "/vip/vipIntro?productId=1"
        )
        for (route in routes) {
            ARouter.getInstance().build(android.net.Uri.parse("sampleapp://app.example$route")).navigation(launcher)
            // Popping keeps each loop on its own route's intent; a null here means the route
            // started nothing.
            val intent = shadowOf(launcher).nextStartedActivity
            assertNotNull(route, intent)
            try {
                // The target class is resolved by name and built with the routed intent, so the
                // screen reads the same extras the app would give it.
                Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            } catch (e: Throwable) {
                // Labelling the error with the route names the path that broke.
                throw AssertionError(route, e)
            }
        }
    }
}
