/*
 * Checks that DownloadUtils queues one request with the platform DownloadManager, aimed at the
 * public Downloads folder. It also checks that the listener fires only for the completion
 * broadcast that carries the right download id. Robolectric's shadow records the request, so its
 * source and destination can be read back. The shadow then marks the request successful before the
 * completions are broadcast.
 */
package org.cocos2dx.tools.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    @Test
    public void downloadLandsInDownloadsAndCompletionCallsTheLister() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda hand back the Uri; it stays null until the listener
        // runs.
        Uri[] done = new Uri[1];
        DownloadUtils download = DownloadUtils.builder().setContext(activity.getApplication())
                .setUrl("https://example.com/game.apk").setFileName("game.apk").setLister(uri -> done[0] = uri);
        download.download();

        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertEquals(Uri.parse("https://example.com/game.apk"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
        assertEquals(file.getPath(), download.getAbsPath());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Id 1 matches no queued download, so the listener must not fire.
        activity.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        ShadowLooper.idleMainLooper();
        assertNull(done[0]);
        // putExtra replaces the id on the same intent; 0 is the id the test expects the only
        // request to have.
        activity.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();
        assertEquals(manager.getUriForDownloadedFile(0), done[0]);
        assertNotNull(done[0]);
    }
}
