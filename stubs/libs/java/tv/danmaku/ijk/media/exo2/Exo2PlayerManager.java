// Stand-in for GSYVideoPlayer's Exo2PlayerManager (not the real library): the ExoPlayer-backed
// player core. No ExoPlayer is built; it only keeps the seek parameters the app hands it.
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.SeekParameters;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * The seek parameters are only stored and never read, whereas the library's manager passes them to
 * its running ExoPlayer.
 */
public class Exo2PlayerManager implements IPlayerManager {
    private SeekParameters seekParameters;

    public void setSeekParameter(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }
}
