/*
 * Checks that createHandler binds the handler to the given looper for either value of its flag.
 * Also checks that mainHandler dispatches a block onto the main looper.
 */
package app.handler

import android.os.HandlerThread
import android.os.Looper
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class MainThreadHandlerTest {

    @Test
    fun handlersRunOnTheirLooper() {
        val thread = HandlerThread("worker").apply { start() }
        assertSame(thread.looper, MainThreadHandler.createHandler(thread.looper, true).looper)
        assertSame(thread.looper, MainThreadHandler.createHandler(thread.looper, false).looper)
        thread.quit()

        var ranOn: Looper? = null
        MainThreadHandler.mainHandler!!.dispatch(EmptyCoroutineContext) { ranOn = Looper.myLooper() }
        // The dispatched block only runs once Robolectric's paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), ranOn)
    }
}
