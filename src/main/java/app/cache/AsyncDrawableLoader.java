package app.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import app.common.AppUtils;
import app.common.FileLogger;
import app.common.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads drawables in the background using an executor service
 * 
 * Callsers specify their view where the drawable will end up and the drawable's url
 * Once the download is finished, the specifed view's drawable is updated. If no drawable was
 * downloaded, the placeholder drawable is displayed
 *
 *
 * Multiple in-memory and disk caching is supported
 */
public class AsyncDrawableLoader
{
    /**
     * Loads drawables into ImageViews. It checks a soft-reference memory cache, then
     * BitmapDiskCache, then downloads on a 3-thread pool. A per-view pending URL decides whether a
     * finished result is still wanted.
     */
    protected static String TAG = "DrawableBackgroundDownloader";

    // Don't change this. This controlls how many bitmaps get loaded and reloaded in the background
    // in order to change the memcache.
    private static final int MAX_MEM_CACHE_SIZE = 50;

    /**
     * Target height in pixels, passed to getReductionRatioForHeight to pick the decode scale.
     */
    private final int defaultSize = 250;

    private final boolean diskCacheEnabled = true;

    /**
     * Size of the pool that reset creates. It matches the 3 used for the first executor.
     */
    private int threadCount = 3;
    private int targetSize = defaultSize;
    private final boolean cacheInMemory = true;

    private final int diskCacheSizeBytes = 10 * 1024 * 1024; // 10 MB

    private BitmapDiskCache diskCache = null;
    private ImageDownloadCallback listener = null;


    private final Map<String, SoftReference<Drawable>> memCache 	= new HashMap<String, SoftReference<Drawable>>();
    /**
     * Strong references keep recently cached drawables from being reclaimed while memCache only
     * holds them softly.
     */
    private final LinkedList<Drawable> strongRefs= new LinkedList<Drawable>();

    /**
     * View keys are weak, so a discarded ImageView does not stay alive because of this map. Each
     * view maps to the latest URL requested for it.
     */
    private final Map<ImageView, String> pendingUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private ExecutorService executor = Executors.newFixedThreadPool(3);


    /**
     * Downloads the content found at the url and returns it as a drawable
     * 
     * The bitmap is scaled to the size given by targetSize
     */
    private Drawable downloadDrawable(String url, String fileName)
    {
        Drawable drawable = null;

        try
        {
            // The response is read fully into memory because it is decoded twice: once to pick the
            // scale and once for the real decode.
            final InputStream in = openUrlStream(url);



            // Local stream can be used multiple times (for inspolation and real decode so we must cache it.
            final ByteArrayOutputStream copy = AppUtils.readToBytes(in);

            // The stream is closed before the null check, so a failed copy still releases the
            // connection.
            in.close(); // We got what we needed from this connection



            if (copy == null)
            {
                FileLogger.error(TAG, "downloadDrawable: Copy inputStream has failed!!");

                return null;
            }



            final InputStream boundsStream = new ByteArrayInputStream(copy.toByteArray());
            final int scale = ImageUtils.getReductionRatioForHeight(boundsStream, targetSize, url, fileName);
            boundsStream.close();

            // Now use a new stream for the real decode
            final InputStream decodeStream = new ByteArrayInputStream(copy.toByteArray());

            drawable = ImageUtils.decodeScaled(decodeStream, scale);
            copy.close();
            decodeStream.close();

            // Only a successful decode is cached. A null drawable makes the handler show the
            // placeholder.
            if (drawable != null)
            {
                addToMemCache(url, drawable);   // Save in mem cache
                writeToDiskCache(url, drawable);    // in disk cache
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }



        return drawable;
    }



    public AsyncDrawableLoader(WeakReference<Context> context, ImageDownloadCallback listener)
    {
        this.listener = listener;

        // If the context is gone, diskCache stays null and the loader works from memory and
        // network only.
        if (diskCacheEnabled)
        {
            if (context == null)
            {
                FileLogger.error(TAG, "DrawableBackgroundDownloader: Reference to context NULL. Can't enable Disk Cache!!!");
            }
            else
            {
                Context cntx = context.get();

                if (cntx == null)
                {
                    FileLogger.error(TAG, "DrawableBackgroundDownloader: Reference to context recycled. Can't enable Disk Cache!!!!");
                }
                else
                {
                    diskCache = new BitmapDiskCache(cntx, diskCacheSizeBytes);
                }
            }
        }
    }


    /**
     * display calls this on the caller's thread, so a disk lookup here can block until the disk
     * cache has finished opening. Synchronized with the workers' addToMemCache and with reset, so
     * the memCache entry cannot vanish between the check and the get.
     */
    private synchronized Drawable getDrawableFromCache(String url)
    {
        // First check memcache
        if (memCache.containsKey(url))
        {
            // memCache keeps the key after its soft reference is cleared, so a null here falls
            // through to the disk cache.
            Drawable iconDrawable = memCache.get(url).get();
            FileLogger.debug(TAG, "getDrawableFromCache: -----> MemCache Hit " + (iconDrawable != null ?  " :) " : " NULL! :( ") + " \n\t" + url);

            // There may be still a reference to the drawable, but it could have been GCed
            if (iconDrawable != null)
            {
                return iconDrawable;
            }
            // else drawable may have been GCed, check next cache
        }

        // Second check disk cache
        if (diskCacheEnabled && diskCache != null)
        {
            final Drawable drawable = diskCache.getDrawable(url);

            if (drawable != null)
            {
                FileLogger.debug(TAG, "getDrawableFromCache: -----> DiskCache Hit :) \n\t" + url);

                // Write to mem cache for subsequent look-ups
                addToMemCache(url, drawable);

                return drawable;
            }
        }

        FileLogger.debug(TAG, "getDrawableFromCache: -----> Not found in cache :/ \n\t" + url);
        return null;
    }


    private InputStream openUrlStream(String url) throws MalformedURLException, IOException
    {
        URLConnection conn;

            conn = new URL(url).openConnection();

            // Lets the URLConnection use the platform HTTP response cache when one is installed.
            conn.setUseCaches(true);

            conn.connect();

            // Now read from the inputStream

            final InputStream in = conn.getInputStream();

            return in;

    }



    public void cancel(final String url)
    {

    }


    /**
     * Synchronized so concurrent workers do not write into the disk cache together.
     */
    private synchronized void writeToDiskCache(String url, Drawable drawable)
    {
        if (diskCacheEnabled && diskCache != null && drawable != null)
        {
            diskCache.put(url, drawable);
        }
    }


    /**
     * Trimming happens once the list holds more than 50 entries. For example, with 51 entries the
     * next add drops the oldest 25, leaving 26. memCache entries are removed only by reset.
     */
    private synchronized void addToMemCache(String url, Drawable drawable)
    {
        // First write to strong refs list. This will ensure that the icon doesn't get GCed
        if (strongRefs.size() > MAX_MEM_CACHE_SIZE)
        {
            strongRefs.subList(0, 25).clear();
        }

        strongRefs.addLast(drawable);

        memCache.put(url, new SoftReference<Drawable>(drawable));
    }


    /**
     * Downloads the drawable in the background using and executor service
     * 
     * After the download, it updates the imageView with the url passed in
     */
    private void loadInBackground(final String url,
                                  final ImageView imageView,
                                  final Drawable placeHolder,
                                  final String fileName,
                                  final boolean displayEvenIfInvisible,
                                  final String callerContext)
    {
        // The Handler is created without an explicit Looper, so it uses the calling thread's
        // Looper. The view is then updated on the thread that called display.
        final Handler handler= new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                // Check that the URL has the drawable being pulled down is still pending
                // and that its imageView is still visible
                final String pendingUrl = pendingUrls.get(imageView);

                // A view reused for another URL, or cleared by reset, no longer matches this url,
                // so a late result is dropped.
                if (pendingUrl != null && pendingUrl.equals(url) && (imageView.isShown() || displayEvenIfInvisible))
                {
                    // Only set the drawable if it was actualy downloaded.
                    // - sometimes the download can fail because of a bad URL or
                    // a dead URL. In that case, the placeholder is shown instead.

                    Object dwnBitmap = message.obj;

                    if (dwnBitmap != null)
                    {
                        imageView.setImageDrawable((Drawable)dwnBitmap);

                        if (listener != null)
                        {
                            listener.onDownloadResult(callerContext, ImageDownloadCallback.DownloadStatus.OK);
                        }
                    }
                    else
                    {
                        imageView.setImageDrawable(placeHolder);

                        if (listener != null)
                        {
                            listener.onDownloadResult(callerContext, ImageDownloadCallback.DownloadStatus.ERROR_SERVER_ERROR);
                        }
                    }
                }
            }
        };

        executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // Worker thread
                final Drawable downloadedDrawable = downloadDrawable(url, fileName);

                // If the view is hidden and displayEvenIfInvisible is false, no message is sent
                // and the listener is never called.
                if (imageView.isShown() || displayEvenIfInvisible)
                {
                    final Message message = Message.obtain();
                    message.obj = downloadedDrawable;

                    handler.sendMessage(message);
                }
            }
        });
    }


    /**
     *	Deallocates all cached image + drawables
     */
    public synchronized void reset()
    {
        // Recreate executor and cancel all jobs pending

        final ExecutorService oldExecutor= executor;

        // The new executor is assigned before the old one is shut down, so display calls made
        // meanwhile go to the new pool.
        executor= Executors.newFixedThreadPool(threadCount);

        // The ongoing tasks should stop as soon as possible
        oldExecutor.shutdownNow();

        // Now clear all the caches
        strongRefs.clear();
        memCache.clear();
        pendingUrls.clear();
    }



    public void display(final String url,

                        final ImageView imageView,
                        final Drawable placeHolder,
                        final String fileName,
                        final boolean displayEvenIfInvisible,
                        final String callerContext)
    {
        // A null or empty URL shows the placeholder and leaves pendingUrls untouched for this
        // view.
        if (url == null || url.length() == 0)
        {
            //Display place holder in case null or empty string is passed in
            imageView.setImageDrawable(placeHolder);

            return;
        }

        // This is recorded before the lookup, so any earlier download still running for this view
        // no longer matches when it finishes.
        pendingUrls.put(imageView, url);

        // If a url's image exists. It should stay in memory, at least while it's being displayed (when strong refs are kept)
        Drawable bitmap = getDrawableFromCache(url);

        if (bitmap != null)
        {
            imageView.setImageDrawable(bitmap);

            if (listener != null)
            {
                listener.onDownloadResult(callerContext, ImageDownloadCallback.DownloadStatus.REQUEST_CONTENT_IS_CACHED);
            }
        }
        else
        {
            // Look in all the caches failed. Set place holder temporaritly, and start the download work
            imageView.setImageDrawable(placeHolder);

            loadInBackground(url, imageView, placeHolder, fileName, displayEvenIfInvisible, callerContext);
        }
    }
}
