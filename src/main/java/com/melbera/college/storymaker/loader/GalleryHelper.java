/*
 * Reads the device's images from the media store and converts between content uris, decoded
 * bitmaps and file paths. queryImages fetches all image rows with four columns in a fixed order:
 * id, file path, bucket id and bucket name. getImageFolders and getImageUris each scan every row,
 * the first grouping the rows by bucket and the second filtering them by bucket. getImagePath
 * turns uris back into paths, and getFileUri turns paths into FileProvider uris. The single
 * instance holds no state.
 */
package com.melbera.college.storymaker.loader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melbera.college.storymaker.model.Album;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the media store and turns uris into bitmaps and paths.
 */
public class GalleryHelper {
    /**
     * getImagePath maps uris under this authority straight to external storage files, and
     * getFileUri issues uris under it.
     */
    public static final String AUTHORITY = "com.melbera.college.storymaker.fileprovider";
    /** The FileProvider root name of external storage (res/xml/file_paths.xml). */
    private static final String EXTERNAL_ROOT = "/external/";

    private static GalleryHelper instance;

    public static GalleryHelper getInstance() {
        if (instance == null) {
            instance = new GalleryHelper();
        }
        return instance;
    }

    /**
     * Callers read the columns by index (0 id, 1 file path, 2 bucket id, 3 bucket name), so this
     * order must not change. Rows come in the provider's default order.
     */
    private Cursor queryImages(Context context) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, null);
    }

    /** One album per image bucket, in the order the buckets first appear. */
    public List<Album> getImageFolders(Context context) {
        // A LinkedHashMap keeps the buckets in the order they are first seen.
        Map<String, Album> albums = new LinkedHashMap<String, Album>();
        Cursor cursor = queryImages(context);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(2);
                    Album album = albums.get(bucketId);
                    if (album == null) {
                        album = new Album();
                        album.bucketId = bucketId;
                        album.title = cursor.getString(3);
                        // imgUri is set only from the bucket's first row and holds a file path,
                        // not a uri.
                        album.imgUri = cursor.getString(1);
                        albums.put(bucketId, album);
                    }
                    // Every row is counted, the first one included.
                    album.imgCount++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<Album>(albums.values());
    }

    /** The content uris of the album's images. */
    public List<Uri> getImageUris(Context context, Album album) {
        List<Uri> uris = new ArrayList<Uri>();
        Cursor cursor = queryImages(context);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // TextUtils.equals also matches two null bucket ids.
                    if (TextUtils.equals(cursor.getString(2), album.bucketId)) {
                        // Builds a content uri of the form images/media/<id> from the row's id.
                        uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return uris;
    }

    /** Decodes the uri's image with the given inSampleSize; null when it cannot be read. */
    public Bitmap loadBitmap(Context context, Uri uri, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, so one sixteenth of the
        // pixels.
        options.inSampleSize = sampleSize;
        // A missing uri throws FileNotFoundException, which is an IOException and gives null;
        // decodeStream also returns null for data it cannot decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file path behind a file uri, this app's FileProvider uri or a media store uri. */
    public String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For example, the path /external/DCIM/a.jpg under this authority maps to <external
        // storage>/DCIM/a.jpg, with no provider query.
        if (AUTHORITY.equals(uri.getAuthority()) && uri.getPath().startsWith(EXTERNAL_ROOT)) {
            return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring(EXTERNAL_ROOT.length())).getAbsolutePath();
        }
        // Any other uri is asked for its file path column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the first row counts.
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /** A content uri of the file through this app's FileProvider, for share intents. */
    public static Uri getFileUri(Context context, String path) {
        // getUriForFile throws IllegalArgumentException when the path lies under none of the
        // provider's configured roots.
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }
}
