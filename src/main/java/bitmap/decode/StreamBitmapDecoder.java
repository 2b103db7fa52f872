package bitmap.decode;

import android.graphics.Bitmap;

import r1.g_2;
import r1.i_2;

import u1.c_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a bitmap from an InputStream through the downsampler, using byteArrayPool for the
 * buffered u_2 wrapper.
 */
public class StreamBitmapDecoder implements i_2<InputStream, Bitmap> {


    private final m_2 downsampler;
    private final v1.b_2 byteArrayPool;

    public StreamBitmapDecoder(m_2 downsampler, v1.b_2 byteArrayPool) {
        this.downsampler = downsampler;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public c_2<Bitmap> a(InputStream source, int width, int height, g_2 options) throws IOException {
        u_2 bis;
        boolean ownsBis;
        // A stream that is already a u_2 belongs to the caller and is not released here. Any other
        // stream is wrapped, and this method releases that wrapper.
        if (source instanceof u_2) {
            bis = (u_2) source;
            ownsBis = false;
        } else {
            bis = new u_2(source, byteArrayPool);
            ownsBis = true;
        }

        // The tracker wraps bis, so the reader and callbacks see the same stream. Any IOException
        // it holds is rethrown in DecodeCallbacks.b.
        o2.d_2 exceptionTracker = o2.d_2.c(bis);
        o2.h_2 imageReader = new o2.h_2(exceptionTracker);
        DecodeCallbacks callbacks = new DecodeCallbacks(bis, exceptionTracker);
        try {
            return downsampler.e(imageReader, width, height, options, callbacks);
        } finally {
            exceptionTracker.release();
            if (ownsBis) {
                bis.release();
            }
        }
    }

    @Override
    public boolean b(InputStream source, g_2 options) {
        return downsampler.m(source);
    }

    static class DecodeCallbacks implements m_2.b_2 {
        private final u_2 stream;
        private final o2.d_2 exceptionTracker;

        DecodeCallbacks(
                u_2 stream, o2.d_2 exceptionTracker) {
            this.stream = stream;
            this.exceptionTracker = exceptionTracker;
        }

        @Override
        public void a() {
            stream.c();
        }

        @Override
        public void b(v1.d_2 bitmapPool, Bitmap downsampled)
                throws IOException {
            // If the tracker holds an IOException, the decoded bitmap goes back to the pool and
            // the exception is thrown, so no bitmap is returned.
            IOException exception = exceptionTracker.b();
            if (exception != null) {
                if (downsampled != null) {
                    bitmapPool.c(downsampled);
                }
                throw exception;
            }
        }
    }
}
