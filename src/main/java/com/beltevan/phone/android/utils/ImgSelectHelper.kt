/*
 * Opens the image selector screen for a single image, either cropped or uncropped, with the camera
 * offered. The result comes back to the Activity under the given request code.
 */
package com.beltevan.phone.android.utils

import android.app.Activity
import android.graphics.Color
import com.daodan.daodanapp.R
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig

object ImgSelectHelper {
    /**
     * One builder is created on first use and shared by both pick methods. Each call changes it in
     * place before build(), so any setting one call makes and the other does not set again, such
     * as cropSize, stays on the builder for later calls.
     */
    private val listConfigBuilder: ISListConfig.Builder by lazy {
        ISListConfig.Builder().multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(Color.WHITE)
                .backResId(R.drawable.nbclass_common_ic_back)
                .title("选择图片")
                .titleColor(Color.parseColor("#ff222222"))
                .titleBgColor(Color.WHITE)
    }

    fun pickCroppedImage(activity: Activity, requestCode: Int) {
        val config = listConfigBuilder.cropSize(1, 1, 200, 200)
                .needCrop(true)
                .needCamera(true)
                .maxNum(1)
                .build()
        ISNav.getInstance().toListActivity(
                activity,
                config,
                requestCode
        )
    }

    fun pickImage(activity: Activity, requestCode: Int) {
        val config = listConfigBuilder
                .needCrop(false)
                .needCamera(true)
                .maxNum(1)
                .build()
        ISNav.getInstance().toListActivity(
                activity,
                config,
                requestCode
        )
    }
}
