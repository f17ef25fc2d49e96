package com.mitano.newseye;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The device's media store as the app and the platform ask it: image and video queries (LocalImageHelper,
 * SelectVideoActivity) answer the files put on the device; the scan the platform makes of a file:// camera
 * output (MediaStore.scanFile, targetSdk below 30) answers the file's own uri.
 */
public class MediaStoreStandIn extends ContentProvider {
    private List<File> images, videos;

    /** Puts these image and video files on the device and registers the store for the "media" authority. */
    public static void register(File[] images, File... videos) {
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        store.images = Arrays.asList(images);
        store.videos = Arrays.asList(videos);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<File> files = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos
                : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : Collections.<File>emptyList();
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int j = 0; j < projection.length; j++) {
                row[j] = projection[j].equals("_data") ? files.get(i).getPath()
                        : projection[j].equals("_display_name") ? files.get(i).getName() : (Object) (i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return out;
    }

    // nothing else is asked of it
    public boolean onCreate() { return true; }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
