// Stand-in for GSYVideoPlayer's GSYVideoPlayer view (not the real library): a FrameLayout that
// inflates the subclass's layout and keeps what the app hands it (url, title, headers, start
// position, speed, cover view, listeners). Nothing is decoded: starting prepares the shared
// GSYVideoManager and reports "prepared" at once; the renderer side reports the length and the
// position through onRendered. Full screen is a state of this same view, left through the back
// button or GSYVideoManager.backFromWindowFull.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import java.util.Map;

public abstract class GSYVideoPlayer extends FrameLayout {
    private TextView titleTextView;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private View thumbImageView;
    private String url;
    private String title;
    private Map<String, String> mapHeadData;
    private long seekOnStart;
    private float speed = 1f;
    private boolean rotateWithSystem;
    private boolean fullscreen;
    private GSYSampleCallBack videoAllCallBack;
    private LockClickListener lockClickListener;
    private GSYVideoProgressListener progressListener;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /** Inflates getLayoutId(), then lays the title and back button on top and the full-screen button at the bottom end. */
    protected void init(Context context) {
        inflate(context, getLayoutId(), this);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(v -> quitFullscreen());
        titleTextView = new TextView(context);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * cacheWithPlay is ignored and nothing is returned; the library's setUp caches the stream
     * while playing when it is true and returns whether setup succeeded.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        titleTextView.setText(title);
    }

    public String getUrl() {
        return url;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData;
    }

    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public long getSeekOnStart() {
        return seekOnStart;
    }

    /** The cover shown behind the controls until playback starts; replaces an earlier one. */
    public void setThumbImageView(View view) {
        if (thumbImageView != null) {
            removeView(thumbImageView);
        }
        thumbImageView = view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    public boolean isRotateWithSystem() {
        return rotateWithSystem;
    }

    public void setVideoAllCallBack(GSYSampleCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    /**
     * Only stored: no lock control is built, so this listener is never told, unlike with the
     * library's lock button.
     */
    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setSpeed(float speed, boolean soundTouch) {
        // Only stored, and soundTouch is ignored; the library passes the speed on to the player
        // core.
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /** Prepares the shared manager at the start position, hides the cover and reports prepared. */
    public void startPlayLogic() {
        getGSYVideoManager().prepare(seekOnStart);
        if (thumbImageView != null) {
            thumbImageView.setVisibility(GONE);
        }
        if (videoAllCallBack != null) {
            videoAllCallBack.onPrepared(url, title, this);
        }
    }

    /**
     * The renderer side's report (no renderer is built here): the length in ms of the media it
     * prepared and the position it has played to. The shared manager keeps both, the progress
     * listener is told, and reaching the end completes the video.
     */
    public void onRendered(long position, long duration) {
        getGSYVideoManager().onRendered(position, duration);
        if (duration <= 0) {
            return;
        }
        if (progressListener != null) {
            // secProgress, the buffered percent in the library, is always 0 here.
            progressListener.onProgress((int) (position * 100 / duration), 0, (int) position, (int) duration);
        }
        if (position >= duration && videoAllCallBack != null) {
            videoAllCallBack.onAutoComplete(url, title, this);
        }
    }

    /** Nothing plays, so there is nothing to pause. */
    public void onVideoPause() {
    }

    /** Nothing plays, so there is nothing to resume. */
    public void onVideoResume(boolean seek) {
    }

    public void release() {
        getGSYVideoManager().releaseMediaPlayer();
    }

    /** This same view while it is in full screen, else null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return fullscreen ? this : null;
    }

    /**
     * The library builds a second player in the window's content view and returns it; here the
     * same view only flags full screen, and context, actionBar and statusBar are ignored.
     */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (!fullscreen) {
            fullscreen = true;
            if (videoAllCallBack != null) {
                videoAllCallBack.onEnterFullscreen(url, title, this);
            }
        }
        return this;
    }

    /** Follows the activity's orientation: landscape enters full screen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean actionBar, boolean statusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, actionBar, statusBar);
        } else {
            quitFullscreen();
        }
    }

    private void quitFullscreen() {
        if (fullscreen) {
            fullscreen = false;
            if (videoAllCallBack != null) {
                videoAllCallBack.onQuitFullscreen(url, title, this);
            }
        }
    }
}
