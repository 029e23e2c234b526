/*
 * A string-to-string store on DiskLruCache, with one value per key kept in a fixed directory under
 * the app's files dir. If opening fails, diskCache stays null, get returns null and put does
 * nothing. CacheInterceptor is its only caller shown here and passes MD5 hex keys.
 */
package lib.platform.network.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import com.jakewharton.disklrucache.DiskLruCache;

public class CacheManager{
    private DiskLruCache diskCache;

    public CacheManager(Context context) {

        try {
            File cacheDirectory = new File(context.getFilesDir(), "15f0ab73-0c54-4f39-b765-9f5b74c9b576");
            // DiskLruCache discards existing entries when the version argument differs from the
            // stored journal, so 100 must stay the same for entries to survive. The value count is
            // 1, matching index 0 in get and put, and the size limit is 64 * 1024 * 1024 =
            // 67,108,864 bytes.
            diskCache = DiskLruCache.open(cacheDirectory, 100, 1, 64 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String get(String key) {
        if (diskCache == null) return null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // A null snapshot means no entry; any snapshot that was opened is closed in finally so
            // its file stays usable.
            snapshot = diskCache.get(key);
            if(snapshot == null)
                return null;
            return snapshot.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    public void put(String key, String content) {
        if (diskCache == null) return;
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is open, so a second writer's
            // value is dropped without error.
            editor = diskCache.edit(key);
            if (editor == null) {
                return;
            }

            editor.set(0, content);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            // Aborting releases the half-written edit, so later puts to this key are not blocked.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
