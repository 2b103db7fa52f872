/*
 * Checks that a handler whose key is ExceptionHandler.Key.instance is found in a coroutine context
 * under ExceptionHandler.KEY, which shows both name the same key.
 */
package app.errors

import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ExceptionHandlerTest {

    @Test
    fun keyIsOneObject() {
        val handler = object : ExceptionHandler {
            override val key = ExceptionHandler.Key.instance
            override fun handleException(operation: CoroutineContext, error: Throwable) {}
        }
        assertSame(handler, (EmptyCoroutineContext + handler)[ExceptionHandler.KEY])
    }
}
