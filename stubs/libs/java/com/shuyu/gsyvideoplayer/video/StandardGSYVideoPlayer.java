// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (not the real library): the player view
// the app extends. All behaviour is in GSYVideoPlayer; the subclass supplies getLayoutId().
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Abstract here; the library's is concrete with its own layout.
 */
public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
