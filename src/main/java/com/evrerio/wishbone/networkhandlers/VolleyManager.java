/*
 * Holds one shared Volley request queue and one shared Universal Image Loader for the app, each
 * created lazily from the context passed on first use. The addToRequestQueue overloads all apply
 * the same timeout and retry policy and differ only in tag and cache setting. Queued requests can
 * later be cancelled by tag. The image loader is set up with a device-width hint and a 50 MB disk
 * cache, after a disk-cache wipe that a stored preference flag limits to one run.
 */
package com.evrerio.wishbone.networkhandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;
import com.evrerio.wishbone.utils.PermanentPreferences;
import com.evrerio.wishboneapp.WishboneApplicaiton;

import java.util.HashMap;
import java.util.Map;

public class VolleyManager {
    /**
     * Default tag for queued requests; passing it to cancelPendingRequest cancels everything
     * queued without a custom tag.
     */
    public static String TAG = VolleyManager.class.getSimpleName();
    public static VolleyManager manager;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;


    private VolleyManager() {

    }

    /**
     * The first call creates the instance, and later calls return the same one.
     */
    public static VolleyManager getInstance() {
        if (manager == null) {
            manager = new VolleyManager();
        }
        return manager;
    }

    /**
     * Caching is turned off, and a null or empty tag falls back to TAG. The policy gives a 20,000
     * ms socket timeout, one retry and the default backoff multiplier.
     */
    public <T> void addToRequestQueue(Context context, Request<T> request, String tag) {
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20*1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    /**
     * adds a network request to the request queue with default tag
     *
     * @param context - current context
     * @param request - request to be queued
     */
    public <T> void addToRequestQueue(Context context, Request<T> request) {
        /**
         * Set socket timeout
         */
        request.setRetryPolicy(new DefaultRetryPolicy(
                20*1000,//20 sec timeout-- get requests made using this method
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG);
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    /**
     * Same policy and default tag as the other overloads, but the caller chooses whether Volley
     * may cache the response.
     */
    public <T> void addToRequestQueue(Context context, Request<T> request, boolean cache) {
        request.setRetryPolicy(new DefaultRetryPolicy(
                20*1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG);
        request.setShouldCache(cache);
        getRequestQueue(context).add(request);
    }

    /**
     * Does nothing before any request has been queued, because the queue is created only on the
     * first add.
     */
    public <T> void cancelPendingRequest(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * The queue is built from the first context passed and reused on every later call, whatever
     * context those calls pass.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }


    /**
     * If initialisation returned early for a null context, the field stays null; null is returned
     * and the next call tries again.
     */
    public ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            initImageLoader(context);
        }
        return imageLoader;
    }


    /**
     * Sets up the shared image loader; on first run it clears the old disk cache once
     * before applying a size-limited disk cache.
     */
    private void initImageLoader(Context context) {
        if (context == null) return;
        // Screen width in pixels, or 480 when resources are unavailable. It is sent to the image
        // downloader as the "deviceWidth" extra, e.g. "1080" on a display 1080 pixels wide.
        int reqWidth;
        if (context.getResources() != null)
            reqWidth = context.getResources().getDisplayMetrics().widthPixels;
        else
            reqWidth = 480;
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("deviceWidth", "" + reqWidth);


        // Images are cached in memory and on disk, decoded with power-of-two subsampling and
        // stored as RGB_565, which uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .extraForDownloader(extra)
                .build();

        if (PermanentPreferences.getBooleanValueForKey(WishboneApplicaiton.getContxt(), "clearUnlimitedCache") == false) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options)
                    .imageDownloader(new WishboneImageDownaloder(context))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(4)
                    .build();
            L.writeLogs(true);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // The flag is set before the wipe, so later runs skip this branch.
            PermanentPreferences.setValueForKey(WishboneApplicaiton.getContxt(), "clearUnlimitedCache", true);
            ImageLoader.getInstance().clearDiskCache();
            // Destroying the shared singleton lets the init below apply the size-limited
            // configuration.
            imageLoader.destroy();
            Log.d("PAI", "CLEAR CACHE");

        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new WishboneImageDownaloder(context))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(4)
                .build();
        L.writeLogs(true);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
