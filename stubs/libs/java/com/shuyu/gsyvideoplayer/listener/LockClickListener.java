// Stand-in for GSYVideoPlayer's LockClickListener (not the real library): told when the
// player's controls are locked or unlocked.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
