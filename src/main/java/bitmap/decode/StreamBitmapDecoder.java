/*
 * Decodes a Bitmap from a raw InputStream by stacking wrappers on it and giving the outermost one
 * to the downsampler. The source is buffered unless it already is, then wrapped by an exception
 * tracker and a mark-enforcing reader. DecodeCallbacks keeps the buffer and the tracker, so the
 * downsampler can fix the mark limit once bounds are read and a failed read can be rejected at the
 * end. The finally block returns the tracker on every exit, and returns the buffer only when this
 * method created it.
 */
package bitmap.decode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a bitmap from an InputStream through the downsampler, using byteArrayPool for the
 * buffered RecyclableBufferedInputStream wrapper.
 */
public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {


    private final Downsampler downsampler;
    private final ArrayPool byteArrayPool;

    public StreamBitmapDecoder(Downsampler downsampler, ArrayPool byteArrayPool) {
        this.downsampler = downsampler;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        RecyclableBufferedInputStream bis;
        boolean ownsBis;
        // A stream that is already a RecyclableBufferedInputStream belongs to the caller and is not
        // released here. Any other stream is wrapped, and this method releases that wrapper.
        if (source instanceof RecyclableBufferedInputStream) {
            bis = (RecyclableBufferedInputStream) source;
            ownsBis = false;
        } else {
            bis = new RecyclableBufferedInputStream(source, byteArrayPool);
            ownsBis = true;
        }

        // The tracker wraps bis, so the reader and callbacks see the same stream. Any IOException
        // it holds is rethrown in DecodeCallbacks.onDecodeComplete.
        ExceptionPassthroughInputStream exceptionTracker = ExceptionPassthroughInputStream.obtain(bis);
        MarkEnforcingInputStream imageReader = new MarkEnforcingInputStream(exceptionTracker);
        DecodeCallbacks callbacks = new DecodeCallbacks(bis, exceptionTracker);
        try {
            // The result comes straight from the downsampler; if the tracker recorded a read
            // failure, onDecodeComplete throws it instead and the exception leaves through here.
            return downsampler.decode(imageReader, width, height, options, callbacks);
        } finally {
            // Runs on success and on throw alike, so the tracker is always released, and it is
            // released before the buffer it wraps.
            exceptionTracker.release();
            if (ownsBis) {
                bis.release();
            }
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        return downsampler.handles(source);
    }

    static class DecodeCallbacks implements Downsampler.DecodeCallbacks {
        private final RecyclableBufferedInputStream stream;
        private final ExceptionPassthroughInputStream exceptionTracker;

        DecodeCallbacks(
                RecyclableBufferedInputStream stream, ExceptionPassthroughInputStream exceptionTracker) {
            this.stream = stream;
            this.exceptionTracker = exceptionTracker;
        }

        @Override
        public void onObtainBounds() {
            // Called once the bounds have been read, to fix the buffer's mark limit before the
            // full decode.
            stream.fixMarkLimit();
        }

        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled)
                throws IOException {
            IOException exception = exceptionTracker.getException();
            if (exception != null) {
                // A bitmap decoded from a stream that failed is given back to the pool before the
                // exception is thrown, so it is neither handed out nor lost.
                if (downsampled != null) {
                    bitmapPool.put(downsampled);
                }
                throw exception;
            }
        }
    }
}
