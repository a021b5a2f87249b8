/*
 * Holds one process-wide Resources behind a singleton and offers static helpers that read bitmaps
 * and text from the app's assets through it. setResources must be called before anything else.
 * Until then getResources and getDensity throw RuntimeException, and both asset helpers throw it
 * too because they go through getResources.
 */
package app.media;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppResources {
    public static final AppResources INSTANCE = new AppResources();

    public static AppResources getInstance() {
        return INSTANCE;
    }

    public Resources resources;

    /**
     * Lấy Resources
     *
     * @return Resources
     */
    public Resources getResources() {
        if (resources == null) {
            throw new RuntimeException("ApplicationResource never inited.");
        }
        return resources;
    }

    /**
     * Lấy mật độ màn hình
     *
     * @return mật độ
     */
    public float getDensity() {
        if (resources == null) {
            throw new RuntimeException("ApplicationResource never inited.");
        }
        return resources.getDisplayMetrics().density;
    }

    public void setResources(Resources resources) {
        // Only the first non-null value is kept, and later calls are ignored. Passing null leaves
        // the field unset, so a later call can still set it.
        if (this.resources == null) {
            this.resources = resources;
        }
    }

    /**
     * Returns null if the asset cannot be opened, or if BitmapFactory cannot decode its bytes. The
     * stream is closed in every case.
     */
    public static Bitmap loadBitmap(String assetName) {
        Bitmap bm = null;
        InputStream is = null;
        try {
            // An uninitialized instance throws RuntimeException here, which the IOException catch
            // does not handle. The finally block then sees a null stream.
            AssetManager am = getInstance().getResources().getAssets();
            is = am.open(assetName);
            bm = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * On an IOException, returns whatever was read before the failure, which may be an empty
     * string. Closing the InputStream is enough, because the reader only wraps it.
     */
    public static String readAssetText(String assetName) {
        // This sits outside the try, so a missing Resources throws before any stream exists.
        AssetManager am = getInstance().getResources().getAssets();
        StringBuilder shaderBuffer = new StringBuilder();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = am.open(assetName);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so lines "a" and "b"
                // give "ab".
                shaderBuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return shaderBuffer.toString();
    }
}
