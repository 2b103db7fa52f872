/*
 * Runs three Glide bitmap decoders directly, without a Glide instance: a stream decoder built on a
 * Downsampler reading a PNG, a resource-URI decoder that draws a drawable, and a passthrough
 * decoder. Each gets a BitmapPoolAdapter, which keeps no bitmaps, so every decode allocates a new
 * one.
 */
package bitmap.decode

import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.*
import com.bumptech.glide.load.resource.bitmap.*
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapDecodersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val options = Options()

    @Test
    fun streamDecoderDownsamplesAPng() {
        // A 40×20 PNG held in memory.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val arrayPool = LruArrayPool()
        val downsampler = Downsampler(listOf(DefaultImageHeaderParser()), app.resources.displayMetrics, BitmapPoolAdapter(), arrayPool)
        val decoder = StreamBitmapDecoder(downsampler, arrayPool)
        // Each handles and decode call gets a fresh stream from the same bytes, since reading
        // consumes a stream.
        assertTrue(decoder.handles(png.toByteArray().inputStream(), options))
        // Asking for 20×10 halves each side and gives exactly 20×10.
        val bitmap = decoder.decode(png.toByteArray().inputStream(), 20, 10, options)!!.get()
        assertEquals(20 to 10, bitmap.width to bitmap.height)
    }

    @Test
    fun resourceUriDecoderDrawsTheDrawableAtTheAskedSize() {
        val decoder = ResourceUriBitmapDecoder(ResourceDrawableDecoder(app), BitmapPoolAdapter())
        // An android.resource URI naming a drawable in this package; the file URI below is not
        // handled.
        val uri = Uri.parse("android.resource://${app.packageName}/drawable/bg_button")
        assertTrue(decoder.handles(uri, options))
        assertFalse(decoder.handles(Uri.parse("file:///sdcard/bg_button.png"), options))
        // The drawable is drawn at the asked 30×12, not at its own size.
        val bitmap = decoder.decode(uri, 30, 12, options)!!.get()
        assertEquals(30 to 12, bitmap.width to bitmap.height)
    }

    @Test
    fun passthroughKeepsTheBitmapAndCountsItsBytes() {
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        // The size arguments 1, 1 do not change the result; the same bitmap object comes back.
        val resource = BitmapPassthroughDecoder().decode(bitmap, 1, 1, options)!!
        assertSame(bitmap, resource.get())
        // 4×3 pixels at 4 bytes each for ARGB_8888 gives 48.
        assertEquals(48, resource.size)
    }
}
