// Stand-in for Fast Android Networking (not served by the registries): only the file download the
// app uses, done for real.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static void initialize(Context context) {
    }

    /**
     * Only the download entry exists here; the library also builds get, post and upload requests.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
