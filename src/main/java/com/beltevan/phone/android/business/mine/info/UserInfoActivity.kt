/*
 * Lets a signed-in user edit their nickname, gender, phone and avatar. onCreate closes the screen
 * when no one is logged in; otherwise initView wires the clicks, and fillUserInfo copies the
 * stored user from UserManager into the form. Saving checks the form, then sends a copy of the
 * stored user with the new fields to MineApi.updateUserInfo. A non-null result is stored as JSON
 * through UserManager.saveMe, and the screen closes. A picked avatar comes back through
 * onActivityResult and is uploaded; then the same update call runs with only avatar_url changed.
 */
package com.beltevan.phone.android.business.mine.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.daodan.daodanapp.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.main.ui.mine.MineApi
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.feature.user.UserEntity
import com.beltevan.phone.android.feature.user.UserManager
import com.beltevan.phone.android.utils.ClickGuard
import com.beltevan.phone.android.utils.ImgSelectHelper

import lib.kit.data.json.gson.GsonHelper
import lib.platform.network.cache.ServiceLocator
import lib.kit.ui.toast.ToastUtils

import kotlinx.android.synthetic.main.activity_user_info.*
import kotlinx.coroutines.launch

@Route(path = "/mine/userInfo")
class UserInfoActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to ImgSelectHelper.pickCroppedImage and matched again in
         * onActivityResult.
         */
        private const val REQ_OPEN_CROP = 1235
    }

    private fun initView() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        //fill in user info
        val userEntity = UserManager.getMeEntity()

        if (userEntity != null) {
            fillUserInfo(userEntity)
        }
        tvSave.setOnClickListener {
            // ignore repeated fast taps
            if (ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            onSaveClick()
        }
        rlPhone.setOnClickListener {
            onPhoneEditClick()
        }
        //点击头像
        ivAvatar.setOnClickListener {
            // The chosen image comes back through onActivityResult under REQ_OPEN_CROP, not as a
            // return value here.
            ImgSelectHelper.pickCroppedImage(this, REQ_OPEN_CROP)
        }
        //加载头像
        Glide.with(ivAvatar)
            .load(UserManager.getMeEntity()?.avatar_url)
            .placeholder(R.drawable.avatar_def)
            .into(ivAvatar)
    }


    /**
     * 手机号修改
     */
    private fun onPhoneEditClick() {
        ARouter.getInstance().build("/mine/phoneEdit").navigation(this)
    }

    /**
     * 更新用户信息
     */
    private fun onSaveClick() {
        // trim returns a CharSequence, so a nickname of only spaces becomes empty and is rejected.
        val nick = etNick.text?.trim()
        if (nick.isNullOrEmpty()) {
            ToastUtils.show("昵称不能为空")
            return
        }
        // The checked button maps to gender code 1 for male and 2 for female. When no button is
        // checked the id is -1, which falls to else and gives null.
        val gender = when (rgGender.checkedRadioButtonId) {
            R.id.rbMale -> 1
            R.id.rbFemale -> 2
            else -> null
        }
        if (gender == null) {
            ToastUtils.show("未选择性别")
            return
        }
        val phone = etPhoneInput.text?.trim()
        if (phone.isNullOrEmpty()) {
            ToastUtils.show("手机号为空")
            return
        }
        // The checks run in order: nickname, gender, then phone. The first one that fails shows a
        // toast and stops, so nothing is sent.
        startUpdateInfo(nick, gender, phone)
    }

    /**
     * 更新用户信息
     */
    private fun startUpdateInfo(nick: CharSequence, gender: Int, phone: CharSequence) {
        // Runs in the activity's lifecycleScope, so the coroutine is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch {
            showLoading()
            val userEntity = UserManager.getMeEntity() ?: return@launch
            // copy keeps every other field of the stored user and replaces only these three.
            val updatedEntity = userEntity.copy(
                nick = nick.toString(),
                gender = gender,
                phone = phone.toString()
            )

            // Any exception from the call becomes null, so a failed request shows no success toast
            // and leaves the screen open.
            val entity = try {
                ServiceLocator.create(MineApi::class.java).updateUserInfo(
                    updatedEntity
                ).dataSafe
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            hideLoading()
            entity?.let {
                ToastUtils.show("更新成功")
                UserManager.saveMe(GsonHelper.toJson(it))
                finish()
            }
        }
    }

    private fun fillUserInfo(userEntity: UserEntity) {
        etNick.setText(userEntity.nick)
        // This is the reverse of the mapping in onSaveClick. Any other gender value leaves the
        // radio group as it was.
        val id = when (userEntity.gender) {
            1 -> R.id.rbMale
            2 -> R.id.rbFemale
            else -> null
        }
        id?.let {
            rgGender.check(id)
        }
        etPhoneInput.text = userEntity.phone
    }

    private fun updateUserAvatar(imagePath: String) {
        lifecycleScope.launch {
            showLoading()
            val img = postImage(imagePath)
            // A null or empty upload result stops the update before any profile request is made.
            if (img.isNullOrEmpty()) {
                hideLoading()
                return@launch
            }
            val userEntity = UserManager.getMeEntity() ?: return@launch
            // Only the avatar changes here. Unlike a save, success shows no toast and does not
            // close the screen.
            val updatedEntity = userEntity.copy(avatar_url = img)
            val entity = try {
                ServiceLocator.create(MineApi::class.java).updateUserInfo(updatedEntity).dataSafe
            } catch (e: Exception) {
                Logger.error("updateUserInfo fail e:${e.message}")
                null
            }
            hideLoading()
            entity?.let {
                UserManager.saveMe(GsonHelper.toJson(it))
            }
        }
    }

    private suspend fun postImage(imagePath: String): String? {
        // An empty path returns null at once, with no upload.
        if (imagePath.isEmpty()) {
            return null
        }

        return CoreRepository.uploadFile(imagePath, "bbs/picture")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQ_OPEN_CROP is the code passed to pickCroppedImage; only the first path
        // in the "result" list is used.
        if (requestCode == REQ_OPEN_CROP && resultCode == Activity.RESULT_OK && data != null) {
            val imgs = data.getStringArrayListExtra("result")
            val path = imgs?.firstOrNull()
            // The local file is shown circle-cropped right away, before the upload finishes. The
            // stored entity only changes if the later update succeeds.
            if (path != null && path.isNotEmpty()) {
                Glide.with(this)
                    .load(path)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(ivAvatar)
                updateUserAvatar(path)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        // This check runs after setContentView, so a logged-out user briefly gets the layout
        // before finish.
        if (!UserManager.isLogin()) {
            //未登录
            finish()
            return
        }
        initView()
    }

    /**
     * onResume also runs right after onCreate, so the form is filled twice on first open. Each
     * return to this screen replaces unsaved nickname, gender and phone edits with the stored
     * values.
     */
    override fun onResume() {
        super.onResume()
        //fill in user info
        val userEntity = UserManager.getMeEntity()

        if (userEntity != null) {
            fillUserInfo(userEntity)
        }
    }

}
