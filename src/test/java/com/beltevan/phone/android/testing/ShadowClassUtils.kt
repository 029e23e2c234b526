/*
 * A Robolectric shadow that answers ARouter's request for the class names in a package, which
 * ARouter uses to find its generated route tables.
 */
package com.beltevan.phone.android.testing

import android.content.Context
import com.alibaba.android.arouter.utils.ClassUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * Stands in for ARouter's scan of the APK's dex files, which Robolectric has not got: lists the
 * classes of the package from the class path's folders.
 */
@Implements(ClassUtils::class)
object ShadowClassUtils {
    @JvmStatic
    @Implementation
    fun getFileNameByPackageName(context: Context, packageName: String): Set<String> {
        val path = packageName.replace('.', '/')
        // Only folders on disk count, so packages inside jars are skipped, and only direct
        // children are listed, not sub-packages. For example, a folder a/b holding X.class and
        // X$1.class gives a.b.X and a.b.X$1, and the set drops a name found in two class path
        // folders.
        return ShadowClassUtils::class.java.classLoader!!.getResources(path).toList()
            .filter { it.protocol == "file" }
            .flatMap { File(it.toURI()).listFiles()!!.toList() }
            .filter { it.name.endsWith(".class") }
            .map { packageName + "." + it.name.removeSuffix(".class") }
            .toSet()
    }
}
