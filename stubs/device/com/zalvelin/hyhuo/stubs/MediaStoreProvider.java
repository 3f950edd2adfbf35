// Stands for the device's media store: lists the videos of one folder for the MediaStore.Video.Media
// query. Registered by tests and the start under Robolectric, never by the app.
package com.zalvelin.hyhuo.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    /**
     * Width, height and duration are fixed values here, whereas the platform media store reports
     * each video's own.
     */
    static final int WIDTH = 720, HEIGHT = 1280, DURATION_MS = 15000;
    private static File folder;

    public static MediaStoreProvider register(File folder) {
        MediaStoreProvider.folder = folder;
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION};
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] found = folder == null ? null : folder.listFiles();
        if (found == null) return cursor;
        List<File> files = new ArrayList<File>();
        for (File f : found) {
            if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|mov|avi)")) files.add(f);
        }
        Collections.sort(files);
        // _ID follows the file name order, so a file keeps its id whatever the sort.
        final List<File> byName = new ArrayList<File>(files);
        // Only an order beginning with date_modified is applied, and any other order gives name
        // order; the platform store applies any valid order.
        if (sortOrder != null && sortOrder.startsWith(MediaStore.Video.Media.DATE_MODIFIED)) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified() / 1000, b.lastModified() / 1000);
                }
            });
            if (sortOrder.toUpperCase().endsWith("DESC")) Collections.reverse(files);
        }
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String c = columns[i];
                if (c.equals(MediaStore.Video.Media._ID)) row[i] = (long) byName.indexOf(f) + 1;
                else if (c.equals(MediaStore.Video.Media.DISPLAY_NAME)) row[i] = name;
                else if (c.equals(MediaStore.Video.Media.TITLE)) row[i] = dot > 0 ? name.substring(0, dot) : name;
                else if (c.equals(MediaStore.Video.Media.DATA)) row[i] = f.getAbsolutePath();
                else if (c.equals(MediaStore.Video.Media.DATE_MODIFIED)) row[i] = f.lastModified() / 1000;
                else if (c.equals(MediaStore.Video.Media.SIZE)) row[i] = f.length();
                else if (c.equals(MediaStore.Video.Media.WIDTH)) row[i] = WIDTH;
                else if (c.equals(MediaStore.Video.Media.HEIGHT)) row[i] = HEIGHT;
                else if (c.equals(MediaStore.Video.Media.DURATION)) row[i] = DURATION_MS;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
