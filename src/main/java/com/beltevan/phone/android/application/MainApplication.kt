/*
 * Sets the app up at process start: it registers one ActivityStack for lifecycle tracking and
 * starts Sophix in every process. Then, in the main process only, it initialises logging, crash
 * reporting, toasts, storage, environment, user, networking, routing, jump interceptors, image
 * selection, WeChat, updates and the video player, in a fixed order. The order matters where a
 * step reads state set earlier; for example, networking reads the API base URL that the
 * environment step sets. The companion holds the ActivityStack so that other code can reach it.
 */
package com.beltevan.phone.android.application

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.daodan.daodanapp.R
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.beltevan.phone.android.application.base.AppConfig
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.application.net.CommonErrorInterceptor
import com.beltevan.phone.android.application.net.HeaderInterceptor
import com.beltevan.phone.android.application.net.logging.HttpLoggingInterceptor
import com.beltevan.phone.android.jump.CourseTabInterceptor
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.MmkvHelper
import com.beltevan.phone.android.utils.ProcessUtils
import com.tencent.bugly.crashreport.CrashReport
import com.prinerel.platform.update.ApkUpdateApi
import com.prinerel.platform.update.PermissionRequester
import com.prinerel.platform.update.UpdateConfig
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.yuyh.library.imgsel.ISNav
import com.alibaba.android.arouter.launcher.ARouter
import lib.kit.ui.toast.ToastUtils
import lib.platform.network.cache.CacheInterceptor
import lib.platform.network.cache.ServiceLocator
import com.beltevan.phone.android.utils.permission.getPermissionFromActivity
import kotlinx.coroutines.launch
import kotlin.properties.Delegates
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

@Suppress(
    "SpellCheckingInspection",
    "PrivatePropertyName",
    "MemberVisibilityCanBePrivate",
    "unused"
)
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // 注册Activity生命周期
        registerActivityCallbacks(this)

        // 初始化Sophix
        Sophix.getInstance()?.start(this)

        // The two steps above run in every process of the app; everything in initModules runs only
        // in the main one.
        if (!ProcessUtils.isMainProcess(this)) {
            return
        }

        initModules(this)
    }

    /**
     * The companion field keeps a single ActivityStack; the null check stops a second one from
     * being created and registered.
     */
    private fun registerActivityCallbacks(context: MainApplication) {
        if (activityStack == null) {
            activityStack = ActivityStack().also { context.registerActivityLifecycleCallbacks(it) }
        }
    }

    /**
     * EnvironmentConfig.init must run before initNetwork, because BASE_API_URL is a notNull
     * delegate and reading it while unset throws IllegalStateException.
     */
    private fun initModules(context: MainApplication) {
        Logger.init(context, false)
        initBugly()
        initBaseLibrary(context)
        initUtils(context)
        EnvironmentConfig.init(context.applicationContext)
        initUser(context)
        initNetwork(context)
        initRouter(context)
        initJump()
        initISNAV()
        initWeChat(context)
        initUpdate(context)
        initPlayer()
    }

    private fun initPlayer() {
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
    }

    private fun initUpdate(context: Application) {
        ApkUpdateApi.init(context.applicationContext)
        val applicationName = context.getString(R.string.app_name)
        // Pairs a fixed identifier with the app name read from string resources.
        ApkUpdateApi.setConfig(UpdateConfig("daodan", applicationName))
        ApkUpdateApi.setPermissionRequester(object : PermissionRequester {
            override fun requestPermission(
                activity: FragmentActivity, permission: String, callback: (Boolean) -> Unit
            ) {
                // Explains and asks for the permission (with the guide to the settings on a
                // refusal); the callback runs in the activity's lifecycleScope, so it is dropped
                // if that scope is cancelled first.
                activity.lifecycleScope.launch {
                    callback(getPermissionFromActivity(activity, permission, true))
                }
            }
        })
    }

    private fun initUser(context: Application) {
        UserManager.init(context)
    }

    private fun initNetwork(context: Application) {
        ServiceLocator.init(context.applicationContext)
        // Interceptors are handed over in this order: headers, common errors, the debug-only
        // logger, then cache. Stetho is added separately as a network interceptor, in debug builds
        // only.
        ServiceLocator.addInterceptor(HeaderInterceptor(context.applicationContext))
        ServiceLocator.addInterceptor(CommonErrorInterceptor(context.applicationContext))
        if (AppConfig.isDebug()) {
            ServiceLocator.addInterceptor(HttpLoggingInterceptor())
            ServiceLocator.addNetworkInterceptor(StethoInterceptor())
        }
        ServiceLocator.addInterceptor(CacheInterceptor(context.applicationContext))
        ServiceLocator.setBaseUrl(EnvironmentConfig.BASE_API_URL)
    }

    private fun initUtils(context: Application) {
        MmkvHelper.getOrCreate(context.applicationContext).initializeMmkv(context.applicationContext)
    }

    private fun initBaseLibrary(context: Application) {
        ToastUtils.init(context)
    }

    private fun initJump() {
        JumpManager.addInterceptor(CourseTabInterceptor())
    }

    private fun initISNAV() {
        // ISNav gets a three-argument callback that ignores all of its arguments.
        ISNav.getInstance().init { _, _, _ -> }
    }

    private fun initWeChat(context: Application) {
        // obtain keeps the context from its first call, and register does nothing after it has run
        // once.
        WeChatManager.obtain(context.applicationContext).register()
    }

    private fun initBugly() {
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

    private fun initRouter(
        context: Application
    ) {
        // In debug builds these two calls run before init(context). Release builds go straight to
        // init(context).
        if (AppConfig.isDebug()) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(context)
    }

    companion object {

        private var activityStack: ActivityStack? = null

        private var sContext: Context by Delegates.notNull()

        /**
         * Returns null until onCreate has run registerActivityCallbacks.
         */
        fun getActivityStack(): ActivityStack? {
            return activityStack
        }
    }
}
