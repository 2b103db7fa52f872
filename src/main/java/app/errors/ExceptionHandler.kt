package app.errors

import q3.g_2

interface ExceptionHandler : g_2.b_2 {

  fun handleException(
    operation: g_2,
    error: Throwable
  )

  /**
   * The private constructor makes instance the only Key object ever created.
   */
  class Key private constructor() : g_2.c_2<ExceptionHandler> {

    companion object {
      val instance = Key()
    }
  }

  companion object {
    val KEY = Key.instance
  }
}
