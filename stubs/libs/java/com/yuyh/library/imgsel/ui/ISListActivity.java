// Stand-in for ImageSelector's ISListActivity (not the real library): the library's picker screen.
// It has no image grid of its own: it hands on to the system's content picker and answers its
// caller as the library does, with the picked images as file paths in the "result" string list.
// A picked content Uri is first copied to a file in the app's cache; cropping is not done.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class ISListActivity extends Activity {
    public static final String INTENT_RESULT = "result";
    private static final int REQUEST_SYSTEM_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_SYSTEM_PICKER && resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Every picked item is kept, so more than maxNum images can come back, where the
                // real picker stops the choice at maxNum.
                for (int i = 0; i < clip.getItemCount(); i++) {
                    addPath(paths, clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addPath(paths, data.getData());
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, paths));
        }
        finish();
    }

    /** Adds the file path of uri, copying a content Uri's bytes to a cache file under its display name. */
    private void addPath(ArrayList<String> paths, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        // The returned paths point at copies under the app's cache, not at the gallery files the
        // real picker returns, so clearing the cache removes them.
        File dir = new File(getCacheDir(), "imgsel/" + System.currentTimeMillis() + "_" + paths.size());
        File file = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            dir.mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            paths.add(file.getPath());
        } catch (IOException | RuntimeException e) {
            file.delete();
        }
    }
}
