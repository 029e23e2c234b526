package com.prinerel.platform.update

/**
 * appKey prefixes the downloaded file name ("<appKey>_<version>.apk"); appName titles the dialog
 * and the download notification.
 */
class UpdateConfig(val appKey: String, val appName: String)
