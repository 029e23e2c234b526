/*
 * Holds a user's account fields as a serializable value, and derives from them the current
 * province and subject, a gender label and whether both selections are set. An id of null or
 * ID_UNDEFINED counts as unset.
 */
package com.beltevan.phone.android.feature.user

import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import java.io.Serializable

/**
 * 用户账户实体
 *
 * @property id ID
 * @property nick 昵称
 * @property gender 0未设置 1男 2女
 */
data class UserEntity(
        val id: Int? = null,
        val nick: String? = null,
        val name: String? = null,
        val avatar_url: String? = null,
        val birthday: String? = null,
        val gender: Int? = null,
        val phone: String? = null,
        val province: String? = null,
        val province_id: Int? = null,
        val subject: String? = null,
        val subject_id: Int? = null,
        val is_vip: Boolean = false
) : Serializable {

  companion object {

    const val GENDER_MALE = 1
    const val GENDER_FEMALE = 2

    /**
     * Zero marks an unset province or subject id.
     */
    const val ID_UNDEFINED = 0
  }

  /**
   * Returns null when province_id is null (through the elvis return) or 0; otherwise the name
   * falls back to empty, so id 5 with no province name gives ProvinceEntity(5, "").
   */
  fun getCurrentProvince(): ProvinceEntity? {
    return if (province_id == null || province_id != ID_UNDEFINED) {
      ProvinceEntity(id = province_id ?: return null, name = province ?: "")
    } else {
      null
    }
  }

  fun getCurrentSubject(): SubjectEntity? {
    return if (subject_id == null || subject_id == ID_UNDEFINED) {
      null
    } else {
      SubjectEntity(subject_id, subject ?: "")
    }
  }

  /**
   * Values 1 and 2 get labels; null, 0 or any other number yields the unset label.
   */
  fun getGenderStr(): String {
    return when (gender) {
      GENDER_MALE -> "男"
      GENDER_FEMALE -> "女"
      else -> "未设置"
    }
  }

  /**
   * True only when both province and subject ids are non-null and non-zero.
   */
  fun isSetProvinceAndSubject(): Boolean {
    return getCurrentSubject() != null && getCurrentProvince() != null
  }
}
