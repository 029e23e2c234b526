/*
 * Pairs each runtime permission the app asks for with a short name and an explanation text.
 */
package com.beltevan.phone.android.utils.permission

import android.Manifest

enum class PermissionInfo(val permission: String, val alias: String, val explainText: String) {
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", "用于下载和保存资料、安装包及图片"),
    CAMERA(Manifest.permission.CAMERA, "相机", "用于扫描二维码")
}
