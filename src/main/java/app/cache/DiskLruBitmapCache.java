/*
 * Stores and reads Bitmaps in a DiskLruCache kept in a uniqueName folder under a cache directory,
 * with one compressed file per key. Each entry has a single value at index 0. Puts write through
 * an editor and commit only when compression succeeds, while gets decode the snapshot stream with
 * BitmapFactory. If opening the cache fails, diskLruCache stays null, and each operation returns
 * early as a miss or does nothing.
 */
package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import app.common.StorageUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruBitmapCache
{
    private static final String TAG = "DiskLruImageCache";
    /**
     * Passed to DiskLruCache.open, which discards existing entries when this differs from the
     * version recorded in the cache's journal.
     */
    private static final int APP_VERSION = 1;

    /**
     * One value per entry, which is why the read and write paths both use stream index 0.
     */
    private static final int VALUE_COUNT = 1;

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private int quality = 70;

    private DiskLruCache diskLruCache;

    public DiskLruBitmapCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality)
    {
        try
        {
            final File diskCacheDir = buildCacheFile(context, uniqueName);
            // If this throws, compressFormat and quality keep their defaults, JPEG and 70, and
            // diskLruCache stays null: gets and contains then miss, and puts and clear do nothing.
            this.diskLruCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
            this.compressFormat = compressFormat;
            this.quality = quality;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private File buildCacheFile(Context context, String uniqueName)
    {
        final String cachePath;
        // Uses StorageUtils' cache directory when media is mounted or storage is not removable,
        // and otherwise uses the app's internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !StorageUtils.isRemovable())
        {
            cachePath = StorageUtils.getCacheDir(context).getPath();
        }
        else
        {
            cachePath = context.getCacheDir().getPath();
        }

        File cacheDir =	new File(	cachePath + File.separator + uniqueName);

        return cacheDir;
    }

    /**
     * Compresses into the entry's first value stream through an 8 KB buffer. The stream is closed
     * in finally even if compress throws, and the returned flag tells putBitmap whether to commit
     * or abort.
     */
    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException, FileNotFoundException
    {
        OutputStream out = null;

        try
        {
            out = new BufferedOutputStream(editor.newOutputStream(0), 8192);

            return bitmap.compress(compressFormat, quality, out);
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
        }
    }

    /**
     * DiskLruCache.delete closes the cache and removes the files in its directory.
     */
    public void clear() {
        if (diskLruCache == null)
        {
            return;
        }
        try
        {
            diskLruCache.delete();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean contains(String key)
    {
        if (diskLruCache == null)
        {
            return false;
        }
        try
        {
            // A snapshot holds the entry's stream open, so it is closed right after the presence
            // check.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            boolean result = snapshot != null;

            if (snapshot != null)
            {
                snapshot.close();
            }

            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public Bitmap getBitmap(String key)
    {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        // A missing entry returns null. Data that BitmapFactory cannot decode also ends as null.
        if (diskLruCache == null)
        {
            return null;
        }
        try
        {
            snapshot = diskLruCache.get(key);
            if (snapshot == null)
            {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null)
            {
                final BufferedInputStream buffIn = new BufferedInputStream(in, 8192);
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the entry's stream whether decoding succeeded or an
            // IOException was caught.
            if (snapshot != null)
            {
                snapshot.close();
            }
        }

        return bitmap;
    }

    public File getDirectory()
    {
        return diskLruCache != null ? diskLruCache.getDirectory() : null;
    }

    public void putBitmap(String key, Bitmap data)
    {
        DiskLruCache.Editor editor = null;
        if (diskLruCache == null)
        {
            return;
        }
        try
        {
            // edit() returns null while another edit of the same key is in progress, and in that
            // case the write is skipped.
            editor = diskLruCache.edit(key);

            if (editor == null)
            {
                return;
            }

            if (writeBitmap(data, editor))
            {
                // Flushes the journal and then commits the entry, which makes the written file
                // visible to getBitmap and contains.
                diskLruCache.flush();
                editor.commit();
            }
            else
            {
                editor.abort();
            }
        }
        catch (IOException e)
        {
            // On an I/O failure the edit is aborted so the key is not left in an open edit; an
            // error from abort itself is ignored.
            if (editor != null)
            {
                try
                {
                    editor.abort();
                }
                catch (IOException e2)
                {

                }
            }
        }
    }

}
