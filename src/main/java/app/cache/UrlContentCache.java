/*
 * Fetches URL content as an InputStream and caches it in files named by the Base64 of the URL,
 * inside a urlcache folder under StorageUtils' cache directory. getContent serves the cached file
 * while ContentTtlCache reports that no refresh is needed. Otherwise it downloads the URL into the
 * file, records the update with ContentTtlCache and reopens the file. Without a cache directory it
 * returns a live network stream instead. The caller receives an open stream, or null when nothing
 * could be read.
 */
package app.cache;

import android.content.Context;

import app.common.Crypto;
import app.common.FileLogger;
import app.common.FileUtils;
import app.common.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlContentCache
{
    static final String TAG = "DiskURLContentCache";
    static final String URL_CACHE_DIR = "urlcache";

    /**
     *	Pulls the resource identified by its URL down and saves it to cache.
     *
     * 	If the resource exists in the cache and it hasn't passed its TTL, it's returned
     * 	immediatelly from there.
     */
    public static InputStream getContent(Context context, String urlCompare)
    {
        InputStream result = null;

        // The cache directory is checked once up front; when there is none, all file and TTL
        // handling is skipped.
        boolean storageDirAvailable = StorageUtils.getCacheDir(context) != null;

        if (storageDirAvailable)
        {
            // The same Base64 of the URL names both the TTL entry and the cache file, so the two
            // refer to the same URL.
            String hash = Crypto.base64Encode(urlCompare);

            // A fresh entry is read from disk. If its file is missing or cannot be opened, the
            // code falls through to a new download.
            if (!ContentTtlCache.needsRefresh(context, hash))
            {
                result = getCachedStream(context, urlCompare);

                if (result != null)
                {
                    FileLogger.debug(TAG, "GetURLContent: Cache hit for " + urlCompare);
                    return result;
                }
            }

            FileLogger.debug(TAG, "getContent: No content for " + urlCompare + " or it's out-of-date");

            // Cache doesn't have content or it's out-of-date. Hit the server again.
            boolean downloadSuccess = saveToCache(context, urlCompare);

            if (!downloadSuccess)
            {
                FileLogger.error(TAG, "GetURLContent: Saving to cache has failed for " + urlCompare);

                // Saving failed; if the URL can still be opened, the entry's timestamp is refreshed
                InputStream in = openStream(context, urlCompare);

                // If the save failed but the URL still opens, markUpdated is called anyway, so an
                // existing older file is read back below. The probe stream is only closed and
                // never read.
                if (in != null)
                {
                    ContentTtlCache.markUpdated(context, hash);

                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                FileLogger.debug(TAG, "GetURLContent: Content pulled down successfully from server and saved!");

                ContentTtlCache.markUpdated(context, hash);
            }

            // The result is read back from disk after both success and failure, so after a failed
            // download this can return an older cached file or null.
            result = getCachedStream(context, urlCompare);

            if (result != null)
            {
                FileLogger.debug(TAG, "GetURLContent: Content read from cache: " + urlCompare);
            }
        }
        else
        {
            result = openStream(context, urlCompare);

            if (result == null)
            {
                FileLogger.error(TAG, "GetURLContent: Can't pull down content from " + urlCompare);
            }
        }

        return result;
    }

    /**
     * Any exception from building the path or opening the file is logged and becomes a null
     * result.
     */
    private static InputStream getCachedStream(Context context, String urlCompare)
    {
        InputStream result = null;

        try
        {
            String path = getCacheFilePath(context, urlCompare);

            if (path == null)
            {
                FileLogger.error(TAG, "GetURLContent: Can't get content from cache");
            }
            else
            {
                result = FileUtils.openFileStream(path);
            }
        }
        catch (Exception ex)
        {
            FileLogger.error(TAG, "GetURLContent: Unhandled exception");
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true only if a cache path exists and writeStreamToFile reports success. Any
     * exception, such as a malformed URL or a network error, leaves it false.
     */
    private static boolean saveToCache(Context context, String urlString)
    {
        boolean result = false;

        try
        {
            URL url = new URL(urlString);

            URLConnection conn = url.openConnection();

            // Gets the InputStream from the URLConnection
            InputStream in = conn.getInputStream();

            String path = getCacheFilePath(context, urlString);

            if (path == null)
            {
                FileLogger.error(TAG, "SaveURLContent: Can't write on external cache!");
            }
            else
            {
                // True only when writeStreamToFile has read the whole stream and written the file.
                result = FileUtils.writeStreamToFile(in, path);
            }

            in.close();
        }
        catch (Exception ex)
        {
            FileLogger.error(TAG, "SaveURLContent: Unhandled exception");
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the path cacheDir/urlcache/Base64-of-url and creates the folder on first use. Returns
     * null when StorageUtils has no cache directory.
     */
    private static String getCacheFilePath(Context context, String url)
    {
        String hash = Crypto.base64Encode(url);

        File extCache = StorageUtils.getCacheDir(context);

        if (extCache == null)
        {
            FileLogger.error(TAG, "generateFilePath: This device doesn't count with an external cache");
            return null;
        }

        File dir = new File(extCache, URL_CACHE_DIR);

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        return dir.getAbsolutePath() + "/" + hash;
    }

    /**
     * Opens a network stream with default connection settings; any failure is printed and gives
     * null.
     */
    private static InputStream openStream(Context context, String stringUrl)
    {
        InputStream result = null;

        try
        {
            URL url = new URL(stringUrl);
            URLConnection conn = url.openConnection();
            result = conn.getInputStream();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
