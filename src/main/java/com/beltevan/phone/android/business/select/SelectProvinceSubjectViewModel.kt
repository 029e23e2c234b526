/*
 * Holds the state of a screen where the user picks a province and a subject, and saves that
 * choice. applyResponse must run first: it fills the province and subject lists, the default
 * choices, and the first selection shown. The selectProvince and selectSubject calls record
 * explicit picks in both a plain field and LiveData. updateInfo then either sends the picks to the
 * server for a logged-in user, or writes them into the locally stored guest profile.
 */
package com.beltevan.phone.android.business.select

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.beltevan.phone.android.application.base.EnvironmentConfig
import com.beltevan.phone.android.business.data.InitSettingResponse
import com.beltevan.phone.android.business.main.ui.mine.MineApi
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.feature.user.UserManager
import lib.platform.network.cache.ServiceLocator
import lib.kit.data.json.gson.GsonHelper
import kotlin.properties.Delegates

// 选择省份及科目
class SelectProvinceSubjectViewModel : ViewModel() {
    // 是否可跳过
    private val canSkip = MutableLiveData<Boolean>()
    // 省份和科目信息
    private val provinces = MutableLiveData<List<ProvinceEntity>>()
    private val subjects = MutableLiveData<List<SubjectEntity>>()
    // 用户选择的省份和科目
    private val selectedSubjectData = MutableLiveData<SubjectEntity>()
    private val defaultSubjectData = MutableLiveData<SubjectEntity>()
    private val selectedProvinceData = MutableLiveData<ProvinceEntity>()
    private val defaultProvinceData = MutableLiveData<ProvinceEntity>()
    /**
     * These fields are set only by selectProvince and selectSubject, never by applyResponse, so
     * they stay null until the user actually picks something.
     */
    private var selectedProvince: ProvinceEntity? = null
    private var selectedSubject: SubjectEntity? = null
    // 完成状态
    private val updating: MutableLiveData<Boolean> = MutableLiveData()
    // 是否可跳过
    private val skipEnabled = MutableLiveData<Boolean>()

    fun setSkip(isSkip : Boolean = false) {
    }

    /**
     * Reading this before applyResponse has run throws IllegalStateException.
     */
    private var provinceSubjectResponse by Delegates.notNull<InitSettingResponse>()

    fun getCanSkip(): MutableLiveData<Boolean> {
        return canSkip
    }

    fun getSkipEnabled():MutableLiveData<Boolean> = skipEnabled

    fun setCanSkip(canSkip: Boolean) {
        this.canSkip.value = canSkip
    }

    fun getProvinces(): MutableLiveData<List<ProvinceEntity>> {
        return provinces
    }

    fun getSubjects(): MutableLiveData<List<SubjectEntity>> {
        return subjects
    }

    fun getSelectedSubject(): MutableLiveData<SubjectEntity> {
        return selectedSubjectData
    }

    fun getSelectedProvince(): MutableLiveData<ProvinceEntity> {
        return selectedProvinceData
    }

    /**
     * The shown selection prefers the choice stored in UserManager and falls back to the response
     * default. The defaults are also kept on their own so that saveSelectionToUser can use them.
     */
    fun applyResponse(provinceSubjectResponse: InitSettingResponse) {
        this.provinceSubjectResponse = provinceSubjectResponse
        provinces.value = provinceSubjectResponse.areas
        subjects.value = provinceSubjectResponse.subjects
        selectedSubjectData.value = UserManager.getSelectedSubject() ?: provinceSubjectResponse.default_subject
        selectedProvinceData.value = UserManager.getSelectedProvince()
            ?: provinceSubjectResponse.default_area
        defaultSubjectData.value = provinceSubjectResponse.default_subject
        defaultProvinceData.value = provinceSubjectResponse.default_area
    }

    fun selectProvince(provinceEntity: ProvinceEntity) {
        selectedProvince = provinceEntity
        selectedProvinceData.value = provinceEntity
    }

    fun selectSubject(subjectEntity: SubjectEntity) {
        selectedSubject = subjectEntity
        selectedSubjectData.value = subjectEntity
    }

    // 更新生源地、科目信息
    suspend fun updateInfo() {
        // Logged-in users are updated through the network, while guests are saved locally only.
        if (UserManager.isLogin()) {
            updateUserInfo()
        } else {
            saveSelectionToUser()
        }
    }

    fun saveSelectionToUser() {
        val userEntity = UserManager.getGuestEntity() ?: UserEntity()
        val oldProvince = userEntity.getCurrentProvince()
        val oldSubject = userEntity.getCurrentSubject()
        // Defaults fill in only when the guest has no stored value. For example, with no stored
        // province and no pick, default_area is used; with a stored province and no pick, this is
        // null and the stored province is kept below.
        val toUpdateProvince = if (oldProvince == null) selectedProvince ?: defaultProvinceData.value else selectedProvince
        val toUpdateSubject = if (oldSubject == null) selectedSubject ?: defaultSubjectData.value else selectedSubject
        // When there is neither a pick nor a needed default, the stored guest profile is left
        // untouched.
        if (toUpdateProvince == null && toUpdateSubject == null) {
            return
        }
        val userToUpdate = userEntity.let {
            // Each field falls back to the existing user value, so a null pick leaves that part of
            // the profile as it was.
            val provinceId = toUpdateProvince?.id ?: userEntity.province_id
            val province = toUpdateProvince?.name ?: userEntity.province
            val subjectId = toUpdateSubject?.value ?: userEntity.subject_id
            val subject = toUpdateSubject?.label ?: userEntity.subject
            it.copy(province = province, province_id = provinceId, subject = subject, subject_id = subjectId)
        }
        // The guest profile is persisted as JSON, not as the entity object.
        UserManager.saveGuest(GsonHelper.toJson(userToUpdate))
    }

    private suspend fun updateUserInfo() {
        // Without a stored logged-in user there is nothing to update.
        val userEntity = UserManager.getMeEntity() ?: return
        // Only explicit picks are sent; defaults are never pushed for a logged-in user.
        val toUpdateProvince = selectedProvince
        val toUpdateSubject = selectedSubject
        if (toUpdateProvince == null && toUpdateSubject == null) {
            return
        }
        val userToUpdate = userEntity.let {
            val provinceId = toUpdateProvince?.id ?: userEntity.province_id
            val subjectId = toUpdateSubject?.value ?: userEntity.subject_id
            // Only the ids change in the request; the name fields keep their old values.
            it.copy(province_id = provinceId, subject_id = subjectId)
        }
        var realUserEntity: UserEntity? = null
        try {
            // Because updating is reset after the try/catch, it returns to false whether the
            // request succeeds or fails.
            updating.value = true
            val api = ServiceLocator.create(
                MineApi::class.java,
                EnvironmentConfig.BASE_API_URL
            )
            val response = api.updateUserInfo(userToUpdate)
            realUserEntity = response.getDataSafe()
        } catch (e: Exception) {
            Logger.error("updateUserInfo fail e:" + e.message)
        }
        updating.value = false
        // On an exception this stays null, so the stored profile is not overwritten.
        if (realUserEntity != null) {
            UserManager.saveMe(GsonHelper.toJson(realUserEntity))
        }
    }

    fun getUpdating(): MutableLiveData<Boolean> {
        return updating
    }
}
