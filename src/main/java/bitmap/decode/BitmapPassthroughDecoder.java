/*
 * Lets an already decoded Bitmap pass through the ResourceDecoder interface: decode places the
 * given bitmap inside a Resource that reports its byte size and leaves the bitmap alone on
 * recycle.
 */
package bitmap.decode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

/**
 * Wraps the given bitmap as it is. width, height and options are ignored, and handles accepts
 * every bitmap.
 */
public final class BitmapPassthroughDecoder implements ResourceDecoder<Bitmap, Bitmap> {

    @Override
    public Resource<Bitmap> decode(Bitmap source, int width, int height, Options options) {
        return new BitmapResource(source);
    }

    @Override
    public boolean handles(Bitmap source, Options options) {
        return true;
    }

    private static final class BitmapResource implements Resource<Bitmap> {
        private final Bitmap bitmap;

        BitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int getSize() {
            // Computed from the bitmap on each call rather than stored when the resource is built.
            return Util.getBitmapByteSize(bitmap);
        }

        /**
         * The wrapped bitmap stays with whoever supplied it, so releasing this resource neither
         * recycles it nor puts it in a pool.
         */
        @Override
        public void recycle() {
            // Do nothing.
        }
    }
}
