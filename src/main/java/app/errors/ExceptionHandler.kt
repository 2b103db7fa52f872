/*
 * Coroutine context element that receives a failing context and its throwable; the shared KEY
 * instance lets context lookups find the installed handler.
 */
package app.errors

import kotlin.coroutines.CoroutineContext

interface ExceptionHandler : CoroutineContext.Element {

  fun handleException(
    operation: CoroutineContext,
    error: Throwable
  )

  class Key private constructor() : CoroutineContext.Key<ExceptionHandler> {

    companion object {
      val instance = Key()
    }
  }

  companion object {
    val KEY = Key.instance
  }
}
