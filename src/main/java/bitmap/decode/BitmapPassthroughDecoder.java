package bitmap.decode;

import android.graphics.Bitmap;

import o2.k_2;

import r1.g_2;
import r1.i_2;

import u1.c_2;

/**
 * Wraps the given bitmap as it is. width, height and options are ignored, and b accepts every
 * bitmap.
 */
public final class BitmapPassthroughDecoder implements i_2<Bitmap, Bitmap> {

    @Override
    public c_2<Bitmap> a(Bitmap source, int width, int height, g_2 options) {
        return new BitmapResource(source);
    }

    @Override
    public boolean b(Bitmap source, g_2 options) {
        return true;
    }

    private static final class BitmapResource implements c_2<Bitmap> {
        private final Bitmap bitmap;

        BitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Class<Bitmap> d() {
            return Bitmap.class;
        }

        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int c() {
            return k_2.g(bitmap);
        }

        /**
         * Leaves the bitmap untouched. This wrapper never hands it to a pool, so whoever supplied
         * it keeps responsibility for it.
         */
        @Override
        public void b() {
            // Do nothing.
        }
    }
}
