package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;

import app.common.AppUtils;
import app.common.FileLogger;
import app.common.ImageUtils;
import app.common.StorageUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of JPEG-compressed drawables keyed by URL. The cache is opened on a background task.
 * Reads wait for that task, but writes do not.
 */
public class BitmapDiskCache
{
	private static final String TAG = "DiskCache";
	public static final int BUFFER_SIZE = 8 * 1024; // 8 KB

	private static final int APP_VERSION= 100;
	private static final int VALUE_COUNT= 1;

	private static final String CACHE_DIR_NAME 			= "server";
	/**
	 * JPEG drops any transparency, so cached images come back opaque.
	 */
	private static final Bitmap.CompressFormat COMPRESS_FORMAT 	= Bitmap.CompressFormat.JPEG; // Don't change this please...
	private static int COMPRESS_QUALITY = 85;

	private DiskLruCache diskCache 	= null;
	private Context appContext;



	private final Object lock = new Object();
	/**
	 * Stays true until OpenCacheTask finishes, even if opening failed. getDrawable waits on this
	 * flag.
	 */
	private boolean initializing = true;

	private int maxSizeBytes = 10 * 1024 * 1024; // 10 MB



    // -- Private classes
	class OpenCacheTask extends AsyncTask<File, Void, Void>
	{
		@Override
		protected Void doInBackground(File... args)
		{
			synchronized (lock)
			{
				File cachePath 	= args[0];

				try
				{
					// On IOException, diskCache stays null and every later put or getDrawable does
					// nothing.
					diskCache = DiskLruCache.open(cachePath, APP_VERSION, VALUE_COUNT, maxSizeBytes);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					FileLogger.error(TAG, "InitDiskCacheTask: Error openning cache!!");
				}

				initializing = false;

				// Wakes any getDrawable call waiting for the open to complete.
				lock.notifyAll();
			}

			return null;
    	}
	}



	public BitmapDiskCache(Context context, int maxSize)
	{
		// The application context is kept so the cache does not hold an Activity.
		appContext = context.getApplicationContext();

		File dir = getDiskCacheDir(appContext, CACHE_DIR_NAME);

		// Must be set before the task starts, because the background open reads maxSizeBytes.
		maxSizeBytes = maxSize;

		new OpenCacheTask().execute(dir);
	}


	public static File getDiskCacheDir(Context context, String uniqueName)
	{
		if (context == null)
		{
			FileLogger.error(TAG, "getDiskCacheDir: No valid context!!!");
			return null;
		}

        // Check if media is mounted or storage is built-in, if so, try and use external cache dir otherwise user internal cache dir
        final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !StorageUtils.isRemovable() ? StorageUtils.getCacheDir(context).getPath() : context.getCacheDir().getPath();

        return new File(		cachePath + File.separator + uniqueName);
	}


	/**
	 * Creates a constant cache key based on a Drawable's url.
	 */
	private String toCacheKey(String url)
	{
		return AppUtils.md5(url);
	}


	/**
	 * Puts a bitmap in the disk cache
	 *
	 * The bitmap is pulled down from the passed drawable object and then
	 * written to disk
	 */
	public void put(String url, Drawable drawable)
	{
		// Does not wait for initialization. A put made while the cache is still opening finds
		// diskCache null and is dropped.
		synchronized (lock)
		{
			try
			{
				String key = toCacheKey(url);

				if (diskCache != null)
				{
					 // Snapshot may be newer than the call to get() decides there's a miss and creates an editor and tries to write
					 // This may or may not be an issue. The other strategy would be to call get() again to see if it's a miss...
					final DiskLruCache.Snapshot snapshot = diskCache.get(key);

					if (snapshot == null)
					{
						// Start editing the cache entry
						final DiskLruCache.Editor edit = diskCache.edit(key);

						// edit() returns null while another edit of the same entry is in progress
						if (edit == null)
						{
							return;
						}

						OutputStream out= null;
						boolean wroteBitmap= false;

						try
						{
							final Bitmap bitmap= ImageUtils.drawableToBitmap(drawable);

							out= new BufferedOutputStream(edit.newOutputStream(0), BUFFER_SIZE);

							wroteBitmap= bitmap.compress(COMPRESS_FORMAT, COMPRESS_QUALITY, out);
						}
						finally
						{
							if (out != null)
							{
								out.close();
							}

							// The entry is committed, once its stream is closed, only if compression
							// succeeded. Otherwise, also when a step above throws, the edit is abandoned.
							if (wroteBitmap)
							{
								edit.commit();
							}
							else
							{
								edit.abort();
							}
						}

						diskCache.flush();
					}
					else
					{
						snapshot.close();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				FileLogger.error(TAG, "InitDiskCacheTask: Error accessing cache!!");
			}
		}
	}
	

	/**
	 * Gets converts the inputstream into a bitmap and returns it
	 */
	public Drawable getDrawable(String url)
	{



		synchronized (lock)													// Wait until the cache is ready
		{
    		// An interrupt is swallowed and the wait resumes, so this returns only after the open
    		// task has finished.
    		while (initializing)
    		{
	    		try
	    		{
	    			lock.wait();
	    		}
	    		catch (InterruptedException e) { }
    		}



			if (diskCache != null)
			{
				final String key = toCacheKey(url);

				DiskLruCache.Snapshot snapshot = null;

				try
				{
					snapshot = diskCache.get(key);
				}
				catch (IOException e)
				{
					snapshot = null;
					e.printStackTrace();
				}

				// Returns null on a miss, a lookup IOException or an undecodable entry.
				if (snapshot != null)
				{
					final InputStream in = snapshot.getInputStream(0);

					final Bitmap bitmap= BitmapFactory.decodeStream(new BufferedInputStream(in, BUFFER_SIZE));

					if (bitmap == null)
					{
						FileLogger.error(TAG, "getStreamFromDiskCache: Can't make a bitmap out of the stream!!!");
						snapshot.close();
						return null;
					}



					if (appContext == null)
					{
						FileLogger.error(TAG, "getStreamFromDiskCache: Reference to context NULL!!!");
						snapshot.close();
						return null;
					}

					Drawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);

					snapshot.close();

					return drawable;
				}
			}
		}

		return null;
	}
}
