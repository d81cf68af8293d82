/*
 * Puts photos on the device for picker tests and drives the app's picker. onDevice writes small
 * JPEG files to the cache directory and registers a provider under the "media" authority, whose
 * queries all return the rows in the static ROWS list. pick launches PhotoBucketActivity from the
 * intent the screen under test recorded, taps through it and hands its result back to that screen.
 * So onDevice has to run before the picker opens, and each call replaces the rows of the previous
 * one.
 */
package com.bradalor.inspiration.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.picker.PhotoBucketActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Photos on the device (the media store holds them in one album) and the app's picker choosing them. */
public final class Pictures {

    /**
     * Rows returned by Media, each {path, "camera", "Camera", time}. The list is static so the
     * provider instance that Robolectric creates sees what onDevice wrote.
     */
    private static final List<Object[]> ROWS = new ArrayList<>();

    private Pictures() {
    }

    /** Writes small JPEG files and lists them in the media store, newest first. */
    public static void onDevice(String... names) throws Exception {
        // Drops rows from earlier calls so only the given names are listed.
        ROWS.clear();
        long taken = 1460000000000L;
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // An 8x6 bitmap keeps the files tiny; compress writes real JPEG bytes, so the files
            // decode as images.
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each row is inserted at index 0 with a time 60000 above the previous one. For names
            // a, b the rows are b (start+120000) then a (start+60000), so the last name given
            // comes first.
            ROWS.add(0, new Object[]{file.getAbsolutePath(), "camera", "Camera", taken += 60000});
        }
        // Registers Media under "media", the authority MediaStore content URIs use, so the app's
        // media queries reach these rows.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Opens the picker the screen started, taps the album, then taps the given photos (and confirms when several). */
    public static Intent pick(Activity from, int... positions) throws Exception {
        // The screen under test must already have started the picker; its recorded intent is
        // launched here.
        Intent started = shadowOf(from).getNextStartedActivity();
        PhotoBucketActivity picker = Screens.start(PhotoBucketActivity.class, started);
        ListView albums = (ListView) picker.findViewById(R.id.listView);
        // Taps the first album row, then settles so the grid is filled before photos are tapped.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Screens.settle();
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        for (int position : positions) {
            grid.performItemClick(grid.getChildAt(position), position, 0);
        }
        // A picker still open after the taps returns its selection only through the upload menu
        // item.
        if (!picker.isFinishing()) {
            shadowOf(picker).clickMenuItem(R.id.upload);
        }
        Intent result = shadowOf(picker).getResultIntent();
        // Feeds the picker's result code and intent back to the starting screen as an activity
        // result, then settles so that screen handles it.
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), result);
        Screens.settle();
        return result;
    }

    /**
     * Read-only provider: getType and insert return null, and delete and update change nothing and
     * report 0 rows.
     */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri, selection and sort are ignored, so every query returns all of ROWS in list
            // order. Each row has four values, so the caller's projection must name exactly four
            // columns (path, two album values, time) or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
