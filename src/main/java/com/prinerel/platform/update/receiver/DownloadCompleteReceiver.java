/*
 * Waits for a download-complete broadcast and acts only on the download whose id was given to the
 * constructor. It looks that download up in DownloadManager, hands its local file path to
 * ApkDownloader.Installer.installApk when it succeeded, and otherwise shows a toast. After it
 * handles its own id, the receiver always unregisters itself from the application context, so it
 * must have been registered there.
 */
package com.prinerel.platform.update.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.prinerel.platform.update.ApkDownloader;
import com.prinerel.platform.update.util.Notifier;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Id of the one download this receiver reacts to; broadcasts for any other id are ignored.
     */
    private long downloadId = 0;

    public DownloadCompleteReceiver(long id) {
        downloadId = id;
    }


    private String getLocalPath(Cursor cursor){
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
        Uri uri = Uri.parse(filePath);
        return uri.getPath();
    }


    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (!TextUtils.equals(action, DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            return;

        // If the extra is missing this yields -1, which is then dropped by the id check unless
        // downloadId is -1.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        // These early returns happen before the try block, so broadcasts for other downloads leave
        // the receiver registered and it keeps waiting for its own.
        if(downloadId != id)
            return;

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // try-with-resources closes the cursor on every path, including the return inside it.
        try (Cursor download = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {

            if (download.moveToFirst()) {
                // Statuses other than successful or failed, such as pending, running or paused,
                // fall to the last branch, which shows the raw status number.
                int downloadStatus = download.getInt(download.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL)
                    ApkDownloader.Installer.installApk(context, getLocalPath(download));
                else if (downloadStatus == DownloadManager.STATUS_FAILED)
                    Notifier.Companion.showToast("下载失败请重新下载");
                else
                    Notifier.Companion.showToast(String.valueOf(downloadStatus));
                // The finally block still runs after this return, so the receiver is unregistered
                // once its download is handled.
                return;
            }

        } catch (Exception e) {
            // Catches anything thrown by the query, the column lookups or the install call, so the
            // receiver can still unregister afterwards.
            Notifier.Companion.showToast("安装包下载异常，请重启时重试！");
            Log.e("DownloadReceiver", e.getMessage());
        } finally {
            // This also runs when the cursor is empty or an exception was caught, so the receiver
            // handles at most one broadcast for its id.
            context.getApplicationContext().unregisterReceiver(this);
        }
    }
}
