/*
 * Shows short toasts and downloads a mask's template zip on a background thread, then reports
 * success to a callback on the main thread. DownloadTask builds the address from the "zip" prefix
 * stored in AppPreferences, so AppPreferences.init must run before a task starts. unzip writes the
 * entries and counts the files it wrote. deleteAll clears the staging folder before the work
 * starts and again after any failure.
 */
package com.melbera.college.storymaker.analytics;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.melbera.college.storymaker.model.MaskItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Toasts and the template download.
 */
public class ShareUtils {

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public interface DownloadCallback {
        void onDownloadFinished(boolean ok);
    }

    /**
     * Downloads the template zip (AppPreferences "zip" + the mask's zip name) and unpacks it into
     * <external storage>/.StoryMask/<zip name without .zip>/. It unpacks into a ".part" folder
     * first and renames it at the end, so a failure leaves no template folder behind.
     */
    public static class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private final MaskItem mask;
        private final DownloadCallback callback;

        public DownloadTask(Activity activity, MaskItem mask, DownloadCallback callback) {
            this.mask = mask;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Templates live in a hidden folder at the root of external storage, beside any other
            // downloaded templates.
            File root = new File(Environment.getExternalStorageDirectory(), ".StoryMask");
            // Every ".zip" in the name is removed, so "rose.zip" gives the folder "rose".
            String name = mask.getZip().replace(".zip", "");
            File part = new File(root, name + ".part");
            // Clears a staging folder left behind by an earlier failed run, so the unpack starts
            // from an empty folder.
            deleteAll(part);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppPreferences.getInstance().getString("zip", "") + mask.getZip()).openConnection();
                try {
                    // The checks run in order: a status other than 200 skips the unpack, a zip
                    // that yields no files counts as a failure, and a failed rename fails too.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                            && unzip(connection.getInputStream(), part) > 0
                            && part.renameTo(new File(root, name))) {
                        return true;
                    }
                } finally {
                    // Runs on the success return as well as on failure.
                    connection.disconnect();
                }
            } catch (IOException e) {
                // This also catches the IOException that unzip throws for an entry outside the
                // folder.
                e.printStackTrace();
            }
            // Every path that does not succeed ends here and removes the partial files; only the
            // final folder name ever counts as a finished template.
            deleteAll(part);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Runs on the main thread. ok is never null, because doInBackground returns only true
            // or false.
            callback.onDownloadFinished(ok);
        }

        /** Unpacks the zip stream into folder; returns the number of files written. */
        private static int unzip(InputStream in, File folder) throws IOException {
            int files = 0;
            // The trailing separator stops a sibling such as "rose.partX" from passing the prefix
            // test.
            String folderPath = folder.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            try (ZipInputStream zip = new ZipInputStream(in)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(folder, entry.getName());
                    // An entry whose name resolves outside the folder, for example through "..",
                    // stops the whole unpack.
                    if (!out.getCanonicalPath().startsWith(folderPath)) {
                        throw new IOException("Zip entry outside the folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Creates the parent folders of entries whose directory entries come later or
                    // are absent.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        // This reads only the current entry; the read returns -1 at the entry's
                        // end.
                        while ((n = zip.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    }
                    // Directory entries are not counted, so a zip that holds only folders returns
                    // 0 and the download fails.
                    files++;
                }
            }
            return files;
        }

        private static void deleteAll(File file) {
            // listFiles returns null for a plain file or a missing path, which ends the recursion.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAll(child);
                }
            }
            file.delete();
        }
    }
}
