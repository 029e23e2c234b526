// Stand-in for GSYVideoPlayer's OrientationUtils (not the real library): turns the activity
// between portrait and landscape, on a click or, while enabled, following the device sensor
// through Android's OrientationEventListener.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final OrientationEventListener sensorListener;
    private boolean enable = true;

    /**
     * The player is ignored here, while the library's version reads it, for example for
     * isRotateWithSystem.
     */
    public OrientationUtils(final Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
        sensorListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (degrees <= 30 || degrees >= 330) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (degrees >= 60 && degrees <= 120) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (degrees >= 240 && degrees <= 300) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
        sensorListener.enable();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            sensorListener.enable();
        } else {
            sensorListener.disable();
        }
    }

    /** Switches portrait to landscape and anything else back to portrait. */
    public void resolveByClick() {
        activity.setRequestedOrientation(isPortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Goes back to portrait when the activity was turned. */
    public void backToProtVideo() {
        // Returns nothing here; the library's version returns a delay in ms for the caller to
        // wait.
        if (!isPortrait()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void releaseListener() {
        sensorListener.disable();
    }

    private boolean isPortrait() {
        int requested = activity.getRequestedOrientation();
        return requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
