package app.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** The buffer size. */
    public final static int BUFFER_SIZE = 8192;

    private StorageUtils() {

    }

    /**
     * getExternalCacheDir() can return null when shared storage is not available.
     */
    public static File getCacheDir(Context context) {
        if(isAvailable())
            return  context.getExternalCacheDir();
        else {
            // Builds the conventional per-package path under the external storage root. The
            // directory is not created here.
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            final File cache = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            return cache;
        }
    }

    /**
     * Checks if the external media is mounted before any reading or writing.
     *
     * @return {@code true} if the external media is available.
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks if the external media is removable.
     *
     * @return {@code true} if the external media is removable, {@code false} otherwise.
     * @throws java.lang.NoSuchMethodError If SDK version doesn't support this method.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * Always true, so getCacheDir() takes the getExternalCacheDir() branch.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Are external media WRITABLE.
     *
     * @return true if is writable media.
     */
    public static boolean isWritable() {
        String state = Environment.getExternalStorageState();

        // Writable only when the state is exactly MEDIA_MOUNTED.
        return Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }


}
