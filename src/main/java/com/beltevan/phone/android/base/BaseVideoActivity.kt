/*
 * Base activity for screens that host one GSYVideoPlayer, which the subclass supplies through
 * curPlay. initVideoView builds the player with a cover image, seek-bar drawables, request headers
 * and a callback set, then starts playback if asked. Subclasses receive progress and completion
 * through onProgressChanged and onVideoFinished. The videoPrepared and paused flags are set by the
 * prepare callback and by onPause/onResume, and they gate configuration-change handling and
 * release on destroy. orientationUtils is created only in initVideoView, so rotation and
 * fullscreen handling do nothing until that call.
 */
package com.beltevan.phone.android.base

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daodan.daodanapp.R
import com.google.android.exoplayer2.SeekParameters
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

abstract class BaseVideoActivity : BaseActivity() {
    private var orientationUtils: OrientationUtils? = null
    private var videoPrepared = false
    private var paused = false
    /**
     * Must return a ready player view before initVideoView, showCover or any lifecycle override
     * runs, because onPause and onResume use it without checks.
     */
    abstract val curPlay: GSYVideoPlayer
    private fun hideTitleAndBackButton() {
        curPlay.titleTextView.visibility = View.GONE
        curPlay.backButton.visibility = View.GONE
    }

    /**
     * Empty hook, called on each progress tick with the player's values; override it to track the
     * playback position.
     */
    open fun onProgressChanged(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {}
    open fun onVideoFinished() {}
    /**
     * startPosition goes to setSeekOnStart, so a nonzero value makes playback begin from that
     * offset instead of the start; it defaults to 0.
     */
    protected fun initVideoView(
        url: String,
        title: String,
        playNow: Boolean,
        coverUrl: String,
        startPosition: Long = 0
    ) {
        Debuger.enable()
        GSYVideoManager.instance().enableRawPlay(applicationContext)
        // This ImageView becomes the thumbnail shown in the player before playback begins.
        val iv = ImageView(this)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(iv).load(coverUrl).into(iv)
        hideTitleAndBackButton()
        orientationUtils = OrientationUtils(this, curPlay)
        // Rotation stays off here; onPrepared later turns it on, copying the value of
        // isRotateWithSystem.
        orientationUtils?.isEnable = false
        val headerMap = HashMap<String, String>()
        headerMap["ee"] = "33"
        headerMap["allowCrossProtocolRedirects"] = "true"
        headerMap["User-Agent"] = "GSY"
        // build applies all of these options to curPlay; setStartAfterPrepared(true) lets playback
        // begin as soon as preparation finishes.
        GSYVideoOptionBuilder()
            .setThumbImageView(iv)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setBottomShowProgressBarDrawable(
                getDrawable(R.drawable.nbclass_video_seekbar_progress),
                getDrawable(R.drawable.nb_video_seekbar_thumb)
            )
            .setRotateWithSystem(true)
            .setLockLand(true)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setUrl(url)
            .setMapHeadData(headerMap)
            .setCacheWithPlay(false)
            .setVideoTitle(title)
            .setSeekOnStart(startPosition)
            .setStartAfterPrepared(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(
                    url: String,
                    vararg objects: Any
                ) {
                    Debuger.printfError("***** onPrepared **** " + objects[0])
                    Debuger.printfError("***** onPrepared **** " + objects[1])
                    super.onPrepared(url, *objects)
                    //开始播放了才能旋转和全屏
                    orientationUtils?.isEnable = curPlay.isRotateWithSystem
                    // From here on, onConfigurationChanged forwards rotation to the player and
                    // onDestroy releases it.
                    videoPrepared = true
                    val videoManager = curPlay.gsyVideoManager
                    // Seeking switches to the next sync frame only when the engine is the
                    // ExoPlayer-based manager; other engines keep their default seek behaviour.
                    if (videoManager.player is Exo2PlayerManager) {
                        val playerManager = curPlay.gsyVideoManager.player as Exo2PlayerManager
                        playerManager.setSeekParameter(SeekParameters.NEXT_SYNC)
                        Debuger.printfError("***** setSeekParameter **** ")
                    }
                }
                override fun onEnterFullscreen(url: String, vararg objects: Any) {
                    super.onEnterFullscreen(url, *objects)
                    Debuger.printfError("***** onEnterFullscreen **** " + objects[0])
                    Debuger.printfError("***** onEnterFullscreen **** " + objects[1])
                }
                // onAutoComplete and onComplete both end in onVideoFinished, so subclass handlers can be reached from
                // either path.
                override fun onAutoComplete(url: String?, vararg objects: Any) {
                    super.onAutoComplete(url, *objects)
                    onVideoFinished()
                }
                override fun onComplete(url: String, vararg objects: Any) {
                    super.onComplete(url, *objects)
                    onVideoFinished()
                }
                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    Debuger.printfError("***** onQuitFullscreen **** " + objects[0])
                    Debuger.printfError("***** onQuitFullscreen **** " + objects[1])
                    orientationUtils?.backToProtVideo()
                }
                override fun onClickStartError(url: String, vararg objects: Any) {
                    super.onClickStartError(url, *objects)
                }
            })
            .setLockClickListener(object : LockClickListener {
                override fun onClick(view: View?, lock: Boolean) {
                    if (orientationUtils != null) {
                        //配合下方的onConfigurationChanged
                        orientationUtils!!.isEnable = !lock
                    }
                }
            })
            .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                Debuger.printfLog(
                    " progress $progress secProgress $secProgress currentPosition $currentPosition duration $duration"
                )
                // Each progress tick is passed unchanged to the subclass hook.
                onProgressChanged(progress, secProgress, currentPosition, duration)
            }.build(curPlay)
        // With playNow false, the player is only configured and playback waits for a later start.
        if (playNow) {
            curPlay.startPlayLogic()
        }

        //增加全屏事件
        curPlay.fullscreenButton
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The orientation helper is updated before the player opens its fullscreen
                    // window.
                    orientationUtils?.resolveByClick()
                    curPlay.startWindowFullscreen(this@BaseVideoActivity, true, true)
                }
            })
    }

    /**
     * A fresh builder that sets only the thumbnail, loaded into a new center-cropped ImageView.
     */
    fun showCover(url: String) {
        val iv = ImageView(this)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(iv).load(url).into(iv)
        GSYVideoOptionBuilder()
            .setThumbImageView(iv)
            .build(curPlay)
    }

    override fun onBackPressed() {
        if (orientationUtils != null) {
            // Orientation is reset before the back press is checked, even when backFromWindowFull consumes it.
            orientationUtils!!.backToProtVideo()
        }
        // When backFromWindowFull returns true, the back press is consumed and the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Before the video is prepared, or while the activity is paused, a configuration change
        // leaves the player untouched.
        if (videoPrepared && !paused) {
            curPlay.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release runs only after onPrepared has fired; the orientation listener is released
        // whenever initVideoView created the helper.
        if (videoPrepared) {
            curPlay.release()
        }
        if (orientationUtils != null) {
            orientationUtils!!.releaseListener()
        }
    }

    override fun onPause() {
        // The player pauses before the base class notifies listeners, and paused is set last, so
        // onConfigurationChanged ignores changes until the next resume.
        curPlay.onVideoPause()
        super.onPause()
        paused = true
    }

    override fun onResume() {
        // The player resumes before listeners hear of the resume; paused is cleared last.
        curPlay.onVideoResume(false)
        super.onResume()
        paused = false
    }
}
