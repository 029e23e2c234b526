// Stand-in for pdfviewpager's RemotePDFViewPager (not the real library): a ViewPager that, once
// built, downloads the PDF at a url into the cache dir on a background thread (HttpURLConnection)
// and tells the listener on the main thread. The caller then sets a PDFPagerAdapter on the file.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePDFViewPager extends ViewPager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        String name = Uri.parse(url).getLastPathSegment();
        File destination = new File(context.getCacheDir(), name == null || name.isEmpty() ? "download.pdf" : name);
        new Thread(() -> download(url, destination, listener), "RemotePDFViewPager").start();
    }

    private void download(String url, File destination, DownloadFile.Listener listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[16 * 1024];
                    int done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = done;
                        mainHandler.post(() -> listener.onProgressUpdate(progress, total));
                    }
                }
            } finally {
                connection.disconnect();
            }
            mainHandler.post(() -> listener.onSuccess(url, destination.getAbsolutePath()));
        } catch (IOException | RuntimeException e) {
            mainHandler.post(() -> listener.onFailure(e));
        }
    }
}
