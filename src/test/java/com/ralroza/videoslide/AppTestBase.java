package com.ralroza.videoslide;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.ralroza.videoslide.activity.VideoWizard;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import hostmedia.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as a user reaches it: MainApplication started by Robolectric, the
 * host's MediaStore stand-in registered, and AsyncTasks run inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Background work runs right on the calling thread. Anything that AsyncTask posts back to
        // the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Drains all pending main-looper work, including the results of AsyncTasks.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup takes the activity through create, start and resume. The idle afterwards lets any work
     * those steps posted finish before the test looks at the screen.
     */
    public <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    public ActivityController<VideoWizard> startWizard() {
        grantStorage();
        return start(VideoWizard.class, new Intent(app, VideoWizard.class));
    }

    /**
     * A picture file of one colour under the external storage root.
     */
    public File picture(String name, int color) throws IOException {
        // The file is a 40×30 PNG of a single colour, placed under DCIM below the external storage
        // root. Missing folders are created along the way.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes size zero bytes to the path below the external storage root, so a size of 0 gives an
     * empty file.
     */
    public File file(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    public Uri insert(Uri table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments are read in pairs, column then value. Each value is stored as its
        // String.valueOf text, so insert(uri, "a", 1) stores a = "1". An odd number of arguments
        // runs past the end of the array.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return app.getContentResolver().insert(table, values);
    }

    /**
     * Writes only the bucket id, bucket name and file path columns.
     */
    public Uri insertImage(int bucketId, String bucketName, File file) {
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.BUCKET_ID, bucketId,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName, MediaStore.Images.Media.DATA, file.getPath());
    }
}
