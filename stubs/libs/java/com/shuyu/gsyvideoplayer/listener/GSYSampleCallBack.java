// Stand-in for GSYVideoPlayer's GSYSampleCallBack (not the real library): the player's event
// callback with empty defaults. Every event passes the url, then the title and the player.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Declares only six of the library's many callback methods.
 */
public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onComplete(String url, Object... objects) {
    }

    public void onClickStartError(String url, Object... objects) {
    }
}
