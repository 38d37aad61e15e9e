// Stand-in for Fast Android Networking (not served by the registries): a download request that
// fetches the URL into dirPath/fileName on a background thread and reports on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url;
    private final File file;

    ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public void startDownload(final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new ANError("HTTP " + connection.getResponseCode());
                    }
                    File part = new File(file.getPath() + ".part");
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new ANError("cannot write " + file);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure reaches onError as an ANError carrying only a message.
                            // The library's ANError also reports an error code and detail, which
                            // this stub never sets.
                            listener.onError(e instanceof ANError ? (ANError) e : new ANError(e.toString()));
                        }
                    });
                }
            }
        }).start();
    }

    public static class DownloadBuilder {
        private final String url, dirPath, fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName);
        }
    }
}
