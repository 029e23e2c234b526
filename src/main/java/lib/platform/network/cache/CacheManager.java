package lib.platform.network.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import lib.storage.disk.DiskCache;

public class CacheManager{
    private DiskCache diskCache;

    public CacheManager(Context context) {

        try {
            File cacheDirectory = new File(context.getFilesDir(), "15f0ab73-0c54-4f39-b765-9f5b74c9b576");
            diskCache = DiskCache.open(cacheDirectory, 100, 1, 64 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String get(String key) {
        if (diskCache == null) return null;
        DiskCache.Snapshot snapshot = null;
        try {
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
        DiskCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            if (editor == null) {
                return;
            }

            editor.set(0, content);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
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
