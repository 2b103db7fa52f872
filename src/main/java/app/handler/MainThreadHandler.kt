/*
 * Builds Handlers for a looper, preferring asynchronous ones, and exposes a coroutine dispatcher
 * on the main looper built from such a handler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.lang.reflect.Constructor

object MainThreadHandler {

  /**
   * Created once, when the object is first used; any exception while building the handler leaves
   * this null instead of failing.
   */
  val mainHandler: HandlerDispatcher? =
    runCatching { createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher() }.getOrNull()

  @Volatile
  private var choreographer: Choreographer? = null

  fun createHandler(
    looper: Looper,
    async: Boolean
  ): Handler {
    // From API 28 Handler.createAsync is public and is called here through reflection; its
    // messages are not held back by synchronization barriers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      if (async) {
        val createAsyncMethod = Handler::class.java.getDeclaredMethod(
          "createAsync",
          Looper::class.java
        )
        return createAsyncMethod.invoke(null, looper) as Handler
      } else {
        return Handler(looper)
      }
    } else {
      if (!async) {
        return Handler(looper)
      }
      // Hidden async constructor; a plain Handler is used when it is missing
      val asyncConstructor: Constructor<Handler> = try {
        Handler::class.java.getDeclaredConstructor(
          Looper::class.java,
          Handler.Callback::class.java,
          Boolean::class.javaPrimitiveType
        )
      } catch (ignore: NoSuchMethodException) {
        return Handler(looper)
      }
      // Arguments: the looper, no callback, and true for asynchronous.
      return asyncConstructor.newInstance(looper, null, true)
    }
  }
}
