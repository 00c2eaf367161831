/*
 * Fetches bitmaps for ImageViews off the main thread and caches them. DisplayImage records the URL
 * each view last asked for, then either applies a cached bitmap at once or shows the placeholder
 * and submits a download to a shared pool of three threads. When the download finishes, the bitmap
 * is cached and posted to the main thread, where it is applied only if the view still wants that
 * URL. The cache and the pool are static and shared by all instances, while the view-to-URL map
 * belongs to each instance.
 */
package co.obdevex.runnerz.Lazy_ImageLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import co.obdevex.runnerz.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL on a worker thread, keeps it in memory and sets it on the ImageView
 * on the main thread. The avatar is shown until then, and stays when the download fails.
 */
public class ImageLoader {

    /**
     * Entries are only ever added, keyed by the exact URL string, so the map grows with every
     * distinct URL loaded.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    // The last URL asked for each view, so a late download does not overwrite a newer one.
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int placeholder = R.drawable.avtar;

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // A null URL still replaces the view's entry, so a pending download for an older URL no
        // longer matches it.
        imageViews.put(imageView, url == null ? "" : url);
        Bitmap bitmap = url == null ? null : memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(placeholder);
        // Null or empty URLs stop here and keep the placeholder.
        if (url == null || url.length() == 0) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap downloaded = getBitmap(url);
                if (downloaded != null) {
                    // Caching happens on the worker before the post, so a later request for the
                    // same URL hits the cache even if this view has moved on.
                    memoryCache.put(url, downloaded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread: a view reused for another URL meanwhile keeps
                        // its newer request, and a failed download leaves the placeholder.
                        if (downloaded != null && url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(downloaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The whole response is buffered before decoding; decodeByteArray returns null for
            // bytes it cannot decode, and DisplayImage treats that like a failed download.
            Utils.CopyStream(is, os);
            is.close();
            byte[] data = os.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Throwable ex) {
            // Catching Throwable also covers OutOfMemoryError from a large image; each failure
            // returns null.
            Log.e("ImageLoader", "Could not load " + url, ex);
            return null;
        } finally {
            if (conn != null) {
                // Runs after success and after failure alike.
                conn.disconnect();
            }
        }
    }
}
