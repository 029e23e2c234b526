/*
 * Keeps the signed-in user, a guest user and the auth token in memory, backed by an MMKV store
 * opened in init, and publishes user changes through a LiveData. init must run first: it sets the
 * context and store, then restores me, guest and token from their saved strings. saveMe and
 * saveGuest parse JSON into UserEntity and persist the raw string only when parsing succeeds,
 * while empty input clears both memory and store. Province and subject selections live in a
 * separate user store and fall back to CoreRepository defaults.
 */
package com.beltevan.phone.android.feature.user

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import lib.kit.data.json.gson.GsonHelper
import com.google.gson.Gson
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import com.beltevan.phone.android.utils.MmkvHelper
import com.tencent.mmkv.MMKV
import kotlin.properties.Delegates

/**
 * 用户管理
 *
 */
object UserManager {

  private val TAG = UserManager::class.simpleName

  /**
   * Set only by init; reading it earlier, as the selection methods do, throws
   * IllegalStateException.
   */
  private var context: Context by Delegates.notNull()
  private var meEntity: UserEntity? = null
  private var guestEntity: UserEntity? = null
  var token: String? = null
    private set

  /**
   * Null until init, so every prefs?. read or write before then is skipped without error.
   */
  private var prefs: MMKV? = null

  private var userLiveData = MutableLiveData<UserEntity>()

  fun init(context: Context) {
    this.context = context
    prefs = MmkvHelper.getOrCreate(context).getStore("user_prefs_me")

    // A blank saved string, as written when clearing, leaves the matching entity null.
    loadMe()
    loadGuest()
    loadToken()
  }

  private fun loadGuest() {
    (prefs?.getString("guest", null) ?: return).apply {
      if (this.isNotBlank()) {
        updateGuestEntity(this)
      }
    }
  }

  private fun loadToken() {
    token = prefs?.getString("token", null)
  }

  private fun loadMe() {
    (prefs?.getString("me", null) ?: return).apply {
      if (this.isNotBlank()) {
        updateMeEntity(this)
      }
    }
  }

  private fun updateGuestEntity(s: String): Boolean {
    try {
      guestEntity = Gson().fromJson(s, UserEntity::class.java)
      userLiveData.postValue(meEntity)
    } catch (e: Exception) {
      Log.e(TAG, "updateUserEntity error $e")
      return false
    }
    return true
  }

  /**
   * Returns false and logs when Gson throws or the parsed id fails GsonHelper.isValidId, so saveMe
   * then keeps the previous stored string.
   */
  private fun updateMeEntity(s: String): Boolean {
    try {
      meEntity = Gson().fromJson(s, UserEntity::class.java)
      userLiveData.postValue(meEntity)
      require(GsonHelper.isValidId(meEntity?.id))
    } catch (e: Exception) {
      Log.e(TAG, "updateUserEntity error $e")
      return false
    }
    return true
  }

  /**
   * The inner return exits with the saved selection; when nothing is stored or Gson yields null,
   * control reaches the default area.
   */
  fun getSelectedProvince(): ProvinceEntity? {
    MmkvHelper.getOrCreate(context)
      .getUserStore()
      .getString("SelectProvince", null)
      ?.apply {
        Gson().fromJson(this, ProvinceEntity::class.java)
          ?.apply { return this }
      }
    return CoreRepository.defaultArea
  }

  fun getSelectedSubject(): SubjectEntity? {
    MmkvHelper.getOrCreate(context)
      .getUserStore()
      .getString("SelectSubject", null)
      ?.apply {
        Gson().fromJson(this, SubjectEntity::class.java)?.apply { return this }
      }
    return CoreRepository.defaultSubject
  }

  fun saveSelectedProvince(provinceEntity: ProvinceEntity) {
    MmkvHelper.getOrCreate(context)
      .getUserStore()
      .putString("SelectProvince", GsonHelper.toJson(provinceEntity))
  }

  fun saveSelectedSubject(subjectEntity: SubjectEntity) {
    MmkvHelper.getOrCreate(context).getUserStore().let {
      it.putString("SelectSubject", GsonHelper.toJson(subjectEntity))
    }
  }

  fun saveGuest(s: String?) {
    // Null or "" clears the guest and stores "", which loadGuest skips on the next init.
    if (s.isNullOrEmpty()) {
      guestEntity = null
      userLiveData.postValue(meEntity)
      prefs?.edit()?.putString("guest", "")?.apply()
    } else if (updateGuestEntity(s)) {
      prefs?.edit()?.putString("guest", s)?.apply()
    }
  }

  fun setToken(token: String?) {
    this.token = token
    // A null token is stored as "", so after a restart token is "" and isLogin stays false.
    prefs?.edit()?.putString("token", token ?: "")?.apply()
  }

  fun saveMe(s: String?) {
    if (s.isNullOrEmpty()) {
      meEntity = null
      userLiveData.postValue(meEntity)
      prefs?.edit()?.putString("me", "")?.apply()
    } else if (updateMeEntity(s)) {
      prefs?.edit()?.putString("me", s)?.apply()
    }
  }

  /**
   * Needs both a valid user id and a non-empty token.
   */
  fun isLogin(): Boolean =
    GsonHelper.isValidId(meEntity?.id) && !token.isNullOrEmpty()

  fun getMeEntity(): UserEntity? = meEntity

  fun getGuestEntity(): UserEntity? = guestEntity

  /**
   * Clears token and user but leaves the guest entity and saved selections untouched.
   */
  fun logout() {
    setToken(null)
    saveMe(null)
  }
}
