// Stand-in for ImageSelector's ImageLoader (not the real library): how the picker would show a
// picture; the app supplies it once through ISNav.init.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
