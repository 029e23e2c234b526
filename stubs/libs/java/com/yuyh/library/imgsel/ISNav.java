// Stand-in for ImageSelector's ISNav (not the real library): opens the picker screen, ISListActivity,
// started for a result on the given Activity or androidx Fragment. That screen hands on to the
// system's content picker and answers with the picked images' file paths in the "result" list.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {
    private static final ISNav INSTANCE = new ISNav();
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** source is the Activity or androidx Fragment that receives onActivityResult. */
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        if (source instanceof Activity) {
            ((Activity) source).startActivityForResult(intent((Activity) source, config), requestCode);
        } else if (source instanceof Fragment) {
            ((Fragment) source).startActivityForResult(intent(((Fragment) source).requireContext(), config), requestCode);
        } else {
            throw new IllegalArgumentException("source must be an Activity or a Fragment: " + source);
        }
    }

    private static Intent intent(Context context, ISListConfig config) {
        // Only the multi-select choice reaches the picker; title, colours, camera, crop and maxNum
        // are dropped, though the real picker applies them.
        return new Intent(context, ISListActivity.class)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect && config.maxNum > 1);
    }
}
