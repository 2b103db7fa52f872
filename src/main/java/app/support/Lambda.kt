package app.support

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase as ArityFunction
import kotlin.jvm.internal.Reflection.renderLambdaToString

/**
 * It is Serializable, and toString delegates to renderLambdaToString.
 */
abstract class Lambda<out R>(override val arity: Int): ArityFunction<R>, Serializable {
    override fun toString(): String = renderLambdaToString(this)
}
