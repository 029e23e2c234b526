// Stand-in for GSYVideoPlayer's GSYVideoManager (not the real library): the shared player core
// of the video views. Nothing is decoded: preparing creates the core the app chose through
// PlayerFactory and puts the position at the requested start; the renderer side reports the
// length and the position as it plays (onRendered); releasing drops the core.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private IPlayerManager player;
    private long currentPosition;
    private long duration;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Playing from raw resources needs no setup when nothing is decoded. */
    public void enableRawPlay(Context context) {
    }

    /**
     * Takes a video view of the activity out of full screen, as its back button does there.
     * Returns whether one was in full screen.
     */
    public static boolean backFromWindowFull(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        GSYVideoPlayer full = findFullscreen(((Activity) context).getWindow().getDecorView());
        if (full == null) {
            return false;
        }
        full.getBackButton().performClick();
        return true;
    }

    private static GSYVideoPlayer findFullscreen(View view) {
        if (view instanceof GSYVideoPlayer && ((GSYVideoPlayer) view).getFullWindowPlayer() != null) {
            return (GSYVideoPlayer) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GSYVideoPlayer found = findFullscreen(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void prepare(long startPosition) {
        player = PlayerFactory.getPlayManager();
        currentPosition = startPosition;
        duration = 0;
    }

    /** Kept as the renderer side reports them: the length once the media is prepared, the position as it plays. */
    public void onRendered(long position, long duration) {
        currentPosition = position;
        this.duration = duration;
    }

    public void releaseMediaPlayer() {
        player = null;
        currentPosition = 0;
        duration = 0;
    }

    /** The core created by the last prepare, null before it and after a release. */
    public IPlayerManager getPlayer() {
        return player;
    }

    /**
     * The library asks the player core for this; here it is only the value that prepare or
     * onRendered last stored.
     */
    public long getCurrentPosition() {
        return currentPosition;
    }

    /** 0 until the renderer side reports the length of the prepared media. */
    public long getDuration() {
        return duration;
    }
}
