/*
 * Builds a Volley image loader whose bitmaps are held in a memory LRU cache bounded in bytes. The
 * loader is backed by a request queue with a disk cache in the app's cache directory.
 */
package app.playlist.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

public class VolleyUtil {

    /**
     * An image loader on a new request queue (HTTP through HurlStack), with a memory cache of
     * cacheSize bytes.
     */
    public static ImageLoader createImageLoader(Context context, int cacheSize) {
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are measured in bytes, so cacheSize is a byte budget: 4 MiB with
                // Constants.IMAGE_CACHE_SIZE.
                return value.getByteCount();
            }
        };
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // Starts the queue's dispatcher threads; each call builds and starts another queue.
        queue.start();
        return new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }
}
