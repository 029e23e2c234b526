// Stand-in for ImageSelector's ISNav (not the real library): opens an image picker. There is no
// picker screen of its own: it hands on to the system's content picker for images, started for a
// result on the given Activity or androidx Fragment. The system picker answers with the picked
// Uri(s) in the result Intent's data / clip data, not the real library's "result" path list.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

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
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect && config.maxNum > 1);
        if (source instanceof Activity) {
            ((Activity) source).startActivityForResult(intent, requestCode);
        } else if (source instanceof Fragment) {
            ((Fragment) source).startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("source must be an Activity or a Fragment: " + source);
        }
    }
}
