/*
 * Contract for loading a URL's image into an ImageView, with a placeholder, a file name, a context
 * and a flag for invisible views, reporting through ImageRequestCallback.
 */
package app.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageRequest
{
    void request(final String url,

                        final ImageView imageView,
                        final Drawable placeHolder,
                        final String fileName,
                        Context context,
                        final boolean displayEvenIfInvisible,
                        ImageRequestCallback cb);
}
