package com.beltevan.phone.android.application

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.daodan.daodanapp.R
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.beltevan.phone.android.application.base.AppConfig
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.application.net.CommonErrorInterceptor
import com.beltevan.phone.android.application.net.HeaderInterceptor
import com.beltevan.phone.android.application.net.logging.OkHttpLoggingInterceptor
import com.beltevan.phone.android.jump.CourseTabInterceptor
import com.beltevan.phone.android.jump.JumpManager
import com.beltevan.phone.android.core.log.Logger
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.MmkvHelper
import com.beltevan.phone.android.utils.ProcessUtils
import com.tencent.bugly.crashreport.CrashReport
import com.prinerel.platform.update.ApkUpdateApi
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

    /**
     * Runs in every process of the app. Activity callbacks and Sophix start before the process
     * check, so they run in all processes.
     */
    override fun onCreate() {
        super.onCreate()

        // 注册Activity生命周期
        registerActivityCallbacks(this)

        // 初始化Sophix
        Sophix.getInstance()?.start(this)

        // Non-main processes stop here, so the modules below are set up only once, in the main
        // process.
        if (!ProcessUtils.isMainProcess(this)) {
            return
        }

        return initModules(this)
    }

    private fun registerActivityCallbacks(context: MainApplication) {
        // activityStack lives in the companion, so this guard keeps a single callback object
        // registered per process.
        if (activityStack == null) {
            activityStack = ActivityStack().also { context.registerActivityLifecycleCallbacks(it) }
        }
    }

    /**
     * Order matters: EnvironmentConfig.init must come before initNetwork, which reads
     * BASE_API_URL. That property throws IllegalStateException if read before it is set.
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
        initAnalytics(context)
        initISNAV()
        initWeChat(context)
        initUpdate(context)
        initPlayer()
    }

    private fun initPlayer() {
        d.g.a.o.e_2.b(Exo2PlayerManager::class.java)
    }

    private fun initUpdate(context: Application) {
        ApkUpdateApi.g(context.applicationContext)
        val applicationName = context.getString(R.string.app_name)
        ApkUpdateApi.i(com.prinerel.platform.update.a("daodan", applicationName))
        ApkUpdateApi.j(object : com.prinerel.platform.update.g.b {
            override fun a(
                activity: FragmentActivity, permission: String, callback: (Boolean) -> Unit
            ) {
                // No prompt is shown here. The callback receives whether WRITE_EXTERNAL_STORAGE is
                // already granted, and it runs in the activity's lifecycleScope, so it is dropped
                // if that scope is cancelled first.
                activity.lifecycleScope.launch {
                    callback(
                        ContextCompat.checkSelfPermission(
                            activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                }
            }
        })
    }

    private fun initUser(context: Application) {
        UserManager.init(context)
    }

    private fun initNetwork(context: Application) {
        d.k.c.a.e_2.g(context.applicationContext)
        d.k.c.a.e_2.b(HeaderInterceptor(context.applicationContext))
        d.k.c.a.e_2.b(CommonErrorInterceptor(context.applicationContext))
        // Logging and Stetho interceptors are added only in debug builds. The remaining
        // interceptors are registered in every build type.
        if (AppConfig.isDebug()) {
            d.k.c.a.e_2.b(OkHttpLoggingInterceptor())
            d.k.c.a.e_2.d().b(StethoInterceptor())
        }
        d.k.c.a.e_2.b(d.k.c.a.a(context.applicationContext))
        d.k.c.a.f.h(EnvironmentConfig.BASE_API_URL)
    }

    private fun initUtils(context: Application) {
        MmkvHelper.getOrCreate(context.applicationContext).initializeMmkv(context.applicationContext)
    }

    private fun initBaseLibrary(context: Application) {
        d.k.b.a.e_2.a(context)
    }

    private fun initAnalytics(context: MainApplication) {
        JumpManager.addInterceptor(CourseTabInterceptor())
    }

    private fun initISNAV() {
        d.l.b.a.a.b().c { }
    }

    private fun initWeChat(context: Application) {
        WeChatManager.obtain(context.applicationContext).register()
    }

    private fun initBugly() {
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

    private fun initRouter(
        context: Application
    ) {
        // In debug builds these two calls run before e(context). Release builds go straight to
        // e(context).
        if (AppConfig.isDebug()) {
            d.a.a.a.a.a.j()
            d.a.a.a.a.a.i()
        }
        d.a.a.a.a.a.e(context)
    }

    companion object {

        private var activityStack: ActivityStack? = null

        private var sContext: Context by Delegates.notNull()

        fun getActivityStack(): ActivityStack? {
            return activityStack
        }
    }
}
