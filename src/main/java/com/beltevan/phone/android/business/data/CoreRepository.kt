/*
 * Wraps the school API service for app-wide settings, likes, shares, comments and file uploads in
 * a singleton. The service is created lazily through ServiceLocator. refreshInitSetting fills the
 * shared province, subject, year and default fields from a background coroutine, so readers must
 * allow for null until it succeeds. Each network call runs inside try/catch, logs failures, and
 * yields false or null instead of throwing. giveLike and cancelLike add loading and toast handling
 * around their matching Remote calls.
 */
package com.beltevan.phone.android.business.data

import com.beltevan.phone.android.base.LoadingHost
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.main.ui.announcement.YearFilterEntity
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import com.beltevan.phone.android.common.log.Logger
import lib.platform.network.cache.ServiceLocator
import lib.kit.ui.toast.ToastUtils
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object CoreRepository {
   /**
    * Built on first access only. Kotlin's default lazy mode synchronizes that creation, so
    * concurrent callers share one instance.
    */
   val coreService: SchoolApiService by lazy { ServiceLocator.create(SchoolApiService::class.java) }

   /**
    * This and the next four fields are written only by refreshInitSetting, off the calling thread,
    * and stay null until its request returns data.
    */
   var provinces: List<ProvinceEntity>? = null

   var subjects: List<SubjectEntity>? = null

   var years: List<YearFilterEntity>? = null

   var defaultArea: ProvinceEntity? = null

   var defaultSubject: SubjectEntity? = null

   // Falls back to a generic binary type when the file type cannot be determined.
   private fun guessMimeType(path: String): MediaType? {
      val fileNameMap = URLConnection.getFileNameMap()
      // A null or empty lookup result falls through to application/octet-stream below.
      val contentTypeFor: String? = fileNameMap.getContentTypeFor(path.replace("#", ""))
      return MediaType.parse(if (contentTypeFor.isNullOrEmpty()) "application/octet-stream" else contentTypeFor)
   }

   fun refreshInitSetting() {
      GlobalScope.launch {
         try {
            // Null data ends the coroutine before any assignment, so none of the five fields is
            // touched on an empty response.
            val data: InitSettingResponse = coreService.initSetting().getDataSafe() ?: return@launch
            provinces = data.areas
            subjects = data.subjects
            years = data.years
            defaultArea = data.default_area
            defaultSubject = data.default_subject
         } catch (e: Exception) {
            // Failures are ignored; the previous settings are kept.
         }
      }
   }

   /**
    * Calls showLoading and hideLoading around the request. hideLoading is always reached because
    * cancelLikeRemote catches exceptions.
    */
   suspend fun cancelLike(listener: LoadingHost?, body: LikeBody, showToast: Boolean = true): Boolean {
      if (listener != null) {
         listener.showLoading()
      }

      val result: Boolean = cancelLikeRemote(body)
      if (listener != null) {
         listener.hideLoading()
      }

      // Rejection messages are already shown inside cancelLikeRemote, so this success toast is the
      // only one added here.
      if (result && showToast) {
         ToastUtils.show("取消赞成功")
      }

      return result
   }

   suspend fun cancelLikeRemote(body: LikeBody): Boolean {
      val result: Boolean? = try {
         val response = coreService.cancelLike(body)
         // When the server rejects the request, its message is shown. A null message appears as
         // the text "null" because toString is called on a nullable value.
         if (!response.isSuccess()) {
            ToastUtils.show(response.message.toString())
         }
         response.isSuccess()
      } catch (e: Exception) {
         Logger.error("getDataSafe error e=" + e.message)
         null
      }
      // Exceptions become false too, so callers cannot tell a network error from a rejected
      // request.
      return result ?: false
   }

   suspend fun clickShare(body: ClickShareBody): Boolean {
      val result: Boolean? = try {
         // Unlike the like calls, a rejected share shows no toast and just returns false.
         coreService.clickShare(body).isSuccess()
      } catch (e: Exception) {
         Logger.error("getDataSafe error e=" + e.message)
         null
      }
      return result ?: false
   }

   suspend fun commitComment(listener: LoadingHost, body: CommentBody): Comment? {
      listener.showLoading()
      val comment: Comment? = try {
         val response = coreService.commitComment(body)
         if (response.isSuccess()) {
            ToastUtils.show("评论成功")
         }
         // data is returned whether or not isSuccess holds. Only the toast depends on success.
         response.data
      } catch (e: Exception) {
         Logger.error("getDataSafe error e=" + e.message)
         null
      }
      // Reached even after an exception because the try expression catches it.
      listener.hideLoading()
      return comment
   }

   suspend fun giveLike(listener: LoadingHost?, body: LikeBody, showToast: Boolean = true): Boolean {
      if (listener != null) {
         listener.showLoading()
      }

      // giveLikeRemote catches exceptions, so hideLoading below is always reached.
      val result: Boolean = giveLikeRemote(body)
      if (listener != null) {
         listener.hideLoading()
      }

      if (result && showToast) {
         ToastUtils.show("收藏成功")
      }

      return result
   }

   suspend fun giveLikeRemote(body: LikeBody): Boolean {
      val result: Boolean? = try {
         val response = coreService.giveLike(body)
         if (!response.isSuccess()) {
            ToastUtils.show(response.message.toString())
         }
         response.isSuccess()
      } catch (e: Exception) {
         Logger.error("getDataSafe error e=" + e.message)
         null
      }
      return result ?: false
   }

   suspend fun uploadFile(filePath: String, prefix: String): String? {
      val file = File(filePath)
      // The MIME type is guessed from the file name alone. The file's contents are not inspected.
      val requestBody = RequestBody.create(guessMimeType(file.name), file)
      val builder = MultipartBody.Builder()
      builder.setType(MultipartBody.FORM)
      builder.addFormDataPart("prefix", prefix)
      builder.addFormDataPart("file", file.name, requestBody)
      // Parts keep insertion order: the prefix field first, then the file part.
      val parts = builder.build().parts()
      return try {
         // Yields the uploaded file's url, or null when the response has no data or the call
         // throws.
         coreService.uploadFile(parts).getDataSafe()?.url
      } catch (e: Exception) {
         Logger.error("getDataSafe error e=" + e.message)
         null
      }
   }
}
