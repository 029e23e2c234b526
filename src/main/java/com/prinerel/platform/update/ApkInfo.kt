package com.prinerel.platform.update

/**
 * The new version on offer. Only versionName, downloadUrl and updateLog are used by the dialog
 * and the download; the other fields may be empty.
 */
data class ApkInfo(
    val versionName: String,
    val versionCode: String,
    val downloadUrl: String,
    val md5: String,
    val updateLog: String,
    val publishTime: String
)
