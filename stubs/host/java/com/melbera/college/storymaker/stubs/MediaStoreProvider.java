/*
 * Stand-in for the device's MediaStore images provider (authority "media"): lists the image files
 * of the folder given to setFolder, each subfolder one bucket. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package com.melbera.college.storymaker.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name", "date_added"};
    private static File folder;

    public static void setFolder(File folder) {
        MediaStoreProvider.folder = folder;
    }

    /** One row per image file, _id from 1 in bucket then name order. */
    private static List<Object[]> rows() {
        List<Object[]> rows = new ArrayList<>();
        File[] buckets = folder.listFiles(File::isDirectory);
        Arrays.sort(buckets);
        for (File bucket : buckets) {
            File[] files = bucket.listFiles((dir, name) -> name.matches("(?i).+\\.(png|jpe?g|webp)"));
            Arrays.sort(files);
            for (File f : files) {
                rows.add(new Object[] {(long) rows.size() + 1, f.getAbsolutePath(), bucket.getName().hashCode(),
                        bucket.getName(), f.lastModified() / 1000});
            }
        }
        return rows;
    }

    private static Object value(Object[] row, String column) {
        int index = Arrays.asList(COLUMNS).indexOf(column);
        return index < 0 ? null : row[index];
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Supports .../images/media and .../images/media/<id>, and selections like "bucket_id = ? AND _id=?". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // sortOrder is ignored, so rows always come in bucket then file name order. The real
        // MediaStore provider applies the ORDER BY it is given.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        String last = uri.getLastPathSegment();
        String[] terms = selection == null || selection.trim().isEmpty() ? new String[0] : selection.split("(?i)\\s+and\\s+");
        for (Object[] row : rows()) {
            boolean match = !last.matches("\\d+") || last.equals(String.valueOf(row[0]));
            for (int i = 0; i < terms.length && match; i++) {
                String column = terms[i].replaceAll("[\\s()]", "").replace("=?", "");
                // Only equality terms joined by AND are understood, each compared as text with its
                // argument in order. The real provider accepts any SQL selection.
                match = String.valueOf(value(row, column)).equals(selectionArgs[i]);
            }
            if (match) {
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    values[c] = value(row, columns[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (Object[] row : rows()) {
            if (uri.getLastPathSegment().equals(String.valueOf(row[0]))) {
                return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update change nothing here, unlike the real provider, which adds,
        // removes and edits media rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
