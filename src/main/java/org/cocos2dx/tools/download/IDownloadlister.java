/*
 * Callback that receives the Uri of a finished download.
 */
package org.cocos2dx.tools.download;

import android.net.Uri;

public interface IDownloadlister {

    void success(Uri uri);
}
