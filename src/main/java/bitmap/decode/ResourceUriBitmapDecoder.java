package bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import r1.g_2;
import r1.i_2;

import u1.c_2;

/**
 * Decodes "android.resource" URIs by loading a Drawable through drawableLoader at the requested
 * size, then passing it to n_2.a with the bitmap pool.
 */
public class ResourceUriBitmapDecoder implements i_2<Uri, Bitmap> {

    private final d2.d_2 drawableLoader;
    private final v1.d_2 bitmapPool;

    public ResourceUriBitmapDecoder(d2.d_2 drawableLoader,
            v1.d_2 bitmapPool) {
        this.drawableLoader = drawableLoader;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public c_2<Bitmap> a(Uri source, int width, int height, g_2 options) {
        c_2<Drawable> drawableResource = drawableLoader.a(source, width, height, options);
        // A null from the drawable loader is returned as null, not raised as an error.
        if (drawableResource == null) {
            return null;
        }
        Drawable drawable = drawableResource.get();
        return n_2.a(bitmapPool, drawable, width, height);
    }

    @Override
    public boolean b(Uri source, g_2 options) {
        // Only the exact lowercase scheme "android.resource" matches. A URI with no scheme gives
        // false.
        return "android.resource".equals(source.getScheme());
    }

}
