/*
 * Hosts the main screen with bottom navigation, reached through its ARouter path. The starting tab
 * comes from the injected "selectIndex" value. That value is mapped to a menu item id and
 * selected, and the item listener asks MainController to switch the fragment in fragmentContainer.
 * onNewIntent repeats this selection for later intents. After setup, a lifecycle-bound coroutine
 * checks for an app update first and requests the service popup only when no update dialog was
 * shown.
 */
package com.beltevan.phone.android.business.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.data.CheckUpdateResponse
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.data.ServicePopupEntity
import com.beltevan.phone.android.business.main.dialog.ServicePopupDialog
import com.beltevan.phone.android.business.main.ui.MainController
import com.beltevan.phone.android.business.main.ui.MainTabIndex
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.utils.ActivityUtil
import com.beltevan.phone.android.utils.StatusBarUtils.Companion.setStatusBarFullTransparent
import com.prinerel.platform.update.ApkInfo
import com.prinerel.platform.update.ApkUpdateApi
import androidx.lifecycle.lifecycleScope
import kotlinx.android.synthetic.main.activity_main.navView

@Route(path = "/main/main")
class MainActivity : BaseActivity() {

    /**
     * Filled by ARouter.inject in onCreate from the "selectIndex" extra and holds a MainTabIndex
     * ordinal, defaulting to COURSE.
     */
    @Autowired(name = "selectIndex")
    @JvmField
    var tabIndex = MainTabIndex.COURSE.ordinal

    private val mainController by lazy { MainController(this) }

    /**
     * 根据 selectedIndex 选中需要选中的 tab
     * 对应的为 BottomNavigationItemView 的 id
     */
    private fun tabIndexToMenuId(selectedIndex: Int): Int {
        val count = MainTabIndex.values().size
        // 默认课程
        var menuId: Int = R.id.navigation_course
        // Out-of-range ordinals such as -1 or 5 (the when below covers five entries) keep the
        // course tab.
        if (selectedIndex >= 0 && count > selectedIndex) {
            val mainTabIndex = MainTabIndex.values()[selectedIndex]
            menuId = when (mainTabIndex) {
                MainTabIndex.ANNOUNCEMENT -> R.id.announcementFragment
                MainTabIndex.EXAM -> R.id.examFragment
                MainTabIndex.COURSE -> R.id.navigation_course
                MainTabIndex.BOOKS -> R.id.booksFragment
                MainTabIndex.MINE -> R.id.navigation_mine
            }
        }
        return menuId
    }

    private fun startRequestPopup() {
        // launchWhenStarted suspends the block while the activity is below STARTED, so the
        // requests and dialogs run only once it has started.
        lifecycleScope.launchWhenStarted {
            // 有版本更新弹窗时不再请求服务弹窗
            if (checkVersion()) return@launchWhenStarted
            checkServicePopup()
        }
    }

    private suspend fun checkServicePopup() {
        // Request failures are logged and treated as a null entity, so the popup is skipped.
        val entity: ServicePopupEntity? = try {
            CoreRepository.coreService.getServicePopup().getDataSafe()
        } catch (e: Exception) {
            Logger.error("getDataSafe error e=${e.message}")
            null
        }
        if (entity != null) {
            ServicePopupDialog.Builder().apply {
                isCancellable = false
                imageUrl = entity.pic_url
                // The dialog is not cancellable, so confirming opens the entity's push_url route,
                // and closing dismisses it.
                confirmButtonClick = { _, _ ->
                    ActivityUtil.jumpToNativeRoutePath(this@MainActivity, entity.push_url)
                }
                closeButtonClick = { dialog, _ ->
                    dialog?.dismiss()
                }
            }.build().show(supportFragmentManager, null)
        }
    }

    private suspend fun checkVersion(): Boolean {
        val entity: CheckUpdateResponse? = try {
            CoreRepository.coreService.checkVersion().getDataSafe()
        } catch (e: Exception) {
            Logger.error("getDataSafe error e=${e.message}")
            null
        }
        // A failed request or null payload counts as no update, which lets the service popup go
        // ahead.
        if (entity == null) {
            return false
        }

        if (!entity.has_new_version) {
            return false
        }

        val newVersion = entity.new_version
        // Only the version, download url and update log are passed on, and the other ApkInfo
        // fields are empty.
        val apkInfo = ApkInfo(newVersion.version, "", newVersion.url, "", newVersion.update_log, "")

        // The update API's boolean result is returned to startRequestPopup, where true suppresses
        // the service popup.
        return if (entity.is_forced) {
            ApkUpdateApi.showForcedUpdate(this, apkInfo)
        } else {
            ApkUpdateApi.showUpdate(this, apkInfo, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // inject must run before tabIndex is read at the end of onCreate.
        ARouter.getInstance().inject(this)
        setStatusBarFullTransparent()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // A null tint list shows the menu icons in their own colors instead of the default tint.
        navView.itemIconTintList = null

        navView.setOnNavigationItemSelectedListener { item ->
            val index: MainTabIndex = when (item.itemId) {
                R.id.navigation_course -> MainTabIndex.COURSE
                R.id.announcementFragment -> MainTabIndex.ANNOUNCEMENT
                R.id.examFragment -> MainTabIndex.EXAM
                R.id.booksFragment -> MainTabIndex.BOOKS
                R.id.navigation_mine -> MainTabIndex.MINE
                else -> return@setOnNavigationItemSelectedListener true
            }
            mainController.switchTab(R.id.fragmentContainer, index)
            true
        }
        // Setting selectedItemId fires the listener above, so the listener must be registered
        // first for the initial fragment to be attached through switchTab.
        navView.selectedItemId = tabIndexToMenuId(tabIndex)
        startRequestPopup()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // -1 means the intent has no "selectIndex" extra, so the current tab stays.
        intent?.getIntExtra("selectIndex", -1)?.also { index ->
            if (index != -1) {
                navView.selectedItemId = tabIndexToMenuId(index)
            }
        }
    }
}
