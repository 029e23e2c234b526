// Stand-in for pdfviewpager's DownloadFile (not the real library): holds the Listener that is
// told how a remote PDF download goes. RemotePDFViewPager does the download itself.
package es.voghdev.pdfviewpager.library.remote;

/**
 * Declares no download method here, unlike the real DownloadFile.
 */
public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
