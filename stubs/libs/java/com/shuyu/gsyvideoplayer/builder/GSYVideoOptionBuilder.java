// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (not the real library): collects player
// options and hands the ones that were set to a player in build(). Options that only shape
// decoding or the real player's own controls are accepted and have no effect here.
package com.shuyu.gsyvideoplayer.builder;

import android.graphics.drawable.Drawable;
import android.view.View;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import java.util.Map;

public class GSYVideoOptionBuilder {
    private View thumbImageView;
    private Boolean rotateWithSystem;
    private String url;
    private String videoTitle;
    private boolean cacheWithPlay;
    private Map<String, String> mapHeadData;
    private Long seekOnStart;
    private GSYSampleCallBack videoAllCallBack;
    private LockClickListener lockClickListener;
    private GSYVideoProgressListener progressListener;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        thumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public GSYVideoOptionBuilder setBottomShowProgressBarDrawable(Drawable progress, Drawable thumb) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    public GSYVideoOptionBuilder setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
        return this;
    }

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean startAfterPrepared) {
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
        return this;
    }

    public GSYVideoOptionBuilder setGSYVideoProgressListener(GSYVideoProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /** Applies only what was set, so a builder with just a cover keeps the player's url. */
    public void build(GSYVideoPlayer player) {
        if (thumbImageView != null) {
            player.setThumbImageView(thumbImageView);
        }
        if (rotateWithSystem != null) {
            player.setRotateWithSystem(rotateWithSystem);
        }
        // The library's build calls setUp even when no url was set; here the player's url and
        // title stay as they were.
        if (url != null) {
            player.setUp(url, cacheWithPlay, videoTitle);
        }
        if (mapHeadData != null) {
            player.setMapHeadData(mapHeadData);
        }
        if (seekOnStart != null) {
            player.setSeekOnStart(seekOnStart);
        }
        if (videoAllCallBack != null) {
            player.setVideoAllCallBack(videoAllCallBack);
        }
        if (lockClickListener != null) {
            player.setLockClickListener(lockClickListener);
        }
        if (progressListener != null) {
            player.setGSYVideoProgressListener(progressListener);
        }
    }
}
