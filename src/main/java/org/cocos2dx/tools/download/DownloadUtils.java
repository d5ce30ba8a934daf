/*
 * Downloads a file from a URL into the public Downloads folder through the system DownloadManager,
 * and reports the saved file's Uri to a listener. Callers chain builder(), the setters and then
 * download(). setContext must be called before download(), because download() uses the context to
 * reach the download service and to register a completion receiver. getAbsPath builds the same
 * Downloads-folder path that download() targets, so callers can locate the file.
 */
package org.cocos2dx.tools.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

public class DownloadUtils {
    private String url = "http://qn.yingyonghui.com/apk/6537325/c1d876442e38f2555d85c55a1d8e95b7?sign=a36530f5c08ffbb5d9e53c2d50346eb7&t=5db45f8d&attname=c1d876442e38f2555d85c55a1d8e95b7.apk";
    private final String FILE_URI = "/";
    /**
     * Used both to reach the download service and to register and unregister the completion
     * receiver, so it must outlive the download.
     */
    private Context context;
    /**
     * Called from the completion receiver, so it should be set before download() runs.
     */
    private IDownloadlister lister = null;
    /**
     * Becomes both the DownloadManager destination name and the last segment of getAbsPath(),
     * which keeps the two paths in step.
     */
    private String fileName = "test";

    public DownloadUtils() {


    }

    public void download() {


        // Below Honeycomb nothing is enqueued and no callback ever fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            // The id returned here is the key the receiver matches against, because the completion
            // broadcast fires for every finished download in the system.
            final long id = downloadManager.enqueue(request);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Broadcasts for other downloads are ignored, and the receiver stays
                    // registered until its own id arrives.
                    if (completedId == id) {
                        // 下载的文件的保存的uri
                        Uri fileUri = downloadManager.getUriForDownloadedFile(completedId);
                        lister.success(fileUri);
                        // The receiver unregisters itself through the outer context, so it fires
                        // at most once for this download.
                        DownloadUtils.this.context.unregisterReceiver(this);
                    }
                }
            };
            context.registerReceiver(receiver, intentFilter);
        }

    }

    public static DownloadUtils builder() {
        return new DownloadUtils();
    }

    public DownloadUtils setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadUtils setLister(IDownloadlister lister) {
        this.lister = lister;
        return this;
    }

    public DownloadUtils setFileName(String name) {
        this.fileName = name;
        return this;
    }

    public DownloadUtils setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Returns "<public Downloads dir>/" + fileName; with fileName "game.apk" it ends in
     * "/game.apk". Below Honeycomb, or if building the path throws, the result is the empty
     * string.
     */
    public String getAbsPath() {
        String path = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
            }
            Log.d("ddt2", "getAbsPath = " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
