/*
 * Chains two steps so that a resource URI ends up as a Bitmap. handles admits only the
 * android.resource scheme. decode passes the Drawable obtained for that URI, along with the
 * requested width and height, to a Bitmap conversion backed by the shared pool.
 */
package bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

/**
 * Decodes "android.resource" URIs by loading a Drawable through drawableLoader at the requested
 * size, then passing it to DrawableToBitmapConverter.convert with the bitmap pool.
 */
public class ResourceUriBitmapDecoder implements ResourceDecoder<Uri, Bitmap> {

    private final ResourceDrawableDecoder drawableLoader;
    private final BitmapPool bitmapPool;

    public ResourceUriBitmapDecoder(ResourceDrawableDecoder drawableLoader,
            BitmapPool bitmapPool) {
        this.drawableLoader = drawableLoader;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> decode(Uri source, int width, int height, Options options) {
        Resource<Drawable> drawableResource = drawableLoader.decode(source, width, height, options);
        if (drawableResource == null) {
            // A null from drawableLoader is handed straight back, so the caller gets the same
            // no-result value instead of an exception.
            return null;
        }
        Drawable drawable = drawableResource.get();
        return DrawableToBitmapConverter.convert(bitmapPool, drawable, width, height);
    }

    @Override
    public boolean handles(Uri source, Options options) {
        // Calling equals on the literal means a URI with no scheme, where getScheme() returns
        // null, gives false rather than throwing.
        return "android.resource".equals(source.getScheme());
    }

}
