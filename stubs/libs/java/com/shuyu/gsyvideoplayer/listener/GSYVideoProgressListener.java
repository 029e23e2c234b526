// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (not the real library): told the
// playback progress.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
